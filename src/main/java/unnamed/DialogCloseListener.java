/*
 * Hides the dialog given at construction whenever an action fires. It uses setVisible(false), so
 * the dialog is hidden rather than disposed and can be shown again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class DialogCloseListener implements ActionListener {

	final JDialog dialog;

	final CardPanelsManager manager;

	DialogCloseListener(final CardPanelsManager manager, final JDialog dial) {
		this.manager = manager;
		this.dialog = dial;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.dialog.setVisible(false);
	}

}
