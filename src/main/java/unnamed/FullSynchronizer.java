/*
 * Offers a full data synchronisation only when a data exchange is configured. synchronizeAll
 * resets the stored sync state and runs one exchange session on a worker thread, while the caller
 * blocks on the progress object. The worker always calls finish, which ends the wait. The result
 * tells whether the session got through without an OperationException.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The full synchronisation of the station with the head office: the time of the last import is
 * forgotten and a session of the data exchange runs, so that the head office sends all its data.
 */
public class FullSynchronizer implements PosDatabase.Synchronizer {

    /** Only with the data exchange on ([DataExchange] Host). */
    @Override
    public boolean isFullSyncSupported() {
        return MainApplication.getDataExchange() != null;
    }

    /** Runs the session on another thread while the progress (null: refused) shows; whether it went well. */
    @Override
    public boolean synchronizeAll(CashierUser progress) throws ConfigException {
        if (progress == null) {
            return false;
        }
        // A lambda cannot assign a local variable, so the worker writes the result into a
        // one-element array that is read after the wait ends.
        boolean[] done = {false};
        Thread session = new Thread(() -> {
            try {
                // The reset must come before the session so the exchange treats all data as new
                // and the head office sends everything.
                SyncActions.resetSyncState();
                ServiceDataExchange.synchronize();
                done[0] = true;
            } catch (OperationException e) {
                progress.report(ReportLevel.ERROR, e.getMessage());
            } finally {
                // Placed in finally so the waiting caller is released after success, a reported
                // failure or an unchecked exception.
                progress.finish();
            }
        }, "FullSynchronization");
        session.start();
        try {
            progress.await();
        } catch (ProgressException e) {
            // A failed wait is only logged, and the method still returns the flag as the worker
            // left it.
            MainApplication.getLogger().log(java.util.logging.Level.SEVERE, "Pełna synchronizacja", e);
        }
        return done[0];
    }
}
