package unnamed;

/**
 * Items waiting in the invoice numerator.
 */
public interface PendingItems {

    int count();
}
