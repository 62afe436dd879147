/*
 * Keeps a reference to the receipt it listens for, fixed at construction.
 */
package unnamed;

/**
 * Listens to the order handler of a receipt made from a customer order.
 */
public class OrderReceiptListener {

    private final OrderReceipt receipt;

    public OrderReceiptListener(OrderReceipt receipt) {
        this.receipt = receipt;
    }
}
