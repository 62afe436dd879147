/*
 * Reply message carrying an operation code and a success flag, stored as string fields.
 */
package pl.com.galnolix.posvimana;

/** An operation the peer asked for by its code, done. */
public class OperationResponse extends VimResponse {

    public void setCode(String code) {
        put("code", code);
    }

    public void setSuccess(boolean success) {
        put("success", success);
    }
}
