/*
 * Sends the combo's selected index to the product query's group selector, which relies on the
 * combo entries being built in group-index order, and then repaints the table.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupComboListener implements ActionListener {
	
	final ProductSelectionPanel panel;
	
	GroupComboListener(ProductSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.productSource.getProductList().getQuery().getGroupSelector().select(panel.groupComboBox.getSelectedIndex());
		panel.productTable.repaint();
	}

}
