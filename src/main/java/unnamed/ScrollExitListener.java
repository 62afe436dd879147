/*
 * Hides the vertical scroll bar again whenever the mouse leaves it, undoing the enter listener
 * that reveals it near the edge.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ScrollPaneConstants;

class ScrollExitListener extends MouseAdapter {

	final CardPanelsManager manager;

	final HoverScrollPane scrollPane;

	ScrollExitListener(final HoverScrollPane scrollPane,
			final CardPanelsManager manager) {
		super();
		this.scrollPane = scrollPane;
		this.manager = manager;
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	}

}
