/*
 * Holds the settings a card terminal connection needs and creates its transactions. The
 * constructor keeps the objects it is given and reads the EL2_* keys once from the owning settings
 * section, so a later change to those settings only takes effect in a new instance.
 * createTransaction hands this service to each transaction it builds. The remaining overrides
 * return fixed answers and keep no state.
 */
package unnamed;

import java.net.ServerSocket;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * Card payment service configured from the EL2_* settings.
 */
class ElavonCardPaymentService implements ICardPaymentService {

    final ServerSocket serverSocket;
    final ICardPaymentPrintContainer printContainer;
    final ICardPaymentPrinter printer;
    ICardPaymentPrinter.PRINT_MODE printMode;
    final SettingsSection owner;
    final AppLogger el2Config;
    final AppLogger fallbackConfig;
    final String hostName;
    final String ipAddress;
    final int timeoutMillis;
    final String merchantKey;
    final boolean debugMode;
    final boolean sslConnection;

    ElavonCardPaymentService(SettingsSection owner, ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer, AppLogger parentConfig, AppLogger fallbackConfig, String hostName, ServerSocket serverSocket, String merchantKey, boolean isDebugMode) {
        this.owner = owner;
        this.printer = printer;
        this.printContainer = printContainer;
        // Builds a separate config named EL2 from the parent one, while fallbackConfig is kept
        // exactly as passed.
        this.el2Config = ConfigFactory.create("EL2", parentConfig);

        this.fallbackConfig = fallbackConfig;
        this.hostName = hostName;
        this.serverSocket = serverSocket;
        this.merchantKey = merchantKey;
        this.debugMode = isDebugMode;

        ipAddress = owner.getString("EL2_IP", "192.168.0.100");
        // The setting is in seconds and is stored in milliseconds, so the default 10 becomes
        // 10000; no range check is made.
        timeoutMillis = owner.getInt("EL2_TimeoutSec", 10) * 1000;
        sslConnection = owner.getBoolean("EL2_SSLConnection", false);
        // EL2_PrintMode wins when it is set; otherwise the default follows EL2_PrintReceipt, with
        // true giving ORIGINAL_AND_COPY and false giving NONE. A stored name that is not a
        // PRINT_MODE constant makes valueOf throw, and the catch then falls back to
        // ORIGINAL_AND_COPY even when receipts were turned off.
        try {
            printMode = ICardPaymentPrinter.PRINT_MODE.valueOf(owner.getString("EL2_PrintMode", (owner.getBoolean("EL2_PrintReceipt", true)) ? ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY.toString() : ICardPaymentPrinter.PRINT_MODE.NONE.toString()));
        } catch (Exception e) {
            printMode = ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY;
        }
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener pparentWindowHandle) {
        return new CardPaymentTransaction(pparentWindowHandle, this);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public String getDescription() {
        return "Terminal Elavon Ingenico iPPXXX / iCTXXX";
    }

    @Override
    public String getName() {
        return "Elavon2";
    }

    @Override
    public boolean isDailyReportAvailable() {
        return true;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }
}
