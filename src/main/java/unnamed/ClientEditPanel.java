package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the edit form of a CRM client. Joined with the CRM job; until then it cannot be
 * made.
 */
public class ClientEditPanel extends CardPanel {

    public ClientEditPanel(ClientRecordModel model, MainAppFrame frame, PanelColors background,
            Object theme, Font panelFont, PanelColors selectionBackground,
            PanelColors selectionText, Colors fieldBackground, PanelColors headerBackground,
            Colors text, PanelColors headerText, Font editFont, Font buttonFont) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
