/*
 * Reply that describes one payment: a cancelled flag, the tender id, type, name and amount. All
 * are strings, in the order the setters are first called.
 */
package pl.com.galnolix.posvimana;

/** A payment added. */
public class VimTenderResponse extends VimResponse {

    /**
     * Sent as the text true or false beside the other tender fields.
     */
    public void setCancelled(boolean cancelled) {
        put("cancelled", cancelled);
    }

    public void setTenderId(String tenderId) {
        put("tenderId", tenderId);
    }

    public void setTenderType(String tenderType) {
        put("tenderType", tenderType);
    }

    public void setAmount(String amount) {
        put("amount", amount);
    }

    public void setTenderName(String tenderName) {
        put("tenderName", tenderName);
    }
}
