/*
 * Calls the project panel's openDocument method for every action event, without reading the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenDocumentListener implements ActionListener {

	final ProjectPanel panel;

	OpenDocumentListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.openDocument();
	}

}
