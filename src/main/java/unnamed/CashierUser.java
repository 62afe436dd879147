package unnamed;

import javax.swing.SwingUtilities;

/**
 * The progress of work, shown in a DownloadProgressDialog; the caller waits for the work in
 * await.
 */
public class CashierUser implements ProgressMonitor {

    /**
     * The bar runs from 0 to maximum and starts at value; a maximum of 0 or less shows work of
     * unknown length.
     */
    private final DownloadProgressDialog dialog;
    private boolean finished = false;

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
    }

    /** Closes the window (on the event thread, so that await sees the end in order). */
    @Override
    public void finish() {
        SwingUtilities.invokeLater(() -> {
            finished = true;
            dialog.dispose();
        });
    }
}
