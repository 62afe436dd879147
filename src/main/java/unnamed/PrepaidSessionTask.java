/*
 * Runs a prepaid session with the screen and its request on the worker thread, then records a
 * payment end event once execute returns.
 */
package unnamed;

class PrepaidSessionTask implements Runnable {
    final PrepaidBillScreen screen;

    PrepaidSessionTask(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void run() {
        ((PrepaidSessionSource)this.screen.session).execute(this.screen, this.screen.request);
        EventLog.INSTANCE.record(EventCategory.PAYMENT, EventType.END, "");
    }
}
