package unnamed;

/**
 * The progress of work, shown in a DownloadProgressDialog; the caller waits for the work in
 * await.
 */
public class CashierUser implements ProgressMonitor {

    /**
     * The bar runs from 0 to maximum and starts at value; a maximum of 0 or less shows work of
     * unknown length.
     */
    public CashierUser(DownloadProgressDialog dialog, long maximum, boolean option, int value) {
        dialog.progressBar.setIndeterminate(maximum <= 0);
        dialog.progressBar.setStringPainted(maximum > 0);
        dialog.progressBar.setMaximum((int) Math.max(0, Math.min(maximum, Integer.MAX_VALUE)));
        dialog.progressBar.setValue(value);
    }

    /** Shows the window until the work has ended. */
    @Override
    public void await() throws ProgressException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
