/*
 * A dialog of two check boxes. Confirming copies the gastronomic choice onto the invoice and then
 * lets the base dialog finish. The discount choice is never written to the invoice: callers read
 * it back through skipDiscounts once the dialog is done.
 */
package unnamed;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Options of an invoice chosen once per receipt: a gastronomic invoice (one service line for each
 * VAT rate), and whether to skip the discount dialog (the discounts stay in the prices).
 */
public class InvoiceOptionsDialog extends DialogView {

    private final Invoice invoice;
    private final JCheckBox gastronomic = new JCheckBox("Faktura gastronomiczna");
    private final JCheckBox noDiscounts = new JCheckBox("Bez wyboru rabatów");

    /**
     * @param optionsMode the options of the invoice's settings, and fromReceipt whether it is issued
     *        to a receipt, that a plain options dialog has no use for
     */
    public InvoiceOptionsDialog(ButtonFactory buttonFactory, Invoice invoice, boolean optionsMode,
            boolean fromReceipt) {
        super(buttonFactory, "Opcje faktury");
        this.invoice = invoice;
    }

    @Override
    void build(JPanel content) {
        // Zero rows means a single column that grows by one row per added box, with 4-pixel gaps.
        JPanel options = new JPanel(new GridLayout(0, 1, 4, 4));
        options.add(gastronomic);
        options.add(noDiscounts);
        content.add(options);
    }

    @Override
    void confirm() {
        // This is written before the base confirm runs, so the invoice already holds the choice
        // when that step completes.
        invoice.setGastronomic(gastronomic.isSelected());
        super.confirm();
    }

    public boolean isGastronomic() {
        return gastronomic.isSelected();
    }

    public boolean skipDiscounts() {
        return noDiscounts.isSelected();
    }
}
