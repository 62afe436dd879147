/*
 * Shows the vertical scroll bar when the mouse enters the canvas within the bar's width of the
 * pane's preferred right edge. Example: preferred width 400 and bar width 15. An entry at x 390
 * shows the bar, while one at x 380 does not.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ScrollPaneConstants;

class ScrollEnterListener extends MouseAdapter {

	final CardPanelsManager manager;

	final HoverScrollPane scrollPane;

	ScrollEnterListener(final HoverScrollPane scrollPane,
			final CardPanelsManager manager) {
		super();
		this.scrollPane = scrollPane;
		this.manager = manager;
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
		if (e.getPoint().x > scrollPane.getPreferredSize().width
				- scrollPane.scrollBarWidth) {
			scrollPane
					.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
	}
}
