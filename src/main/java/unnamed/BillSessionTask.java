/*
 * Runs a bill session on the worker thread the screen starts, then records a payment end event
 * once execute returns.
 */
package unnamed;

class BillSessionTask implements Runnable {
    final PrepaidBillScreen screen;

    BillSessionTask(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void run() {
        ((BillSessionSource)this.screen.session).execute(this.screen);
        EventLog.INSTANCE.record(EventCategory.PAYMENT, EventType.END, "");
    }
}
