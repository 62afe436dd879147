/*
 * Reply carrying a success flag and the line's new quantity value as string fields.
 */
package pl.com.galnolix.posvimana;

/** The quantity of a line changed: its value after. */
public class VimSetItemQuantityResponse extends VimResponse {

    public void setSuccess(boolean success) {
        put("success", success);
    }

    public void setValue(String value) {
        put("value", value);
    }
}
