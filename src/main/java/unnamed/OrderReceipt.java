/*
 * Extends Receipt with the link to a customer order. importOrder copies the order's lines through
 * the database session, records the order's DocId and only then creates the OrderHandler, so the
 * handler exists only for a receipt with an imported order. Setters record the reference and
 * whether the order was a customer, internet or wholesale one.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

import pl.com.galnolix.pos72db.Booking;

/**
 * A receipt made from a customer order.
 */
public class OrderReceipt extends Receipt {

    /**
     * Starts empty and every order flag starts false, so a receipt that was never given them reads
     * as a plain one.
     */
    private String reference = "";
    private boolean customerOrder = false;
    private boolean internetOrder = false;
    private boolean wholesaleOrder = false;
    private OrderHandler orderHandler = null;

    public OrderReceipt(ReceiptCallback events) {
        super(events);
    }

    /**
     * Takes the lines of the order; the receipt is then tied to it (saved, the order is realised).
     *
     * @throws SafeDocumentException when a product of the order is gone
     */
    public void importOrder(BillingModel order, Booking booking, ProgressMonitor progress) throws SafeDocumentException {
        // Runs first; if a product is gone it throws before the order id and handler are set, so a
        // failed import leaves getOrderHandler as it was.
        importLines(order.getOrder(), MainApplication.getDatabase().getSession());
        // The order's own DocId links the receipt to the order it realises.
        setOrderId(order.getOrder().getId("DocId"));
        // A new handler on each import, so a second import replaces the earlier handler and its
        // settings.
        orderHandler = new OrderHandler();
    }

    public void setOrderReference(String reference) {
        this.reference = reference;
    }

    /** Null until an order is imported. */
    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    /** Whether the order realised was one from a customer (list type 1). */
    public void setCustomerOrder(boolean customerOrder) {
        this.customerOrder = customerOrder;
    }

    public void setInternetOrder(boolean internetOrder) {
        this.internetOrder = internetOrder;
    }

    public void setWholesaleOrder(boolean wholesaleOrder) {
        this.wholesaleOrder = wholesaleOrder;
    }

    /** Keeps the receipt tied to its order: whether the tie is active, locked, and who listens to it. */
    public static class OrderHandler {

        /**
         * Starts inactive and unlocked with no listener until the setters are called.
         */
        private boolean active;
        private boolean locked;
        private OrderReceiptListener listener;

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public void setListener(OrderReceiptListener listener) {
            this.listener = listener;
        }
    }
}
