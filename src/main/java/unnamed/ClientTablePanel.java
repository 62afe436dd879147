package unnamed;

import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the table of CRM clients. Joined with the CRM job; until then it cannot be made.
 */
public class ClientTablePanel extends CardPanel {

    public ClientTablePanel(ClientTableModel model, MainAppFrame frame, PanelColors background,
            TableOptions options, Object layout, PanelColors selectionBackground,
            PanelColors selectionText, Object tableSettings) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
