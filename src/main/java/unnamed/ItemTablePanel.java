package unnamed;

import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with a table of products for the RTV sale, laid out from a layout file. Joined with
 * the CRM job; until then it cannot be made.
 */
public class ItemTablePanel extends CardPanel {

    public ItemTablePanel(ItemTableModel model, MainAppFrame frame, PanelColors background,
            Object layout, ItemTableOptions options, PanelColors selectionBackground,
            PanelColors selectionText, boolean editable, String layoutFile,
            Object cardPanelContext) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
