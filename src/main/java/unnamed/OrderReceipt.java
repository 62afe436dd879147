package unnamed;

import pl.com.galnolix.pos72db.Booking;

/**
 * A receipt made from a customer order. Joined with the orders job; until then it throws.
 */
public class OrderReceipt extends Receipt {

    public OrderReceipt(ReceiptCallback events) {
        super(events);
    }

    public void importOrder(BillingModel order, Booking booking, ProgressMonitor progress) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setOrderReference(String reference) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Null when the receipt has no order handler. */
    public OrderHandler getOrderHandler() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setCustomerOrder(boolean customerOrder) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setInternetOrder(boolean internetOrder) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setWholesaleOrder(boolean wholesaleOrder) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Keeps the receipt tied to its order. */
    public static class OrderHandler {

        public void setActive(boolean active) {
            throw new UnsupportedOperationException("not joined yet");
        }

        public void setLocked(boolean locked) {
            throw new UnsupportedOperationException("not joined yet");
        }

        public void setListener(OrderReceiptListener listener) {
            throw new UnsupportedOperationException("not joined yet");
        }
    }
}
