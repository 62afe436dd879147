/*
 * Bound to the space key in the product table, it flips the checkbox of the selected row and
 * repaints, using the view row as the product list index. Any exception, such as one for a product
 * without a row, is printed.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleRowAction extends AbstractAction {
	
	final ProductSelectionPanel panel;
	
	ToggleRowAction(ProductSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {			
			int rowid = IdFactory.getInstance().toInt(panel.productSource.getProductList().getId(panel.productTable.getSelectedRow()));
						
			boolean tmp = panel.rowsByProductId.get(rowid).getCheckBox().isSelected();
			panel.rowsByProductId.get(rowid).getCheckBox().setSelected(!tmp);
			panel.productTable.repaint();
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
