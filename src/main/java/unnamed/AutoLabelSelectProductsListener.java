/*
 * Opens the product selection dialog for the auto-label print panel and stores the saved choice
 * back into the panel's print parameters. The dialog lists products from a source built from the
 * configured store, department and warehouse, and it starts from the current selection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


import pl.com.galnolix.pcpos7.application.main.MainApplication;

class AutoLabelSelectProductsListener implements ActionListener {
	
	/**
	 * The panel supplies the host that shows the dialog and the print parameters whose selection
	 * is read and replaced.
	 */
	final AutoLabelPrintPanel panel;

	
	AutoLabelSelectProductsListener(AutoLabelPrintPanel panel
			) {		
		this.panel = panel;
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ProductSelectionPanel productSelectionPanel = null;
		
		try {
			final SessionContext ctx = MainApplication.getSessionContext();
			
			// Products are listed for the store, department and warehouse taken from the
			// application settings.
			ProductSource productSource = ItemKindResolver.createProductSource(MainApplication.toRecordId(AppConfig.getSettings().getStoreId()), MainApplication.getDatabase(), MainApplication.getDictionaries(), MainApplication.getPriceList(), ctx,  MainApplication.toRecordId(AppConfig.getSettings().getDepartmentId()), MainApplication.toRecordId(AppConfig.getSettings().getWarehouseId()), MainApplication.getOperator(), MainApplication.getPosNumber());
			// The dialog is seeded with the current selection, so reopening it shows the products
			// chosen last time.
			productSelectionPanel = new ProductSelectionPanel(panel.host, productSource, panel.printParams.getSelectedProducts());
			
			panel.host.showView(productSelectionPanel, true);
			
			// isSaved is read right after showView returns. The stored selection is replaced only
			// when the dialog's Save set the flag, so Close keeps the previous set.
			if (productSelectionPanel.isSaved()) {
				panel.printParams.setSelectedProducts(productSelectionPanel.getSelectedProducts());
			}
			
		} catch (Exception e1) {
			// Any failure while building the dialog is printed, and the stored selection stays as
			// it was.
			e1.printStackTrace();
		}
	}

}
