/*
 * Renders the checkbox column by returning the ProductRow checkbox whose id matches the product at
 * this table row, found by a linear scan with compareWith. The table row is used directly as the
 * list index. It returns null when nothing matches or the lookup throws.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ProductCellRenderer extends DefaultTableCellRenderer {
		
	final ProductSelectionPanel panel;
	
	ProductCellRenderer(ProductSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		try {
			RecordId productId = panel.productSource.getProductList().getId(row);
			
			 for (ProductRow productRow : panel.rowsByProductId.values()) {
				 if (productRow.getId().compareWith(productId) == 0) {
					 return productRow.getCheckBox();
				 }
			 }			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
