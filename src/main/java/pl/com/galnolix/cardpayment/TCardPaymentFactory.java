/*
 * Builds a TCardPaymentEditor from the caller's request and logs the start of the operation. When
 * the caller supplies no shop header, it fills one in from settings. Callers outside the package
 * get editors only through here, because the editor class is package-private.
 */
package pl.com.galnolix.cardpayment;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.AppLogger;
import unnamed.CashbackAmount;
import unnamed.SettingsException;

/**
 * Creates the editors of card operations: the request that a card payment panel runs on the
 * service named, and in which the result is read afterwards.
 */
public final class TCardPaymentFactory {

    private TCardPaymentFactory() {
    }

    /**
     * @param shopInfo the shop's name and address for the slip; null takes them from the shop's
     *        settings (Konfig section Sklep)
     * @param serviceName the registered card service to run on (PaymentForm.CardPaymentService)
     * @param receiptNumber the receipt paid, for the card log (may be null outside a receipt)
     * @param display the card log, where each operation and its outcome is written
     * @param printer the slip printer of services without one of their own
     * @param services the registered card services
     */
    public static ICardPaymentEditor createCardPaymentEditor(
            ICardPaymentEditor.CP_Direction direction, boolean manualSale, CashbackAmount amount,
            CashbackAmount cashback, int posNumber, int transactionNumber, int cashierNumber,
            String cashierName, String shopInfo, String serviceName, String receiptNumber,
            AppLogger display, ICardPaymentPrinter printer, MainApplication.CardPayments services) {
        // A null shopInfo triggers the settings read, while an empty string is kept as is.
        // cashierName and receiptNumber go only into the start log line and are not passed to the
        // editor.
        TCardPaymentEditor editor = new TCardPaymentEditor(direction, manualSale, amount, cashback, posNumber,
                transactionNumber, cashierNumber, shopInfo != null ? shopInfo : readShopInfo(), serviceName,
                display, printer, services);
        // Start line, e.g. "name: CPD_Refund <amount>, kasjer <cashier>", with ", paragon
        // <number>" added only when receiptNumber is not null; setSessionFinished later writes the
        // matching end line.
        display.log(Level.INFO, serviceName + ": " + direction + " " + amount.format("0.00") + ", kasjer "
                + cashierName + (receiptNumber != null ? ", paragon " + receiptNumber : ""));
        return editor;
    }

    private static String readShopInfo() {
        try {
            String name = MainApplication.getSettingsStore().getValue("Sklep", "Nazwa");
            String street = MainApplication.getSettingsStore().getValue("Sklep", "Ulica");
            String city = MainApplication.getSettingsStore().getValue("Sklep", "Miejscowosc");
            // Missing values become empty strings before they are joined with single spaces, and
            // trim strips only the ends. Name A, street null and city B give "A  B" with two inner
            // spaces; all three null give an empty string.
            return String.join(" ", name == null ? "" : name, street == null ? "" : street, city == null ? "" : city)
                    .trim();
        } catch (SettingsException e) {
            MainApplication.getLogger().log(Level.INFO, e.getMessage());
            return "";
        }
    }

    /** The steps of a card operation, as the payment monitor logs them. */
    public enum TMonCardPaymentOperationTypes {
        ExecutePayment, IsAcceptance
    }
}
