/*
 * Adapter that lets a button or menu item call the card panels manager's close, using the manager
 * it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action to the manager's close. The event itself is ignored.
 */
class LayoutCloseListener implements ActionListener {

	final CardPanelsManager manager;

	LayoutCloseListener(final CardPanelsManager manager) {
		this.manager = manager;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.manager.close();
	}

}
