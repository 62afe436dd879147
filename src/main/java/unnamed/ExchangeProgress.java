/*
 * Serves as both the window and the ProgressMonitor of a session. Report calls hand every Swing
 * change to the event thread with invokeLater, while a waiting thread blocks in lock or await
 * until finish. finish, report and lock meet on this object's monitor through the finished and
 * error fields. After finish the dialog is disposed, and any later wait returns at once, failing
 * again if an error was reported.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The progress window of a data exchange session: the steps of the session as lines, and the
 * count of the step running. It closes when the session ends; an error the session reports makes
 * the wait for it fail.
 */
public class ExchangeProgress extends JDialog implements ProgressMonitor {

    final JTextArea steps = new JTextArea(14, 60);
    final JLabel count = new JLabel(" ");
    /**
     * Both fields are guarded by this object's monitor: finish and report write them, lock reads
     * them. finished never turns back to false.
     */
    private boolean finished = false;
    private String error = null;

    public ExchangeProgress(Frame owner, String title, boolean show) {
        // Not modal, so showing the dialog blocks no thread. The title-bar close does nothing, and
        // finish disposes the dialog.
        super(owner, title, false);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        steps.setEditable(false);
        JScrollPane scroll = new JScrollPane(steps);
        scroll.setPreferredSize(new Dimension(600, 260));
        getContentPane().setLayout(new BorderLayout(8, 8));
        ((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(count, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
        if (show) {
            // Shown through invokeLater, so the dialog appears once the event thread gets to it.
            // With show false it stays hidden but still collects lines.
            SwingUtilities.invokeLater(() -> setVisible(true));
        }
    }

    @Override
    public void reportStatus(String status) {
        SwingUtilities.invokeLater(() -> steps.append(status + "\n"));
    }

    @Override
    public void reportProgress(ProgressKind kind, int value) {
        SwingUtilities.invokeLater(() -> count.setText(kind + ": " + value));
    }

    /** An error is listed and kept: the wait for the session fails with it. */
    @Override
    public void report(ReportLevel level, String message) {
        // Each report overwrites error, so the wait fails with the last message reported.
        synchronized (this) {
            error = message;
        }
        reportStatus(level + ": " + message);
    }

    /** An import of the session has ended. */
    @Override
    public void release() {
        reportStatus("Import zakończony");
    }

    @Override
    public void finish() {
        synchronized (this) {
            finished = true;
            // notifyAll wakes every thread waiting in lock, not just one.
            notifyAll();
        }
        SwingUtilities.invokeLater(this::dispose);
    }

    /** Waits until the session has ended. */
    @Override
    public void lock() throws ProgressException {
        synchronized (this) {
            // finished is rechecked after each wakeup, so a spurious wakeup does not end the wait.
            // An interrupt restores the thread's flag and ends the wait with ProgressException.
            while (!finished) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new ProgressException("Przerwano oczekiwanie na wymianę danych", e);
                }
            }
            // Read under the same monitor after the wait, so an error reported before finish
            // always makes the wait fail.
            if (error != null) {
                throw new ProgressException(error, null, true);
            }
        }
    }

    @Override
    public void await() throws ProgressException {
        lock();
    }
}
