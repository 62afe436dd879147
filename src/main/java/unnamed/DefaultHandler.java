/*
 * Serves as the data-exchange context of the main window. configure (or complete, which does the
 * same) sets two flags: whether to ask before a product-list import and whether to show progress.
 * createProgress opens the session's progress window and remembers it. decide reads the ask flag
 * and hands that remembered window back inside its ExportDecision. So createProgress should come
 * before decide; otherwise the decision carries a null progress.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The data exchange of the main window: the progress window of a session, and the question
 * before an import that replaces the whole list of products.
 */
public class DefaultHandler implements ExportContext {

    private final MainAppFrame frame;
    /**
     * Off by default, so decide answers RUN until configure turns asking on.
     */
    private volatile boolean ask = false;
    private volatile boolean show = true;
    /**
     * Volatile, like the flags: it is set by createProgress and read by decide, which may run on a
     * thread other than the Swing event thread.
     */
    private volatile ProgressMonitor progress = null;

    public DefaultHandler(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void configure(boolean ask, boolean show) {
        this.ask = ask;
        this.show = show;
    }

    @Override
    public void complete(boolean ask, boolean show) {
        // Takes the same two flags as configure and sets nothing more.
        configure(ask, show);
    }

    /** The progress window of the session (ExchangeProgress), shown unless configure said not. */
    @Override
    public ProgressMonitor createProgress(String title) {
        // Kept so that the next decide call passes this window on with its decision.
        progress = new ExchangeProgress(frame, title, show);
        return progress;
    }

    @Override
    public ExportDecision decide(ExchangeMode mode) {
        DecisionKind kind = DecisionKind.RUN;
        // Only a product-list exchange with asking enabled opens the question; every other mode,
        // or asking off, goes straight to RUN.
        if (ask && mode == ExchangeMode.PRODUCT_LIST_EXCHANGE) {
            // The lambda cannot assign a local variable, so the dialog's answer comes back through
            // this one-slot array.
            int[] answer = new int[1];
            try {
                // invokeAndWait shows the dialog on the Swing event thread and blocks the calling
                // thread until the operator answers.
                SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(frame,
                        "Centrala przysyła nową listę towarów: towary spoza niej zostaną usunięte. Importować?",
                        "Wymiana danych", JOptionPane.YES_NO_OPTION));
            } catch (InterruptedException | InvocationTargetException e) {
                // An interrupted wait or a failure inside the dialog counts as a No, so the import
                // is refused rather than run unasked.
                answer[0] = JOptionPane.NO_OPTION;
            }
            // Only an explicit Yes runs the import. No, or closing the dialog (CLOSED_OPTION),
            // gives STOP; ABORT is never chosen here.
            kind = answer[0] == JOptionPane.YES_OPTION ? DecisionKind.RUN : DecisionKind.STOP;
        }
        // The decision carries the progress window of the last createProgress call, or null if
        // none was made.
        return new ExportDecision(kind, progress);
    }
}
