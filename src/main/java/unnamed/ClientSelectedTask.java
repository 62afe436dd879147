package unnamed;

/**
 * Runs on the event thread after a recipient was chosen at a fuel station. Joined with the invoice
 * jobs; until then it throws.
 */
class ClientSelectedTask implements Runnable {

    final InvoicePanel owner;

    ClientSelectedTask(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
