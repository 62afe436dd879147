/*
 * Form panel titled "Gwarancja" for editing a WarrantyRecord through a WarrantyModel.
 */
package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the edit form of an RTV warranty.
 */
public class WarrantyPanel extends FormPanel<WarrantyRecord> {

    /** The theme and the font of keys are not needed here: the form has no keys. */
    public WarrantyPanel(WarrantyModel model, MainAppFrame frame, PanelColors background,
            Object theme, Font panelFont, PanelColors selectionBackground,
            PanelColors selectionText, Colors fieldBackground, PanelColors headerBackground,
            Colors text, PanelColors headerText, Font editFont, Font buttonFont) {
        // The frame, the theme and the button font are accepted but not passed on; the other
        // arguments keep the parent's order.
        super("Gwarancja", model, background, panelFont, selectionBackground, selectionText, fieldBackground,
                headerBackground, text, headerText, editFont);
    }
}
