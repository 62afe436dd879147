/*
 * Reply carrying a result text and the receipt number, both as strings.
 */
package pl.com.galnolix.posvimana;

/** The receipt opened: its number. */
public class VimReceiptResponse extends VimResponse {

    public void setResult(String result) {
        put("result", result);
    }

    public void setReceiptNumber(String receiptNumber) {
        put("receiptNumber", receiptNumber);
    }
}
