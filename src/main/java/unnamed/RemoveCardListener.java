/*
 * Forwards each action event to the project panel's removeCard method; nothing from the event is
 * used.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveCardListener implements ActionListener {

	final ProjectPanel panel;

	RemoveCardListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.removeCard();
	}

}
