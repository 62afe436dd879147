/*
 * Listens for the selection panel's close action: it calls the panel's close with false and prints
 * any ViewException instead of passing it on.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProductSelectionCloseListener implements ActionListener {
	
	final ProductSelectionPanel panel;
	
	ProductSelectionCloseListener(ProductSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Closes without setting saved, so the caller keeps its previous product selection.
			panel.close(false);
		} catch (ViewException ex) {
			ex.printStackTrace();
		}
	}

}
