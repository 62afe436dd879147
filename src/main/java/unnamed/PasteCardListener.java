/*
 * Passes every action event on to the project panel's pasteCard method without reading the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasteCardListener implements ActionListener {

	final ProjectPanel panel;

	PasteCardListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.pasteCard();
	}

}
