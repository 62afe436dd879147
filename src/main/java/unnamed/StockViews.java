package unnamed;

import pl.com.galnolix.pcpos7.application.main.ViewDefaults;

/**
 * Makes the stock view.
 */
public final class StockViews {

    private StockViews() {
    }

    public static ContentView createView(MainAppFrame frame, ViewDefaults style, ViewDefaults headerStyle,
            ViewDefaults footerStyle) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
