/*
 * Relays each action event to the card panels manager's addPanel call, and never inspects the
 * event object.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddPanelListener implements ActionListener {

	final CardPanelsManager manager;

	AddPanelListener(final CardPanelsManager manager) {
		this.manager = manager;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.manager.addPanel();
	}

}
