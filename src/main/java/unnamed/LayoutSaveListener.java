/*
 * Adapter that lets a button or menu item call the card panels manager's save, using the manager
 * it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action to the manager's save. The event itself is ignored.
 */
class LayoutSaveListener implements ActionListener {

	final CardPanelsManager manager;

	LayoutSaveListener(final CardPanelsManager manager) {
		this.manager = manager;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.manager.save();
	}

}
