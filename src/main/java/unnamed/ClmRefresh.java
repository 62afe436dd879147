/*
 * Asks the CLPS client for a refresh and finishes the progress monitor whatever the outcome. It
 * then posts a success or error message to the event thread.
 */
package unnamed;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A refresh the CLPS server is asked to make from CLM (the Konfiguracja items): its outcome is
 * shown once the progress window closes.
 */
final class ClmRefresh {

    private ClmRefresh() {
    }

    static void run(MainAppFrame frame, ProgressMonitor progress, String what, String title) {
        String message;
        boolean done = false;
        try {
            // The count returned by refresh is placed into the success text. done is set only when
            // the call completes.
            message = "Serwer CLPS odświeżył z CLM " + MainApplication.getClpsClient().refresh(what) + " pozycji.";
            done = true;
        } catch (IOException e) {
            message = "Serwer CLPS: " + e.getMessage();
        } finally {
            // Finished in finally, so the progress closes even after an IOException or an
            // unchecked failure.
            progress.finish();
        }
        // Copies are needed because message and done are each assigned more than once, so the
        // lambda cannot capture them directly.
        String shown = message;
        boolean ok = done;
        SwingUtilities.invokeLater(() -> {
            if (ok) {
                frame.showMessage(title, shown);
            } else {
                frame.showError(title, shown);
            }
        });
    }
}
