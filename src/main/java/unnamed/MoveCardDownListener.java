/*
 * Forwards each action event to the project panel's moveCardDown method; nothing from the event is
 * used.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveCardDownListener implements ActionListener {

	final ProjectPanel panel;

	MoveCardDownListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.moveCardDown();
	}

}
