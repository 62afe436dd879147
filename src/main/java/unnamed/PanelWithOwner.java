/*
 * A JPanel built with the given layout manager that also keeps a reference to the card panels
 * manager.
 */
package unnamed;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class PanelWithOwner extends JPanel {

	final CardPanelsManager manager;

	PanelWithOwner(final CardPanelsManager manager,
			final LayoutManager layout) {
		super(layout);
		this.manager = manager;
	}
}
