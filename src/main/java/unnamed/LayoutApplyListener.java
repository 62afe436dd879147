/*
 * On any action, fetches the value from the manager's source and passes it to the manager's show
 * method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutApplyListener implements ActionListener {

	final CardPanelsManager manager;

	LayoutApplyListener(final CardPanelsManager manager) {
		this.manager = manager;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.manager.show(this.manager.source.get());
	}
}
