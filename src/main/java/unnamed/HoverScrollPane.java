/*
 * Wraps the canvas in a scroll pane whose vertical bar starts hidden. A listener on the canvas
 * shows the bar when the mouse enters near the right edge, and a listener on the bar hides it
 * again on exit.
 */
package unnamed;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class HoverScrollPane extends JScrollPane {

	int scrollBarWidth = 0;

	final CardPanelsManager manager;

	public HoverScrollPane(final CardPanelsManager manager, final JPanel canvas) {
		super(canvas);
		this.manager = manager;
		canvas.addMouseListener(new ScrollEnterListener(this, manager));
		// The bar's width is read before the policy hides it; the enter listener uses it as the
		// width of the hot strip.
		scrollBarWidth = getVerticalScrollBar().getPreferredSize().width;
		getVerticalScrollBar().addMouseListener(
				new ScrollExitListener(this, manager));
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	}

}
