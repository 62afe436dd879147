/*
 * Reply carrying a customer name, a NIP and a success flag, each stored as a string field.
 */
package pl.com.galnolix.posvimana;

/** The customer set on the receipt. */
public class VimCustomerResponse extends VimResponse {

    public void setName(String name) {
        put("name", name);
    }

    public void setNip(String nip) {
        put("nip", nip);
    }

    public void setSuccess(boolean success) {
        put("success", success);
    }
}
