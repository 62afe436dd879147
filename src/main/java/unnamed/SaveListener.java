/*
 * Marks the product selection as saved before closing the panel, so later isSaved calls return
 * true; errors from close are printed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveListener implements ActionListener {
	
	final ProductSelectionPanel panel;
	
	SaveListener(ProductSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.saved = true;
		try {
			panel.close(false);
		} catch (ViewException ex) {
			ex.printStackTrace();
		}
	}

}
