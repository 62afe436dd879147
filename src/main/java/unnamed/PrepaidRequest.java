/*
 * Holds the receipt a prepaid top-up is sold on, fixed at construction.
 */
package unnamed;

/**
 * A prepaid top-up asked for at the sale: the receipt it is sold on.
 */
public class PrepaidRequest {

    final Receipt receipt;

    PrepaidRequest(Receipt receipt) {
        this.receipt = receipt;
    }
}
