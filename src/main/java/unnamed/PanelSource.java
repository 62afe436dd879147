package unnamed;

import javax.swing.JComponent;

/**
 * The fuel dispenser panel of the receipt window, with the fuel prices of the dispensers.
 */
public interface PanelSource {

    /** The panel to show beside the receipts. */
    JComponent getComponent();

    /** The current price of each dispenser product. */
    DispenserPrice[] getPrices();

    /** Sends the prices to the dispensers; with writeToHead also to the price displays. */
    void programPrices(DispenserPrice[] prices, boolean writeToHead);
}
