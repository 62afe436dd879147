/*
 * Forwards every action event to the project panel's addCard method; the event itself is not read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddCardListener implements ActionListener {

	final ProjectPanel panel;

	AddCardListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.addCard();
	}

}
