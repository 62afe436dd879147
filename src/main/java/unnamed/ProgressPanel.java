/*
 * Shows a bar from 0 to 100 under a step label; every change is queued onto the event thread with
 * invokeLater, so worker threads may call these methods.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** The progress of a task running off the event thread: a bar and the name of the current step. */
public class ProgressPanel extends JPanel {

    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JLabel name = new JLabel(" ");

    public ProgressPanel() {
        super(new BorderLayout(4, 4));
        bar.setStringPainted(true);
        add(name, BorderLayout.NORTH);
        add(bar, BorderLayout.CENTER);
    }

    public void update(ProgressMode mode, int percent) {
        // Values above 100 are capped at 100; the mode argument does not change how the value is
        // shown.
        SwingUtilities.invokeLater(() -> bar.setValue(Math.min(100, percent)));
    }

    public void setCurrentName(String text) {
        SwingUtilities.invokeLater(() -> name.setText(text));
    }

    /** The task is over: the bar is full and says so. */
    public void finish() {
        SwingUtilities.invokeLater(() -> {
            bar.setValue(100);
            name.setText("Zakończono");
        });
    }
}
