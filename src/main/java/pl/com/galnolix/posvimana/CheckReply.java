/*
 * Reply message that carries a request id and a boolean result, each stored as a string field.
 */
package pl.com.galnolix.posvimana;

/** The answer to a check request, paired by its id. */
public class CheckReply extends VimResponse {

    public void setRequestId(String requestId) {
        put("requestId", requestId);
    }

    public void setResult(boolean result) {
        put("result", result);
    }
}
