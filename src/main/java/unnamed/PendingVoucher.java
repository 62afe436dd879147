/*
 * Holds one voucher's text, fixed at construction by code in this package.
 */
package unnamed;

/**
 * A voucher the discounts of a receipt gave, to be printed after the receipt's document.
 */
public class PendingVoucher {

    final String text;

    PendingVoucher(String text) {
        this.text = text;
    }
}
