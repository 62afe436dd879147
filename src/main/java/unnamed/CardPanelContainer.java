package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * The view of a card panel screen: its panels under one title. Joined with the CRM job; until then
 * it cannot be made.
 */
public class CardPanelContainer implements ContentView {

    public CardPanelContainer(CardPanel[] panels, MainAppFrame frame, PanelColors background,
            PanelColors headerText, Colors text, String title, Font tabFont, Font buttonFont,
            Object theme) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
