package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with a client contract. Joined with the CRM job; until then it cannot be made.
 */
public class ContractPanel extends CardPanel {

    public ContractPanel(ContractModel model, MainAppFrame frame, PanelColors background,
            Object theme, Font panelFont, PanelColors selectionBackground,
            PanelColors selectionText) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
