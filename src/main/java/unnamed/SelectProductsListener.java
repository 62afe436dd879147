/*
 * Shows the product selection dialog, then copies its selected products into the report filter and
 * rewrites the filter summary fields.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectProductsListener implements ActionListener
{

    final ReportView owner;

    SelectProductsListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.buttonFactory.showDialog(owner.productSelection, true);
        owner.filter.setProducts(owner.productSelection.getSelectedProducts());
        owner.updateLabels();
    }
}
