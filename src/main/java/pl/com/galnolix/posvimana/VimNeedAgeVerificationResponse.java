/*
 * Reply carrying one text message about the age check, stored as the field message.
 */
package pl.com.galnolix.posvimana;

/** The item needs the customer's age checked. */
public class VimNeedAgeVerificationResponse extends VimResponse {

    public void setMessage(String message) {
        put("message", message);
    }
}
