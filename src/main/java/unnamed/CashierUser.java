/*
 * Connects a background task to a progress dialog. The task's progress and status calls are queued
 * onto the event thread, where they update the bar or its text. finish queues the dialog's
 * disposal there too. A caller waits in one of two ways: by showing the dialog on the event thread
 * (await), or by waiting on this object's monitor (lock) until finish sets finished and notifies.
 * The last message passed to report is kept and thrown as a ProgressException once the wait ends.
 */
package unnamed;

import javax.swing.SwingUtilities;

/**
 * The progress of work, shown in a DownloadProgressDialog; the caller waits for the work in
 * await (on the event thread) or lock (on another thread). The work reports its steps on the
 * bar and ends with finish (release); an error it reports makes the wait fail.
 */
public class CashierUser implements ProgressMonitor {

    /**
     * The bar runs from 0 to maximum and starts at value; a maximum of 0 or less shows work of
     * unknown length.
     */
    private final DownloadProgressDialog dialog;
    private boolean finished = false;
    private String error = null;

    /**
     * Maximum is clamped to 0..Integer.MAX_VALUE before the int cast, so 5000000000L becomes
     * 2147483647 and -3 becomes 0; percentage text is painted only when the length is known.
     */
    public CashierUser(DownloadProgressDialog dialog, long maximum, boolean option, int value) {
        this.dialog = dialog;
        dialog.progressBar.setIndeterminate(maximum <= 0);
        dialog.progressBar.setStringPainted(maximum > 0);
        dialog.progressBar.setMaximum((int) Math.max(0, Math.min(maximum, Integer.MAX_VALUE)));
        dialog.progressBar.setValue(value);
    }

    /** Shows the window until the work has ended; runs on the event thread. */
    @Override
    public void await() throws ProgressException {
        if (!finished) {
            dialog.setVisible(true);
        }
        failOnError();
    }

    /** Shows the window from another thread and waits there until the work has ended. */
    @Override
    public void lock() throws ProgressException {
        synchronized (this) {
            // Swing components are touched only on the event thread, so showing is queued; the
            // finished check inside skips showing when finish has already run.
            SwingUtilities.invokeLater(() -> {
                if (!finished) {
                    dialog.setVisible(true);
                }
            });
            // The loop guards against spurious wakeups; wait releases the monitor so finish's
            // event-thread code can take it and set finished.
            while (!finished) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before the interrupt becomes a
                    // ProgressException, so the calling thread still sees it.
                    Thread.currentThread().interrupt();
                    throw new ProgressException("Przerwano oczekiwanie", e);
                }
            }
        }
        failOnError();
    }

    private void failOnError() throws ProgressException {
        if (error != null) {
            throw new ProgressException(error, null, true);
        }
    }

    /** Closes the window (on the event thread, so that await sees the end in order). */
    @Override
    public void finish() {
        SwingUtilities.invokeLater(() -> {
            // finished is set under the monitor so a thread blocked in lock sees it after
            // notifyAll; dispose then runs on the same event thread.
            synchronized (this) {
                finished = true;
                notifyAll();
            }
            dialog.dispose();
        });
    }

    @Override
    public void release() {
        finish();
    }

    @Override
    public void reportProgress(ProgressKind kind, int value) {
        SwingUtilities.invokeLater(() -> {
            // Work of unknown length has no scale, so the value is shown as text instead of moving
            // the bar.
            if (dialog.progressBar.isIndeterminate()) {
                dialog.progressBar.setStringPainted(true);
                dialog.progressBar.setString(String.valueOf(value));
            } else {
                dialog.progressBar.setValue(value);
            }
        });
    }

    @Override
    public void reportStatus(String status) {
        SwingUtilities.invokeLater(() -> {
            dialog.progressBar.setStringPainted(true);
            dialog.progressBar.setString(status);
        });
    }

    /** An error is kept, and the wait for the work fails with it. */
    @Override
    public void report(ReportLevel level, String message) {
        // Only the last message is kept, so a later report overwrites an earlier one; the level is
        // not looked at.
        error = message;
        reportStatus(message);
    }
}
