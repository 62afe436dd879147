/*
 * Reply message with a code, a message text and an accepted flag; fields go on the line in the
 * order the setters are first called.
 */
package pl.com.galnolix.posvimana;

/** A customer code refused. */
public class CustomerReply extends VimResponse {

    public void setCode(String code) {
        put("code", code);
    }

    public void setMessage(String message) {
        put("message", message);
    }

    public void setAccepted(boolean accepted) {
        put("accepted", accepted);
    }
}
