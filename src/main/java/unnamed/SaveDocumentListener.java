/*
 * Calls the project panel's saveDocument method for every action event, without reading the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveDocumentListener implements ActionListener {

	final ProjectPanel panel;

	SaveDocumentListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.saveDocument();
	}

}
