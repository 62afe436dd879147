/*
 * Relays every action event to the card panels manager's toggleMode call; the event itself is
 * ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleModeListener implements ActionListener {

	final CardPanelsManager manager;

	ToggleModeListener(final CardPanelsManager manager) {
		this.manager = manager;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.manager.toggleMode();
	}

}
