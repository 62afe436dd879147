package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;

/**
 * The settings of the user interface from the settings file: [Display] TwoLineButtons. The
 * fiscal, document-list and card-payment settings belong to later issues and throw
 * UnsupportedOperationException("not joined yet").
 */
class UiSettings implements AppConfig.UiConfig {

    private final AppConfig2 settings;

    UiSettings(AppConfig2 settings) {
        this.settings = settings;
    }

    @Override
    public boolean useTwoLineButtons() {
        return settings.getBoolean("Display", "TwoLineButtons", false);
    }

    @Override
    public FiscalSettings getFiscalSettings() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public ProcessSettings getProcessSettings() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public ContentView createCardPaymentPanel(MainAppFrame frame, ICardPaymentEditor editor) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public boolean isIconOnTop() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public String getDefaultFormat() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public String getDefaultLayout() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public AppConfig.Style getButtonSettings() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
