/*
 * Reacts to order queue events: added orders are set waiting, updated ones that reached partly
 * done without a message are marked so, and removed ones not yet done are marked done. After a
 * partial or done event the queue's messages go to one info box on the main window and are then
 * cleared by the logged-in operator's name. The queue arrives through setQueue, which must come
 * before any event, since every handler except onWaiting calls it.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Told by the receipt store's order queue about the operators' orders: an order taken off the queue
 * (no longer to be done) is done, one the database marks partly done is so; the messages of both
 * are shown on the main window, and the logged-in operator's are cleared once shown.
 */
public class ReceiptQueueListener implements OrderListener {

    private final MainAppFrame frame;
    private OrderQueue queue = null;

    public ReceiptQueueListener(MainAppFrame frame) {
        this.frame = frame;
    }

    void setQueue(OrderQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onAdded(OrderItem item) {
        queue.setWaiting(item.getId());
    }

    @Override
    public void onUpdated(OrderItem item) {
        if (item.status == OrderStatus.PARTIALDONE && item.partialMessage == null) {
            queue.markPartialDone(item.getId(), null);
            show(queue.getPartialMessages());
            queue.clearPartialMessage(operatorName());
        }
    }

    @Override
    public void onRemoved(OrderItem item) {
        // An item that leaves the queue already DONE was marked before, so only the others are
        // marked done here.
        if (item.status != OrderStatus.DONE) {
            queue.markDone(item.getId(), null);
        }
    }

    @Override
    public void onWaiting(int orderId) {
        MainApplication.getLogger().log(java.util.logging.Level.INFO, "Zlecenie " + orderId + " oczekuje");
    }

    @Override
    public void onDone(int orderId) {
        show(queue.getDoneMessages());
        queue.clearDoneMessage(operatorName());
    }

    private void show(java.util.List<String> messages) {
        // An empty list shows no dialog, and several messages are joined one per line.
        if (!messages.isEmpty()) {
            frame.showInfo("Zlecenia", String.join("\n", messages));
        }
    }

    private static String operatorName() {
        // The name comes through the session's current operator, and it is the key the queue
        // clears messages by.
        return MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getUser(false).getName();
    }
}
