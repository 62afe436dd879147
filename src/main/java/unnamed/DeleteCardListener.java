/*
 * Hands each action event to the project panel's deleteCard method; neither the event's source nor
 * its command is used.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteCardListener implements ActionListener {

	final ProjectPanel panel;

	DeleteCardListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.deleteCard();
	}

}
