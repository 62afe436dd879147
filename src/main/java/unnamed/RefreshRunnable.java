/*
 * Refreshes the screen on the event thread when requestRefresh, setStack or setItems queue it from
 * another thread.
 */
package unnamed;

class RefreshRunnable implements Runnable {
    final PrepaidBillScreen screen;

    RefreshRunnable(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.refresh(true);
    }
}
