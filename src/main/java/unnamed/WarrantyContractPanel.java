/*
 * Contract panel titled "Umowa gwarancyjna" that reuses the client contract panel, printing
 * included, for a warranty model.
 */
package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with a warranty contract, printed as a client contract is.
 */
public class WarrantyContractPanel extends ContractPanel {

    /** The theme is not needed here. */
    public WarrantyContractPanel(WarrantyContractModel model, MainAppFrame frame,
            PanelColors background, Object theme, Font panelFont,
            PanelColors selectionBackground, PanelColors selectionText) {
        // The theme argument is dropped; the rest pass through in the parent's order.
        super("Umowa gwarancyjna", model, frame, background, panelFont, selectionBackground, selectionText);
    }
}
