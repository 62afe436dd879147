/*
 * A Runnable meant for its own thread. It repeats a data exchange session and a sleep until close
 * is called or the thread is interrupted. close sets a volatile flag and interrupts the thread
 * that run recorded, which ends a sleep at once. A session failure is logged and does not stop the
 * loop.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Sends the stored receipts to the head office in the background, on a daemon thread of its own,
 * until it is closed: a session of the data exchange (DataExchange, [DataExchange] Host and Port)
 * every [Receipt] ReceiptSyncInterval seconds, in which the head office takes the station's new
 * documents. Without a data exchange there is nothing to send to, and it ends.
 */
public class NavigationPanel implements Runnable {

    private final MainAppFrame frame;
    /**
     * volatile because close is called from another thread than the one looping in run.
     */
    private volatile boolean closed = false;
    private volatile Thread thread = null;

    public NavigationPanel(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        // Recorded so that close can interrupt the sleeping thread. If close runs before this,
        // only the flag stops the loop.
        thread = Thread.currentThread();
        DataExchange exchange = MainApplication.getDataExchange();
        // With no data exchange configured the loop body never runs and the thread ends at once.
        while (!closed && exchange != null) {
            try {
                exchange.runSession(frame.getExportContext());
            } catch (ExportException e) {
                MainApplication.getLogger().log(Level.SEVERE, "Wysyłanie paragonów do centrali", e);
            }
            try {
                // The seconds are multiplied as a long, e.g. 30 gives 30000 ms, so large intervals
                // do not overflow int.
                Thread.sleep(AppConfig.getSettings().getReceiptSyncInterval() * 1000L);
            } catch (InterruptedException e) {
                // An interrupt during the wait, normally from close, ends run without another
                // session.
                return;
            }
        }
    }

    /** Stops the work: a wait between the sessions ends at once, a session runs to its end. */
    public void close() {
        closed = true;
        // Copied once so the null check and the interrupt use the same thread, even if the field
        // changes in between.
        Thread running = thread;
        if (running != null) {
            running.interrupt();
        }
    }
}
