package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication.KeypadMode;

/**
 * The description (note) of a gastronomy receipt.
 */
public class ReceiptDescriptionDialog implements ContentView {

    public ReceiptDescriptionDialog(MainAppFrame frame, DialogFlags flags, AppConfig.Style style,
            Receipt.Description description, InputSettings inputSettings, KeypadMode keypadMode,
            AppConfig.Style keyboardStyle) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setText(String text) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isConfirmed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getText() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
