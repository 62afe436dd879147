/*
 * When the window starts closing, records the panel's default close result as its close result,
 * then continues with the adapter's handling.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelWindowCloseListener extends WindowAdapter {

	final ProjectPanel panel;

	PanelWindowCloseListener(final ProjectPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		this.panel.closeResult = this.panel.defaultCloseResult;
		super.windowClosing(e);
	}

}
