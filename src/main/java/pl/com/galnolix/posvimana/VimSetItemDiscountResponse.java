/*
 * Reply carrying a success flag and the discount amount, each stored as a string field.
 */
package pl.com.galnolix.posvimana;

/** The discount of a line set: its amount. */
public class VimSetItemDiscountResponse extends VimResponse {

    public void setSuccess(boolean success) {
        put("success", success);
    }

    public void setDiscountAmount(String discountAmount) {
        put("discountAmount", discountAmount);
    }
}
