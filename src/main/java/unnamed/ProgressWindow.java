/*
 * Shows a modeless dialog with a progress bar and an optional stop button for a long task. The
 * task calls setProgress after each step, reads isAborted between steps and calls close when done.
 * The stop button only raises a flag, so the task stops at its next check. When the window is
 * built with a view, every setProgress also goes to that view before the bar is updated.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A window that shows the progress of a work of the program, with a button to stop it: the work
 * asks isAborted between its steps.
 */
public class ProgressWindow extends JDialog {

    final JProgressBar progressBar = new JProgressBar();
    private boolean aborted = false;
    private LoggingProgressView view = null;

    /**
     * @param maximum the number of steps; 0 or less for a work of unknown length
     * @param abortButton the button that stops the work, or null when it cannot be stopped
     */
    ProgressWindow(Frame owner, String title, int maximum, ActionButton abortButton) {
        super(owner, title, false);
        // The title bar cannot close the window; only close disposes it, so the task keeps its
        // window while it runs.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // A maximum of 0 or less gives an indeterminate bar with maximum 0; the first setProgress
        // makes it determinate.
        progressBar.setIndeterminate(maximum <= 0);
        progressBar.setMaximum(Math.max(0, maximum));
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        content.add(progressBar, BorderLayout.CENTER);
        if (abortButton != null) {
            abortButton.addActionListener(e -> aborted = true);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttons.add(abortButton);
            content.add(buttons, BorderLayout.SOUTH);
        }
        setContentPane(content);
        pack();
        setLocationRelativeTo(owner);
    }

    /** A window of a station without a screen: its progress goes to the view. */
    ProgressWindow(LoggingProgressView view, int maximum, boolean abortable, int position) {
        // This passes no owner, title or button, so this window never reports an abort.
        this((Frame) null, "", maximum, null);
        this.view = view;
    }

    /** Shows the step done out of steps. */
    public void setProgress(int step, int steps) {
        if (view != null) {
            view.show(step, steps);
        }
        progressBar.setIndeterminate(false);
        progressBar.setMaximum(steps);
        progressBar.setValue(step);
    }

    public boolean isAborted() {
        return aborted;
    }

    public void close() {
        dispose();
    }
}
