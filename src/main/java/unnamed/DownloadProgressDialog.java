/*
 * A fixed-size modal dialog holding only a progress bar, which callers drive through the
 * package-visible progressBar field.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A modal window with a progress bar, in which a CashierUser shows the progress of work. The
 * caller sets the title.
 */
public class DownloadProgressDialog extends JDialog {

    final JProgressBar progressBar = new JProgressBar();

    /** owner is the frame the window belongs to; it opens centred over parent. */
    public DownloadProgressDialog(Frame owner, Component parent) {
        // Modal: while it is visible, input to the owner is blocked and setVisible(true) does not
        // return until the dialog is hidden.
        super(owner, true);
        // the work ends the window, not the user
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel content = new JPanel(new BorderLayout());
        // A 16-pixel margin on every side of the bar.
        content.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        content.add(progressBar, BorderLayout.CENTER);
        setContentPane(content);
        setSize(400, 100);
        setLocationRelativeTo(parent);
    }
}
