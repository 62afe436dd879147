package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the edit form of an RTV warranty. Joined with the CRM job; until then it cannot
 * be made.
 */
public class WarrantyPanel extends CardPanel {

    public WarrantyPanel(WarrantyModel model, MainAppFrame frame, PanelColors background,
            Object theme, Font panelFont, PanelColors selectionBackground,
            PanelColors selectionText, Colors fieldBackground, PanelColors headerBackground,
            Colors text, PanelColors headerText, Font editFont, Font buttonFont) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
