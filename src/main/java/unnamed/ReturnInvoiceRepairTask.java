package unnamed;

/**
 * Repairs the documents of invoices for returns.
 */
public class ReturnInvoiceRepairTask implements Runnable {

    private final CashierUser progress;

    public ReturnInvoiceRepairTask(CashierUser progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getChangedCount() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
