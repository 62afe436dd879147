/*
 * Clears the product selection, then copies its now empty selected products into the filter so
 * both agree, and refreshes the labels.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Takes all products into the report again.
 */
class ClearProductsListener implements ActionListener {

    final ReportView owner;

    ClearProductsListener(ReportView owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.productSelection.clear();
        owner.filter.setProducts(owner.productSelection.getSelectedProducts());
        owner.updateLabels();
    }
}
