/*
 * Reply carrying five receipt amounts as strings, passed through as given, so their formatting is
 * up to the caller. A setter that is never called leaves its field off the line.
 */
package pl.com.galnolix.posvimana;

/** The receipt's totals. */
public class VimGetReceiptSummaryResponse extends VimResponse {

    public void setTotal(String total) {
        put("total", total);
    }

    public void setAmountDue(String amountDue) {
        put("amountDue", amountDue);
    }

    public void setAmountPaid(String amountPaid) {
        put("amountPaid", amountPaid);
    }

    public void setTotalDiscount(String totalDiscount) {
        put("totalDiscount", totalDiscount);
    }

    public void setChange(String change) {
        put("change", change);
    }
}
