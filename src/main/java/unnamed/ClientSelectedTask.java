/*
 * A Runnable that hands control back to the invoice panel, which then shows the fuel information.
 */
package unnamed;

/**
 * Runs on the event thread after a recipient was chosen at a fuel station: the refuelling data of
 * the invoice are asked.
 */
class ClientSelectedTask implements Runnable {

    final InvoicePanel owner;

    ClientSelectedTask(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showFuelInfo();
    }
}
