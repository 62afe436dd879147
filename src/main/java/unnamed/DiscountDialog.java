/*
 * Shows two radio buttons in one group, so exactly one discount choice holds, with the price after
 * discount chosen by default. It turns that choice into the mode number the invoice takes.
 */
package unnamed;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks how the receipt discounts go onto the invoice lines: shown on each line (the price before the
 * discount and the discount), or in the price (the price after it, as the receipt sold it).
 */
public class DiscountDialog extends DialogView {

    private final JRadioButton shown = new JRadioButton("Rabat wykazany na pozycji");
    private final JRadioButton inPrice = new JRadioButton("Cena po rabacie", true);

    public DiscountDialog(InvoicePanel owner, ButtonFactory buttonFactory) {
        super(buttonFactory, "Rabaty na fakturze");
    }

    @Override
    void build(JPanel content) {
        // The group lets only one of the two buttons be selected at a time, so the mode read below
        // has one answer.
        ButtonGroup group = new ButtonGroup();
        group.add(shown);
        group.add(inPrice);
        JPanel choice = new JPanel(new GridLayout(0, 1, 4, 4));
        choice.add(shown);
        choice.add(inPrice);
        content.add(choice);
    }

    /** The discount mode given to Invoice.setDiscount for every line: 0 shown, 2 in the price. */
    public int getDiscountMode() {
        // Any state other than shown gives 2, the default included.
        return shown.isSelected() ? 0 : 2;
    }
}
