package unnamed;

import java.awt.Font;

/**
 * The PC-Market premium documents view.
 */
public class PremiumView implements ContentView {

    public PremiumView(MainAppFrame frame, Font font, DocumentRepository documents) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
