/*
 * Calls the project panel's newDocument method for every action event, without reading the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewDocumentListener implements ActionListener {

	final ProjectPanel panel;

	NewDocumentListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.newDocument();
	}

}
