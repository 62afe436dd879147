/*
 * Imports prepaid top-up codes through the service, using the database session, and is meant to
 * run on a background thread. It always finishes the progress monitor, then shows the result on
 * the Swing thread.
 */
package unnamed;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Loads the prepaid top-up codes: the provider's products are imported into the product list,
 * while the progress window waits; the number imported, or the failure, is shown after.
 */
public class LoadPrepaidListTask implements Runnable {

    private final MainAppFrame frame;
    private final PrepaidService service;
    private final ProgressMonitor progress;
    private final MainAppFrame owner;

    public LoadPrepaidListTask(MainAppFrame frame, PrepaidService service, ProgressMonitor progress, MainAppFrame owner) {
        this.frame = frame;
        this.service = service;
        this.progress = progress;
        this.owner = owner;
    }

    @Override
    public void run() {
        String message;
        boolean ok = false;
        try {
            message = "Zaimportowano kodów doładowań: " + service.importCodes(MainApplication.getDatabase().getSession());
            ok = true;
        } catch (Exception e) {
            MainApplication.getLogger().log(Level.WARNING, "Import kodów doładowań", e);
            message = "Błąd importu kodów doładowań: " + e.getMessage();
        } finally {
            // This sits in finally, so the progress window ends whether the import returned or
            // threw.
            progress.finish();
        }
        // These are final copies for the lambda. A success goes to owner's info box and a failure
        // to frame's error box.
        String text = message;
        boolean imported = ok;
        SwingUtilities.invokeLater(() -> {
            if (imported) {
                owner.showInfo("Import kodów doładowań", text);
            } else {
                frame.showError("Import kodów doładowań", text);
            }
        });
    }
}
