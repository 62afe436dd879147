package unnamed;

import javax.swing.JPanel;

/**
 * One panel of a card panel screen (CRM, RTV sale): a client table, an edit form, a contract, a
 * receipt.
 */
public abstract class CardPanel extends JPanel {
}
