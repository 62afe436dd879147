package unnamed;

/**
 * Told by the receipt store about the receipts waiting in its queue.
 */
public class ReceiptQueueListener {

    private final MainAppFrame frame;

    public ReceiptQueueListener(MainAppFrame frame) {
        this.frame = frame;
    }
}
