/*
 * Declares callbacks for the queue's item lifecycle: additions, changes and removals pass the
 * item, while waiting and done pass only the order id.
 */
package unnamed;

/**
 * Told by the order queue about its orders: added, changed, removed (no longer to be done),
 * waiting again and done.
 */
public interface OrderListener {

    void onAdded(OrderItem item);

    void onUpdated(OrderItem item);

    void onRemoved(OrderItem item);

    void onWaiting(int orderId);

    void onDone(int orderId);
}
