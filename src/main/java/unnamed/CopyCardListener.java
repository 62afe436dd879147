/*
 * Passes every action event on to the project panel's copyCard method without reading the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyCardListener implements ActionListener {

	final ProjectPanel panel;

	CopyCardListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.panel.copyCard();
	}

}
