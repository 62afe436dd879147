/*
 * Checks every product. For each list index it converts the RecordId to its integer key and
 * selects that row's checkbox; an error for one product is printed and skipped. The table is
 * repainted at the end.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllListener implements ActionListener {
	
	final ProductSelectionPanel panel;	
	
	SelectAllListener(ProductSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		 for (int i=0; i<panel.productSource.getProductList().getCount(); i++) {
				
				try {			 
					int rowid = IdFactory.getInstance().toInt(panel.productSource.getProductList().getId(i));
					panel.rowsByProductId.get(rowid).getCheckBox().setSelected(true);
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		panel.productTable.repaint();
	}
}
