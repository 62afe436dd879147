/*
 * Relays every action event to the card panels manager's moveDown call; the event itself is
 * ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownListener implements ActionListener {

	final CardPanelsManager manager;

	MoveDownListener(final CardPanelsManager manager) {
		this.manager = manager;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.manager.moveDown();
	}

}
