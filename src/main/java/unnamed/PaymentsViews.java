package unnamed;

import pl.com.galnolix.pcpos7.application.main.ViewDefaults;

/**
 * Makes the payments view.
 */
public final class PaymentsViews {

    private PaymentsViews() {
    }

    public static ContentView createView(MainAppFrame frame, ViewDefaults style, ViewDefaults headerStyle) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
