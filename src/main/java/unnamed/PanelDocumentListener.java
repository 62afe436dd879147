/*
 * Marks the project panel dirty and refreshes its view on every text insertion or removal.
 * Attribute-only changes, reported through changedUpdate, do nothing.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PanelDocumentListener implements DocumentListener {

	final ProjectPanel panel;

	PanelDocumentListener(final ProjectPanel panel) {
		this.panel = panel;
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
		this.panel.markDirty();
		this.panel.refreshView();
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		this.panel.markDirty();
		this.panel.refreshView();
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
	}
}
