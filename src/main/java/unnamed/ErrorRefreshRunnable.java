/*
 * Queued by setError when it is called off the event thread, so the refresh runs there.
 */
package unnamed;

class ErrorRefreshRunnable implements Runnable {
    final PrepaidBillScreen screen;

    ErrorRefreshRunnable(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.refresh(true);
    }
}
