/*
 * Connects the point-of-sale application to a self-checkout lane client. The constructor reads
 * terminal settings, and start2 creates the PosNcrClient through which every dialog, prompt and
 * message passes. The lane's requests arrive as calls to requestTransaction, addItem, the item
 * edit and void methods, tender, signOn and signOff. All of them share receiptSession, which
 * requestTransaction opens, addScannedItem and the item edits change, and closeReceipt,
 * voidTransaction, signOff or shutdown close. Several entry points first call
 * ensureCashierLoggedIn, which replays the last stored credentials when no shift is available.
 * Failures are mostly logged and returned to the lane as messages or result flags rather than
 * thrown.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEShouldBreakListener;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.pcpos7.application.main.ProgramState;
import pl.com.galnolix.pcpos7.application.main.PosContext;
import pl.com.galnolix.pcpos7.application.main.CardFlags;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosUserInterface;
import pl.com.galnolix.pcpos7.application.main.ReportRequest;

/**
 * The constructor registers this instance with the UI registry, and only dispose unregisters it.
 */
public final class NcrCardPaymentUi implements PosModule, TransactionEngine, PosUserInterface {
    /**
     * Supplies every setting read in the constructor. It also stores the last cashier's encoded
     * credentials, which signOn writes and ensureCashierLoggedIn reads back.
     */
    private final TerminalContext terminal;
    final AppLogger logger;
    /**
     * Stays null until start2 runs. Only showException and showErrorMessage check for null, so
     * every other method that touches the client needs start2 to have run first.
     */
    private PosNcrClient client = null;
    /**
     * The one receipt state shared by all lane calls. Its isActive flag decides whether
     * requestTransaction begins a new receipt. It is closed after a finished, voided or failed
     * receipt, and on signOff and shutdown.
     */
    final ReceiptSession receiptSession;
    /**
     * Built in start2 from i18nDir. Each lookup takes the customer language, a key and a UiTexts
     * text as its third argument.
     */
    private MessageBundle messages;
    /**
     * Created and started in start2. While it reports nontrade mode as active, requestTransaction
     * asks for a customer card before every new receipt.
     */
    private NontradeHandler nontradeHandler;
    /**
     * Passed to PickUpListGenerator.isDue to decide whether a non-forced pick-up list run should
     * start.
     */
    GregorianCalendar calendar = new GregorianCalendar();
    private String serverAddress;
    private int heartBeatTimeout;
    private int scaleWeightDivider;
    private String laneName;
    private String couponMask;
    String pickUpListMask;
    String pickUpListXmlDir;
    String pickUpListPicturesDir;
    String pickUpListLang;
    private boolean pickUpListEnabled;
    private String cashierLanguage;
    /**
     * The barcode of the product that the PreTenderState prompt adds. When this is empty, that
     * prompt never appears.
     */
    private String packageBarcode;
    private boolean hideHelp;
    private String i18nDir;
    private String nontradeDir;
    private boolean nontradeMode;
    private String soundLoyaltyCard;
    /**
     * UPCs that addScannedItem treats as returns, compared by exact string equality.
     */
    private String[] returnCodes;

    public NcrCardPaymentUi(TerminalContext terminal) {
        this.logger = ConfigFactory.create("NCR", MainApplication.getLogger());
        this.terminal = terminal;
        this.receiptSession = new ReceiptSession();
        this.serverAddress = this.terminal.getString("IPServerAddress", "127.0.0.1");
        // The configured value is multiplied by 1000, so a setting of 30 becomes 30000 and the
        // default 0 stays 0.
        this.heartBeatTimeout = this.terminal.getInt("HeartBeatTimeout", 0) * 1000;
        this.laneName = this.terminal.getString("LaneName", "LN101");
        this.scaleWeightDivider = this.terminal.getInt("ScaleWeightDivider", 1000);
        this.couponMask = this.terminal.getString("CouponMask", "");
        this.pickUpListEnabled = this.terminal.getBoolean("PickUpList", true);
        this.pickUpListMask = this.terminal.getString("PickUpListMask", "");
        this.pickUpListXmlDir = this.terminal.getString("PickUpListXmlDir", "C:\\scot\\config\\");
        this.pickUpListPicturesDir = this.terminal.getString("PickUpListPicturesDir", "C:\\scot\\image\\PickList\\");
        this.pickUpListLang = this.terminal.getString("PickUpListLang", "0415;UK;0407;040C;0410");
        this.packageBarcode = this.terminal.getString("PackageBarcode", "");
        this.cashierLanguage = this.terminal.getString("CashierLanguage", "0415");
        this.hideHelp = this.terminal.getBoolean("HideHelp", false);
        this.i18nDir = this.terminal.getString("i18nDir", "C:\\scot\\config\\");
        this.nontradeDir = this.terminal.getString("NontradeDir", "C:\\scot\\config\\");
        this.nontradeMode = this.terminal.getBoolean("NontradeMode", false);
        // ReturnCodesList is split on semicolons, so "A;B" gives the two codes "A" and "B".
        this.returnCodes = ByteUtils.split(this.terminal.getString("ReturnCodesList", ""), ";");
        this.soundLoyaltyCard = terminal.getString("SoundLoyaltyCard", "");
        MainApplication.getUiRegistry().register(this);
        // Forces a pick-up list generation at construction regardless of
        // PickUpListGenerator.isDue. startPickUpList runs it on its own thread, so the constructor
        // does not wait for it.
        this.startPickUpList(true);
    }

    /**
     * Both showWindow overloads ignore all their arguments. They return a ProgressWindow whose
     * view only writes to the logger.
     */
    @Override
    public ProgressWindow showWindow(String cashierId, int cashierLevel, boolean sale, boolean returns, boolean tenders, boolean customerCard) {
        return new ProgressWindow(new LoggingProgressView(this.logger), 0, true, 0);
    }

    @Override
    public ProgressWindow showWindow(String cashierId, int cashierLevel, boolean sale, boolean returns, boolean tenders, boolean customerCard, ActionButton button) {
        return new ProgressWindow(new LoggingProgressView(this.logger), 0, true, 0);
    }

    /**
     * Shown on the lane as a menu with a single OK option.
     */
    @Override
    public void showMessage(String title, String message) {
        String options = "OK";
        String[] optionsArray = new String[]{options};
        this.client.showMenu(title, message, false, optionsArray, null);
    }

    /**
     * The button label and defaultYes are not passed on. The answer is whatever showConfirmation
     * returns.
     */
    @Override
    public boolean showQuestion(String button, String title, String message, boolean defaultYes) {
        return this.client.showConfirmation(title, message, false, true, (IVEShouldBreakListener) null);
    }

    @Override
    public void showOkMessage(String warningTitle, String warning) {
        String okOption = "OK";
        String[] options = new String[]{okOption};
        this.client.showMenu(warningTitle, warning, false, options, null);
    }

    /**
     * Before start2 has created the client, the error goes to the log at SEVERE instead of the
     * screen. The exception text appears only in that log line; the menu shows block and method.
     */
    @Override
    public void showException(String block, String method, Exception e) {
        if (this.client != null) {
            String options = "OK";
            String[] optionsArray = new String[]{options};
            this.client.showMenu(block, method, false, optionsArray, null);
        } else {
            this.logger.log(Level.SEVERE, "Wystapił błąd przed zainicjowaniem interfejsu: " + block + " " + method + " " + e.toString());
        }

    }

    /**
     * All three askYesNo variants turn a true from showConfirmation into YES and anything else
     * into NO. Keyboard layouts, icons and tooltips are ignored.
     */
    @Override
    public DialogResult askYesNo(String title, String message) {
        return this.askYesNoWithKeyboard(title, message, (Keyboard) null);
    }

    @Override
    public DialogResult askYesNoWithKeyboard(String title, String message, Keyboard layout) {
        return this.client.showConfirmation(title, message, false, true, (IVEShouldBreakListener) null) ? DialogResult.YES : DialogResult.NO;
    }

    @Override
    public DialogResult askYesNo(String title, String message, DialogIcon mnemonic, String tooltip, String imageMode, DialogIcon iconFactory) {
        return this.client.showConfirmation(title, message, false, true, (IVEShouldBreakListener) null) ? DialogResult.YES : DialogResult.NO;
    }

    /**
     * Like showException, this falls back to the log while the client is still null.
     */
    @Override
    public void showErrorMessage(String title, String message) {
        if (this.client != null) {
            String options = "OK";
            String[] optionsArray = new String[]{options};
            this.client.showMenu(title, message, false, optionsArray, null);
        } else {
            this.logger.log(Level.SEVERE, "Wystapił błąd przed zainicjowaniem interfejsu: " + title + " " + message);
        }

    }

    /**
     * The list itself is not displayed. Only the title and text are shown, with an OK option.
     */
    @Override
    public void showChoiceList(String warningTitle, String warning, List<String> list) {
        String options = "OK";
        String[] optionsArray = new String[]{options};
        this.client.showMenu(warningTitle, warning, false, optionsArray, null);
    }

    /**
     * Panels, forms, coded messages and the session, payment and item events below have no effect
     * in this class.
     */
    @Override
    public void showPanel(String title, JPanel panel) {
    }

    @Override
    public void showForm(DialogIcon key, Keyboard layout, String shift, String alt, String control, String meta) {
    }

    @Override
    public void onMessage(String code) {
    }

    /**
     * Reports a zero-by-zero display to callers.
     */
    @Override
    public Dimension getDisplaySize() {
        return new Dimension(0, 0);
    }

    @Override
    public void onSessionEvent(SessionEvent statusEvent) {
    }

    @Override
    public void onPaymentEvent(PaymentEvent replyEvent) {
    }

    @Override
    public void onItemEvent(ItemEvent dataEvent) {
    }

    @Override
    public void onItemRemoved(ItemEvent dataEvent) {
    }

    @Override
    public void onError(ErrorEvent errorEvent, Exception cause) {
    }

    @Override
    public void onException(Exception cause) {
    }

    /**
     * Asks for confirmation, refuses when the printer has no sales, prints the report, optionally
     * asks whether the print succeeded, then finishes the report. The texts use the cashier
     * language.
     */
    @Override
    public void runFiscalReport(boolean daily, boolean total) {
        try {
            DialogResult result;
            result = DialogResult.YES;
            FiscalReport fiscalReport = new FiscalReport(MainApplication.getFiscalPrinter());
            result = this.askYesNo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Pytanie"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Czy_na_pewno_chcesz_wykonac_raport_dobowy_fiskalny?"));
            if (result == DialogResult.YES) {
                // Stops before printing when hasSales is false, so the report never prints over
                // zero sales counters.
                if (!fiscalReport.hasSales()) {
                    this.showMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Liczniki_sprzedazy_na_drukarce_sa_zerowe._Nie_mozna_wykonac_raportu_dobowego"));
                    return;
                }

                fiscalReport.print();
                // When confirmation is needed, a NO answer only shows a message. finish() below
                // still runs on either answer.
                if (fiscalReport.needsConfirmation()) {
                    result = DialogResult.YES;
                    result = this.askYesNo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_dobowy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Czy_raport_dobowy_zostal_poprawnie_wydrukowany?"));
                    if (result == DialogResult.NO) {
                        this.showMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Liczniki_sprzedazy_po_raporcie_nie_sa_zerowe._Nie_mozna_wykonac_raportu_dobowego"));
                    }
                }

                fiscalReport.finish();
            }
        } catch (FiscalReportException e) {
            this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

    /**
     * Replays the login if needed, then prints the open shift's ReportRequest title and lines as
     * plain text on the fiscal printer. If the shift is closed, an error is shown instead.
     */
    public void printCashStatusReport() {
        this.ensureCashierLoggedIn();

        try {
            CashierContext.CashierShift shift = MainApplication.getCashierContext().getShift();
            if (!shift.isOpen()) {
                this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Brak_danych_o_zalogowanym_kasjerze"));
            } else {
                ReportRequest getStockService = new ReportRequest(shift);
                MainApplication.getFiscalPrinter().printText(getStockService.title, getStockService.lines);
            }
        } catch (Exception e) {
            this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

    public void printCollectedReceipts() {
        try {
            // Every collected card receipt is printed in one call. A printer failure shows a fixed
            // error text rather than the exception's own message.
            MainApplication.getCardReceipts().printAllCollectedReceipts(true, null);
        } catch (ECardPaymentPrinterException e) {
            this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_wydruku_raportu_pokwitowan"));
        }

    }

    /**
     * Walks the registered card payment services in order and runs a day report only on the first
     * service that offers one. The break after it ends the loop, so later services are skipped. If
     * no service offers a day report, the method returns without printing anything.
     */
    public void printCardDailyReport() {
        try {
            ICardPaymentServiceInfo[] registeredServices = MainApplication.getCardPayments().getRegisteredServices();
            int length = registeredServices.length;
            int index = 0;

            while (true) {
                if (index >= length) {
                    return;
                }

                ICardPaymentServiceInfo info = registeredServices[index];
                if (info.isDailyReportAvailable()) {
                    ICardPaymentService cps = MainApplication.getCardPayments().getServiceByName(info.getName());
                    // Day report editors use zero amounts, receipt number 0, cashier 0 and an
                    // empty cashier name. The service is picked by info.getName().
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(CP_Direction.CPD_DayReport, true, Amount.ZERO, Amount.ZERO, MainApplication.getPosNumber(), 0, 0, "", null, info.getName(), null, MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());
                    // The listener gets the same direction as the editor, so the lane shows
                    // prompts that fit a day report.
                    ICardPaymentTransaction cpt = cps.createTransaction(new CardPaymentListener(this.client, cps.isFeatureWaitForCardSwipe(), this.terminal, CP_Direction.CPD_DayReport));
                    cpt.executePayment(editor);
                    // A report that is not accepted is turned into an exception, so the shared
                    // catch below shows it as a print error.
                    if (!editor.isAcceptance()) {
                        throw new Exception(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_wydruku_raportu_zmianowego_serwisu_platnosci"));
                    }
                    break;
                }

                ++index;
            }
        } catch (Exception e) {
            this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

    /**
     * Follows the same first-available-service pattern as printCardDailyReport, using the
     * last-transaction flag and direction.
     */
    public void printCardLastTransactionReport() {
        try {
            ICardPaymentServiceInfo[] registeredServices = MainApplication.getCardPayments().getRegisteredServices();
            int length = registeredServices.length;
            int index = 0;

            while (true) {
                if (index >= length) {
                    return;
                }

                ICardPaymentServiceInfo info = registeredServices[index];
                if (info.isLastTransactionAvailable()) {
                    ICardPaymentService cps = MainApplication.getCardPayments().getServiceByName(info.getName());
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(CP_Direction.CPD_LastTransaction, true, Amount.ZERO, Amount.ZERO, MainApplication.getPosNumber(), 0, 0, "", null, info.getName(), null, MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());
                    ICardPaymentTransaction cpt = cps.createTransaction(new CardPaymentListener(this.client, cps.isFeatureWaitForCardSwipe(), this.terminal, CP_Direction.CPD_LastTransaction));
                    cpt.executePayment(editor);
                    if (!editor.isAcceptance()) {
                        throw new Exception(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_wydruku_raportu_ostatniej_transakcji"));
                    }
                    break;
                }

                ++index;
            }
        } catch (Exception e) {
            this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

    @Override
    public StateHandler getStateHandler() {
        return null;
    }

    @Override
    public void onQuantity(Integer counter, boolean reset) {
    }

    /**
     * Maps a scan to a card level string. No ScanResult gives "0". CUSTOMER_CARD_ONE gives "1",
     * even when TWO is also set. CUSTOMER_CARD_TWO alone gives "2". Any other match gives "0".
     */
    @Override
    public String validateUserId(String sourceEntity, String entryType) {
        ScanResult result = ScanResult.find(sourceEntity, entryType);
        if (result == null) {
            return "0";
        } else if (result.hasFlag(CardFlags.CUSTOMER_CARD_ONE)) {
            return "1";
        } else {
            return result.hasFlag(CardFlags.CUSTOMER_CARD_TWO) ? "2" : "0";
        }
    }

    @Override
    public String signOn(String username, String password) {
        // The login runs on the context that getContext returns, and getContext creates a
        // PosLoginState for this instance on every call.
        PosLoginState posLoginState = (PosLoginState) this.getContext();
        posLoginState.login(username, password);

        try {
            StartingStateListener listener = new StartingStateListener();
            // After login the program moves to LDC_ProgramStarting. A failure here, or while
            // storing the credentials, returns the generic Blad_logowania text in the cashier
            // language.
            MainApplication.getStateManager().setState(ProgramState.LDC_ProgramStarting, listener);

            try {
                // The credentials are stored encoded with CredentialCodec so that
                // ensureCashierLoggedIn can decode and replay them. A failure to store them is
                // logged at INFO and does not fail the sign-on.
                String userIdCrypted = CredentialCodec.encode(username);
                String pwdCrypted = CredentialCodec.encode(password);
                this.terminal.setValue("LastUserId", userIdCrypted);
                this.terminal.setValue("LastPassword", pwdCrypted);
            } catch (Exception e) {
                this.logger.log(Level.INFO, "Błąd zapisu danych ostatniego kasjera w pliku");
            }
        } catch (Exception e) {
            return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_logowania");
        }

        // A null error key means success and returns null. Otherwise the key is prefixed with
        // "TUiPosNCR." and looked up in the cashier language.
        String errorKey = ((PosLoginState) this.getContext()).getErrorKey();
        return errorKey == null ? null : UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR." + errorKey);
    }

    @Override
    public ExportContext createReceiptHandler() {
        return new VimExportContext();
    }

    @Override
    public PosContext getContext() {
        return PosLoginState.create(this);
    }

    @Override
    public String getVersion() {
        return MainApplication.getVersion();
    }

    @Override
    public void start2() {
        // Pauses through ByteUtils.sleep(2000) before the state manager is initialized and the
        // lane client is created.
        ByteUtils.sleep(2000);
        MainApplication.getStateManager().initialize();
        // The client, messages and nontradeHandler are all created here. Until this method runs
        // they are null.
        this.client = new PosNcrClient(this.logger, this, this.serverAddress, this.heartBeatTimeout, this.laneName, this.scaleWeightDivider, this.cashierLanguage, this.hideHelp);
        this.messages = new MessageBundle(this.i18nDir);
        this.nontradeHandler = new NontradeHandler(this.logger, this.nontradeDir, this.nontradeMode);
        this.nontradeHandler.start();
    }

    @Override
    public void dispose() {
        MainApplication.getUiRegistry().unregister(this);
    }

    /**
     * Closes the receipt session first and logs any error from it, then runs a StateTask. Returns
     * null on success and the RuntimeException's text otherwise.
     */
    @Override
    public String signOff() {
        try {
            this.receiptSession.close();
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
        }

        try {
            MainApplication.getStateManager().runTask(new StateTask(), true);
            return null;
        } catch (RuntimeException e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
            return e.toString();
        }
    }

    /**
     * Performs the same cleanup as signOff, but errors are only logged. It then shuts the
     * application down and exits the JVM with status 0, so no caller code runs after this call.
     */
    @Override
    public void shutdown() {
        try {
            this.receiptSession.close();
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
        }

        try {
            MainApplication.getStateManager().runTask(new StateTask(), true);
        } catch (RuntimeException e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
        }

        MainApplication.shutdown();
        System.exit(0);
    }

    @Override
    public List<ItemResult> requestTransaction(Message message) {
        this.ensureCashierLoggedIn();
        ArrayList results = new ArrayList();
        // An already active receipt yields an empty list. Repeated calls from addItem therefore
        // never begin a second receipt.
        if (!this.receiptSession.isActive()) {
            try {
                this.receiptSession.begin();
                // In nontrade mode every new receipt needs a customer card. scanCustomerCard has
                // already stored the number and marked it pending when it returns.
                if (this.nontradeHandler.isNontradeActive()) {
                    try {
                        String cardNumber = this.scanCustomerCard();
                        this.receiptSession.setNontradeCard(true);
                        this.receiptSession.setCardNumber(cardNumber);
                    } catch (Exception e) {
                        this.logger.log(Level.SEVERE, e.toString());

                        // Closing the session that was just begun makes the next request start a
                        // fresh receipt. A close failure is logged with the original error's text.
                        try {
                            this.receiptSession.close();
                        } catch (Exception closeError) {
                            this.logger.log(Level.SEVERE, "Błąd podczas anulowania paragonu " + e.toString());
                        }

                        // The failure is shown to the customer in the customer language, with the
                        // text from messages looked up under NIEPRAWIDLOWA_KARTA_KLIENTA.
                        String title = UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TPosNCRCardPaymentVisualEditor.Informacja");
                        String message2 = this.messages.lookup(this.client.getCustomerLanguage(), "NIEPRAWIDLOWA_KARTA_KLIENTA", UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nieprawidlowa_karta_klienta"));
                        this.client.showMessage(title, message2, true, true, (String) null);
                        ItemResult itemResult = new ItemResult();
                        itemResult.setTransactionVoided(true);
                        itemResult.setMessage(e.getLocalizedMessage());
                        results.add(itemResult);
                        return results;
                    }
                }

                // Returned only when a receipt was newly begun, telling the lane that a
                // transaction started.
                ItemResult itemResult = new ItemResult();
                itemResult.setTransactionStarted(true);
                results.add(itemResult);
                return results;
            } catch (Exception e) {
                this.logger.log(Level.SEVERE, e.toString());

                try {
                    this.receiptSession.close();
                } catch (Exception closeError) {
                    this.logger.log(Level.SEVERE, "Błąd podczas anulowania paragonu " + e.toString());
                }

                this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_aplikacji_POS"), this.describeError(e));
                ItemResult itemResult = new ItemResult();
                itemResult.setTransactionVoided(true);
                itemResult.setMessage(e.getLocalizedMessage());
                results.add(itemResult);
                return results;
            }
        } else {
            return results;
        }
    }

    @Override
    public List<ItemResult> addItem(Message message) {
        this.ensureCashierLoggedIn();
        ArrayList results = new ArrayList();
        ArrayList errorResults = new ArrayList();
        String symbology = message.getValue("ScanCodeType");
        // The results from requestTransaction, whether a start or a void, always come first in the
        // list.
        results.addAll(this.requestTransaction(message));
        // If beginning the receipt failed, the session is inactive and the voided result is all
        // that is returned.
        if (!this.receiptSession.isActive()) {
            return results;
        } else {
            // While the session holds a valid customer card, every add reports that card again as
            // a CustomerCard result ahead of the item.
            if (this.receiptSession.hasCustomerCard() && this.receiptSession.isCardValid()) {
                Object scannedItem = null;
                ItemResult itemResult2 = new ItemResult();
                itemResult2.setItemType(ItemType.CustomerCard);
                itemResult2.setAccountNumber(this.receiptSession.getCardNumber());
                results.add(itemResult2);
            }

            // A qrcode scan can carry several barcodes. The UPC value is split on
            // ByteUtils.DELIMITER, passed through ByteUtils.wrap with 13, and each non-empty piece
            // is added separately.
            if (symbology != null && symbology.equals("qrcode")) {
                for (String barcode : ByteUtils.wrap(ByteUtils.split(message.getValue("UPC"), ByteUtils.DELIMITER), 13)) {
                    if (barcode.length() > 0) {
                        ItemResult itemResult = this.addScannedItem(barcode, null, null, null);
                        // Plain successful items keep their scan order. Voided items and items
                        // that brought a linked package are appended after all of them.
                        if (!itemResult.isTransactionVoided() && itemResult.getLinkedItem() == null) {
                            results.add(itemResult);
                        } else {
                            errorResults.add(itemResult);
                        }
                    }
                }

                results.addAll(errorResults);
                return results;
            } else {
                // Any other scan adds one item, passing the lane's price, quantity and weight
                // strings unchanged to addScannedItem.
                ItemResult itemResult = this.addScannedItem(message.getValue("UPC"), message.getValue("Price"), message.getValue("Quantity"), message.getValue("Weight"));
                results.add(itemResult);
                return results;
            }
        }
    }

    /**
     * Looks up one code through the sale's ProductSearch and returns an ItemResult. The outcome is
     * one of: not found, a return item, a refused return, a sold product with an optional linked
     * package, or a customer card. Lookup failures and unexpected errors both come back as
     * notFound instead of being thrown; unexpected errors also show an error to the cashier.
     */
    private ItemResult addScannedItem(String upc, String price, String quantity, String weight) {
        ItemResult itemResult = new ItemResult();
        itemResult.setUpc(upc);

        try {
            // A missing UPC is reported as not found before any lookup runs.
            if (upc == null) {
                itemResult.setNotFound(true);
                return itemResult;
            }

            boolean isReturn = false;
            String[] returnCodes = this.returnCodes;
            // Marks the code as a return when it equals any configured return code. The loop does
            // not stop at the first match, which does not change the result.
            for (String returnCode : returnCodes) {
                if (returnCode.equals(upc)) {
                    isReturn = true;
                }
            }

            ProductSearch itemService = this.receiptSession.sale.getProductSearch();
            ProductAddRequest request = new ProductAddRequest(price, quantity, weight, this.scaleWeightDivider, this.client, upc, isReturn);

            try {
                Object lookupContext = null;
                // Only PRODUCT_FOUND and CUSTOMER_CARD_FOUND continue. Any other result, and any
                // exception from find, ends in a notFound result.
                ProductSearchResult lookupResult = itemService.find(upc, request, SearchMode.NO, false);
                if (lookupResult == ProductSearchResult.PRODUCT_FOUND) {
                    itemResult.setItemType(ItemType.Product);
                } else {
                    if (lookupResult != ProductSearchResult.CUSTOMER_CARD_FOUND) {
                        throw new Exception();
                    }

                    itemResult.setItemType(ItemType.CustomerCard);
                }
            } catch (Exception e) {
                itemResult.setNotFound(true);
                return itemResult;
            }

            if (itemResult.getItemType() == ItemType.Product) {
                Product product = this.receiptSession.sale.getProductSearch().getProduct();
                // When the request flags a return, the result carries the product's description,
                // code and barcode, and the pending sale item is rolled back. Nothing is added to
                // the receipt in this case.
                if (request.isReturn) {
                    itemResult.setDescription(ProductAddRequest.descriptionOf(product));
                    itemResult.setCodeValue(ProductAddRequest.codeOf(product));
                    itemResult.setUpc(ProductAddRequest.barcodeOf(product, upc));
                    this.receiptSession.rollbackItem();
                    return itemResult;
                }

                // A return code on a receipt that is not negated is refused. The result is marked
                // inactive with a message, and the item is rolled back.
                if (isReturn && !this.receiptSession.isNegated()) {
                    itemResult.setInactive(true);
                    itemResult.setMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Wartosc_zwrotow_przekracza_wartosc_wydanych_opakowan"));
                    this.receiptSession.rollbackItem();
                    return itemResult;
                }

                // A positive sale value goes into packagePrice1, negated when the receipt is
                // negated; any other value goes into packagePrice2. For example, a value of 5.00
                // on a negated receipt gives packagePrice1 -5.00, and packagePrice2 stays zero.
                CashbackAmount packagePrice1 = Amount.ZERO;
                CashbackAmount packagePrice2 = Amount.ZERO;
                if (this.receiptSession.sale.getValue().isPositive()) {
                    packagePrice1 = this.receiptSession.sale.getValue();
                    if (this.receiptSession.isNegated()) {
                        packagePrice1 = packagePrice1.negate();
                    }
                } else {
                    packagePrice2 = this.receiptSession.sale.getValue();
                }

                // The unit is sent only while the session has no card.
                if (!this.receiptSession.hasCard()) {
                    itemResult.setUnit(ProductAddRequest.unitOf(product));
                }

                itemResult.setStock(ProductAddRequest.stockOf(product));
                itemResult.setPricing(ProductAddRequest.categoryOf(product), packagePrice1, packagePrice2, this.receiptSession.sale.getPrice(), this.receiptSession.sale.position());

                // A linked product becomes a second ItemResult at the next position. If loading it
                // fails, the failure is only logged and the main item is still committed.
                try {
                    ItemResult packageResult = new ItemResult();
                    DocumentId linkedId = product.getLinkedProductId();
                    if (!linkedId.isEmpty()) {
                        Product packageProduct = DocumentsV2.loadProduct(DocumentsV2.getInstance().getProducts().findById(linkedId));
                        packageResult.setItemType(ItemType.Product);
                        packageResult.setUpc(packageProduct.getCode());
                        packageResult.setPricing(ProductAddRequest.categoryOf(packageProduct), packagePrice1, packagePrice2, packageProduct.getPrice(), this.receiptSession.sale.position() + 1);
                        itemResult.setLinkedItem(packageResult);
                    }
                } catch (Exception e) {
                    this.logger.log(Level.SEVERE, "Błąd podczas odczytu powiązanego opakowania " + e.toString());
                }

                // The commit comes last, so an exception anywhere above leaves the sale item
                // uncommitted.
                this.receiptSession.sale.commit();
            } else if (itemResult.getItemType() == ItemType.CustomerCard) {
                // A scanned customer card is only stored as pending with its number here; no
                // receipt line is committed for it.
                this.receiptSession.setCardPending(true);
                this.receiptSession.setCardNumber(upc);
            }

            return itemResult;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.toString());
            this.showErrorMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_aplikacji_POS"), this.describeError(e));
            itemResult.setNotFound(true);
            return itemResult;
        }
    }

    /**
     * Removes the receipt line whose position equals the given number, skipping lines that cannot
     * be read. Returns null both when the line was removed and when no line matches. A non-numeric
     * position throws NumberFormatException to the caller.
     */
    @Override
    public String voidItem(String position) {
        ReceiptLines lines = this.receiptSession.lines;

        for (int i = 0; i < lines.getCount(); ++i) {
            ReceiptLine editabletem;
            try {
                editabletem = lines.getLine(i);
            } catch (SafeDocumentException e) {
                continue;
            }

            if (editabletem.position() == Integer.parseInt(position)) {
                try {
                    this.receiptSession.receipt.getLines().remove(i, true);
                    return null;
                } catch (SafeDocumentException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_anulowania_pozycji");
                }
            }
        }

        return null;
    }

    /**
     * Finds the line by position and sets its quantity. The string is divided by CENT_FACTOR with
     * scale 3, then committed. Parse and warning errors are logged and return an empty result;
     * only ItemException adds a message. If no line matches, an empty result is returned.
     */
    @Override
    public ItemResult changeItemQuantity(String position, String quantity) {
        ItemResult itemResult = new ItemResult();
        ReceiptLines lines = this.receiptSession.lines;

        for (int i = 0; i < lines.getCount(); ++i) {
            ReceiptLine editabletem;
            try {
                editabletem = lines.getLine(i);
            } catch (SafeDocumentException e) {
                continue;
            }

            if (editabletem.position() == Integer.parseInt(position)) {
                try {
                    if (this.receiptSession.mode() != ReceiptMode.PrzyjecieOpakowan && this.receiptSession.mode() != ReceiptMode.WydaniePrezentu) {
                        editabletem.setQuantity(Amount.of(quantity).divide(Amount.CENT_FACTOR, 3));
                    } else {
                        editabletem.setQuantity(Amount.of(quantity).divide(Amount.CENT_FACTOR, 3));
                    }

                    editabletem.commit();
                    return itemResult;
                } catch (NumberFormatException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return itemResult;
                } catch (WarningException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return itemResult;
                } catch (ItemException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    itemResult.setMessage(this.describeError(e));
                    return itemResult;
                }
            }
        }

        return itemResult;
    }

    /**
     * Works like changeItemQuantity, but the price is divided by CENT_FACTOR with scale 2.
     */
    @Override
    public ItemResult changeItemPrice(String position, String price) {
        ItemResult itemResult = new ItemResult();
        ReceiptLines lines = this.receiptSession.lines;

        for (int i = 0; i < lines.getCount(); ++i) {
            ReceiptLine editabletem;
            try {
                editabletem = lines.getLine(i);
            } catch (SafeDocumentException e) {
                continue;
            }

            if (editabletem.position() == Integer.parseInt(position)) {
                try {
                    if (false) {
                        throw (WarningException) null;
                    }
                    editabletem.setPrice(Amount.of(price).divide(Amount.CENT_FACTOR, 2));
                    editabletem.commit();
                    return itemResult;
                } catch (NumberFormatException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return itemResult;
                } catch (WarningException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return itemResult;
                } catch (ItemException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    itemResult.setMessage(this.describeError(e));
                    return itemResult;
                }
            }
        }

        return itemResult;
    }

    /**
     * getShift throws LoginRequiredException when no cashier is logged in, and only then are the
     * last stored credentials decoded and replayed through signOn. A failed replay is only logged
     * and the caller carries on, so later calls may still find no shift.
     */
    private void ensureCashierLoggedIn() {
        try {
            MainApplication.getCashierContext().getShift();
        } catch (LoginRequiredException e) {
            this.logger.log(Level.INFO, "Kasjer niezalogowany. Próba logowania.");

            try {
                String encUserId = this.terminal.getString("LastUserId", "");
                String encPassword = this.terminal.getString("LastPassword", "");
                String userIdDecrypted = CredentialCodec.decode(encUserId);
                String passwordDecrypted = CredentialCodec.decode(encPassword);
                // signOn does not call ensureCashierLoggedIn, so this replay cannot recurse.
                String loginResult = this.signOn(userIdDecrypted, passwordDecrypted);
                if (loginResult != null) {
                    throw new Exception(loginResult);
                }
            } catch (Exception loginError) {
                this.logger.log(Level.SEVERE, "Nieudana próba logowania: " + loginError.toString());
            }
        }

    }

    /**
     * Finishes the receipt with the suspend flag, then closes the session. A finish failure stops
     * the void with a message only when it is neither printer-caused nor a suspend; in every other
     * case the session is closed anyway. With no receipt nothing happens and null is returned.
     */
    @Override
    public String voidTransaction(boolean suspend) {
        if (this.receiptSession.receipt != null) {
            try {
                if (false) {
                    throw (SafeDocumentException) null;
                }
                this.receiptSession.receipt.finish(suspend, null);
            } catch (SafeDocumentException e) {
                if (!(e.getCause() instanceof PrinterException) && !suspend) {
                    this.logger.log(Level.SEVERE, e.getMessage(), e);
                    return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Anulowanie_paragonu_zakonczone_niepowodzeniem") + ": " + this.describeError(e);
                }
            }

            try {
                this.receiptSession.close();
            } catch (Exception e) {
                this.logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        return null;
    }

    @Override
    public int getTransactionId() {
        // Returns 0 while there is no receipt.
        return this.receiptSession.receipt != null ? this.receiptSession.receipt.getNumber() : 0;
    }

    @Override
    public PaymentState getTotals() {
        return this.receiptSession.state();
    }

    /**
     * Handles one tender request from the lane. Credit runs a card sale first and Tender21 picks a
     * voucher type; both then add a payment line, as do the other plain tender types. Tender22
     * applies a discount, Tender23 a coupon, Tender20 a customer card and Tender24 a NIP; these
     * four add no payment and report amount 0. Every path then tries to close the receipt. Any
     * exception becomes a result that is not accepted, with a message and the current totals.
     */
    @Override
    public TenderResult tender(TenderType tenderType, String amountStr) {
        TenderResult result = new TenderResult();
        Object document = null;
        Object receipt = null;
        DocumentSource transaction = this.receiptSession.receipt.getPayments();
        String ftc = null;
        String fp = null;
        PaymentState state = this.getTotals();
        CashbackAmount passed = Amount.ZERO;
        // Both the amount due and the requested amount are divided by CENT_FACTOR with scale 3, so
        // later comparisons and the change calculation use the same scale.
        CashbackAmount remaining = state.amount.divide(Amount.CENT_FACTOR, 3);
        CashbackAmount amount = Amount.of(amountStr).divide(Amount.CENT_FACTOR, 3);

        try {
            Currency tenders = this.receiptSession.getTenderList();
            // A declined or cancelled card sale throws here, so no payment line is added for it.
            if (tenderType == TenderType.Credit) {
                this.runCardSale(Amount.of(amountStr).divide(Amount.CENT_FACTOR, 3));
            } else if (tenderType == TenderType.Tender21) {
                String[] choice = this.chooseReceiptType(tenders);
                ftc = choice[0];
                fp = choice[1];
            } else if (tenderType == TenderType.Tender22) {
                this.applyDiscount();
                ReceiptStatus status = this.receiptSession.getStatus();
                if (status.isOk()) {
                }

                if (status.isFailed()) {
                    throw new Exception(status.getError());
                }
            } else if (tenderType == TenderType.Tender23) {
                // A coupon is accepted only while state().amount still equals state().limit.
                if (this.receiptSession.state().amount.compareTo(this.receiptSession.state().limit) != 0) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nie_mozna_dodac_kuponu_paragon_czesciowo_zaplacony"));
                }

                this.applyCoupon();
                ReceiptStatus status = this.receiptSession.getStatus();
                if (status.isOk()) {
                }

                if (status.isFailed()) {
                    throw new Exception(status.getError());
                }
            } else if (tenderType == TenderType.Tender20) {
                // The customer card path uses the same amount-equals-limit check as coupons.
                if (this.receiptSession.state().amount.compareTo(this.receiptSession.state().limit) != 0) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nie_mozna_dodac_kuponu_paragon_czesciowo_zaplacony"));
                }

                this.scanCustomerCard();
                ReceiptStatus status = this.receiptSession.getStatus();
                if (status.isOk()) {
                }

                if (status.isFailed()) {
                    throw new Exception(status.getError());
                }
            } else if (tenderType == TenderType.Tender24) {
                this.enterNip();
            }

            if (tenderType != TenderType.Tender22 && tenderType != TenderType.Tender23 && tenderType != TenderType.Tender20 && tenderType != TenderType.Tender24) {
                Payment line = this.receiptSession.addTender(tenders, tenderType, ftc, fp);
                if (tenderType == TenderType.Tender21) {
                    // The voucher amount replaces the requested amount. A null amount means the
                    // customer cancelled and is turned into a cancellation error.
                    amount = this.resolveVoucherPayment(line, ftc, fp);
                    if (amount == null) {
                        throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
                    }

                    // Caps an overpaying voucher at the amount due when its payment form does not
                    // allow change. For example, a 60 voucher against 50 due is taken as 50.
                    if (amount.compareTo(remaining) == 1 && !line.getForm().isChangeAllowed()) {
                        amount = remaining;
                    }

                    // Only manual vouchers, with code "Spoof" or an empty code, add the entered
                    // value to the line here. For a scanned voucher, addVoucher produced the
                    // amount and the line is not increased in this step.
                    if (ftc.equals("Spoof") || ftc.length() == 0) {
                        line.setAmount(line.getAmount().add(amount));
                    }
                } else {
                    line.setAmount(line.getAmount().add(amount));
                }

                // Change is the overpayment only. With 50 due and 60 tendered, 50 - 60 = -10 is
                // negated to 10. With 50 due and 40 tendered, the result 10 is positive and
                // becomes zero.
                CashbackAmount change = remaining.subtract(amount);
                if (change.signum() < 0) {
                    change = change.negate();
                } else if (change.signum() > 0) {
                    change = Amount.ZERO;
                }

                // Change is set on the tender list only when there is some.
                if (!change.isZero()) {
                    tenders.setChange(change);
                }

                // The line is confirmed before the tender list is applied and the payments are
                // recalculated, so the totals read below include this payment.
                line.confirm();
                tenders.apply();
                transaction.recalculate();
            }

            result.setTransactionId(this.getTransactionId());
            result.setTotals(this.getTotals());
            if (tenderType != TenderType.Tender22 && tenderType != TenderType.Tender23 && tenderType != TenderType.Tender20 && tenderType != TenderType.Tender24) {
                // The amount is reported back multiplied by CENT_FACTOR and formatted with no
                // decimals, which mirrors the division on input.
                result.setAmount(amount.multiply(Amount.CENT_FACTOR).format("0"));
            } else {
                result.setAmount("0");
            }

            try {
                // closeReceipt returns false while something is still left to pay, leaving the
                // receipt open for another tender.
                if (this.closeReceipt()) {
                    result.setTransactionComplete(true);
                }
            } catch (Exception e) {
                // A failed close marks the result voided before rethrowing. The outer catch keeps
                // that flag and adds the message.
                result.setTransactionVoided(true);
                throw new Exception(e);
            }

            result.setAccepted(true);
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.toString());
            result.setTransactionId(this.getTransactionId());
            // NIP errors go back without the payment-error prefix that other tenders get.
            if (tenderType == TenderType.Tender24) {
                result.setMessage(this.describeError(e));
            } else {
                result.setMessage(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Blad_podczas_akceptacji_platnosci") + ": " + this.describeError(e));
            }

            result.setTotals(this.getTotals());
        }

        return result;
    }

    /**
     * Uses the service named by the CardPaymentService setting. When a PaymentMonitor instance
     * exists, it logs before and after executePayment. Cancellation is checked before acceptance,
     * so a cancelled payment always reports the cancellation text.
     */
    private void runCardSale(CashbackAmount amount) throws Exception {
        ICardPaymentService cps = MainApplication.getCardPayments().getServiceByName(this.terminal.getString("CardPaymentService", ""));
        CardPaymentListener cpl = new CardPaymentListener(this.client, cps.isFeatureWaitForCardSwipe(), this.terminal, CP_Direction.CPD_Sale);
        ICardPaymentEditor editor = this.createSaleEditor(amount);
        ICardPaymentTransaction cpt = cps.createTransaction(cpl);
        if (PaymentMonitor.instance != null) {
            PaymentMonitor.instance.log(MonitorChannel.CARD_PAYMENT, TCardPaymentFactory.TMonCardPaymentOperationTypes.ExecutePayment, "");
        }

        cpt.executePayment(editor);
        if (PaymentMonitor.instance != null) {
            PaymentMonitor.instance.log(MonitorChannel.CARD_PAYMENT, TCardPaymentFactory.TMonCardPaymentOperationTypes.IsAcceptance, String.valueOf(editor.isAcceptance()));
        }

        if (cpl.isCancelled()) {
            throw new Exception("Płatność anulowana");
        } else if (!editor.isAcceptance()) {
            throw new Exception("Płatność zakończona niepowodzeniem");
        }
    }

    /**
     * Builds the sale editor for the current receipt, which must already exist. If the cashier id
     * or name cannot be read, only a warning is logged and they stay 0 and an empty string.
     */
    private ICardPaymentEditor createSaleEditor(CashbackAmount amount) {
        int cp = 0;
        String cashierName = "";
        String pageRef = null;

        try {
            cp = PosCacheFactory.getInstance().toInt(MainApplication.getCashierContext().getShift().getCashier().getId());
        } catch (Exception e) {
            this.logger.log(Level.WARNING, e.getMessage());
        }

        try {
            cashierName = MainApplication.getCashierContext().getShift().getCashier().getName();
        } catch (LoginRequiredException e) {
            this.logger.log(Level.WARNING, e.getMessage());
        }

        return TCardPaymentFactory.createCardPaymentEditor(CP_Direction.CPD_Sale, false, amount, Amount.ZERO, MainApplication.getPosNumber(), this.receiptSession.receipt.getNumber(), cp, cashierName, pageRef, "", this.receiptSession.receipt.getUniqueNumber(), MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());
    }

    /**
     * Offers the voucher types of the given tender list to the customer and returns the code and
     * name at the chosen index. A choice of -1 cancels the payment.
     */
    private String[] chooseReceiptType(Currency tenders) throws Exception {
        String voucherLabel = this.messages.lookup(this.client.getCustomerLanguage(), "BON_PCL", UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Bon"));
        String[] names = this.receiptSession.receiptNames(tenders, voucherLabel);
        String[] codes = this.receiptSession.receiptCodes(tenders);
        String[] result = new String[2];
        int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Wybierz_typ_bonu"), null, names, true, DisplayContext.CmCustomDataEntryWith4Buttons, true);
        if (choice == -1) {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
        } else {
            result[0] = codes[choice];
            result[1] = names[choice];
            return result;
        }
    }

    /**
     * Returns null when the customer cancels or scans nothing, and tender turns that null into a
     * cancellation.
     */
    private CashbackAmount resolveVoucherPayment(Payment line, String ftc, String fp) throws TenderException {
        this.logger.log(Level.INFO, "Wybrano serwis bonów: \"" + ftc + "\"");
        if (!ftc.equals("Spoof") && ftc.length() != 0) {
            String voucherId = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_bonem"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Skanuj_bon_w_celu_dodania_do_paragonu"), true, true, null);
            // A scanned voucher's value comes from receiptSession.addVoucher for the given payment
            // line.
            return voucherId != null && voucherId.length() != 0 ? this.receiptSession.addVoucher(line, voucherId) : null;
        } else {
            String amountStr = this.client.promptAmount(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_bonem"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Podaj_wartosc_bonu") + " " + fp, false);
            // A manual voucher's entered value is divided by CENT_FACTOR with scale 2.
            return amountStr != null ? Amount.of(amountStr).divide(Amount.CENT_FACTOR, 2) : null;
        }
    }

    /**
     * Allows only one discount per receipt: any nonzero total discount refuses a new one. Choice 0
     * asks for a percentage with the mask 99v99, choice 1 for an amount with 9999v99, and any
     * other choice cancels. Entered numbers are divided by CENT_FACTOR with scale 3. If
     * setDiscount rejects the value, the rejection is only logged and tender still continues.
     */
    private void applyDiscount() throws Exception {
        CashbackAmount discount = this.receiptSession.receipt.getTotalDiscount();
        if (!discount.isZero()) {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Rabat_zostal_juz_dodany"));
        } else {
            String[] options = new String[]{UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Rabat_procentowy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Rabat_kwotowy")};
            int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Wybierz_typ_rabatu"), null, options, false, DisplayContext.Default, false);
            if (choice == 0) {
                int promote = this.client.promptNumber(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Rabat_procentowy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Podaj_wartosc_procentowa_rabatu"), false, "99v99", false);
                if (promote == -1) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
                }

                try {
                    this.receiptSession.receipt.setDiscount(DiscountType.RATE, Amount.of(promote).divide(Amount.CENT_FACTOR, 3), DiscountScope.NOT_DEFINED);
                } catch (ItemException e) {
                    this.logger.log(Level.WARNING, "Błąd nadawania rabatu: " + e.toString());
                }
            } else {
                if (choice != 1) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
                }

                int value = this.client.promptNumber(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Rabat_kwotowy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Podaj_wartosc_kwotowa_rabatu"), false, "9999v99", false);
                if (value == -1) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
                }

                try {
                    this.receiptSession.receipt.setDiscount(DiscountType.VALUE, Amount.of(value).divide(Amount.CENT_FACTOR, 3), DiscountScope.NOT_DEFINED);
                } catch (ItemException e) {
                    this.logger.log(Level.WARNING, "Błąd nadawania rabatu: " + e.toString());
                }
            }

        }
    }

    /**
     * Refuses to mix coupon types: once the set holds codes and its type is not StandardCoupon, no
     * new code is taken. A null code from the prompt adds nothing and is not an error. A new
     * coupon starts with a zero amount, and a CouponListener bound to this instance is registered
     * on the coupon set.
     */
    private void applyCoupon() throws Exception {
        CouponSet coupons = this.receiptSession.getCoupons();
        if (coupons.getCodes().length > 0 && coupons.getType() != CouponType.StandardCoupon) {
            throw new Exception("Kupony zostały już przypisane, Typ kuponów nie może być zmieniony");
        } else {
            String code = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_kuponem"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Podaj_kod_kuponu"), false, true, null);
            if (code != null) {
                CouponCode coupon = new CouponCode(code, Amount.ZERO);
                this.receiptSession.addCoupon(coupon);

                try {
                    CouponListener cl = new CouponListener(this);
                    this.receiptSession.getCoupons().addCouponListener(cl);
                    if (this.receiptSession.getCoupons() != null) {
                        this.receiptSession.getCoupons().addCouponListener(cl);
                    }
                } catch (RuntimeException e) {
                    throw new Exception("Nie mozna dodac kodu kuponu " + e.getMessage());
                }
            }

        }
    }

    /**
     * toPay is read once, before the loop, and a positive value returns false immediately.
     * Otherwise the receipt is printed, archived and the session closed, then the coupon notice
     * and a non-forced pick-up list run follow. On any failure the cashier can retry the whole
     * sequence with option 0; any other choice throws with the error text.
     */
    private boolean closeReceipt() throws Exception {
        CashbackAmount toPay = this.getTotals().amount;

        while (true) {
            try {
                if (toPay.signum() > 0) {
                    return false;
                }

                VimReceiptPrint printJob = new VimReceiptPrint();
                TenderCallback finalizeListener = new TenderCallbackAdapter(null, null);
                // The receipt is rendered into printJob first, and printJob.print() then produces
                // the output.
                this.receiptSession.receipt.print(printJob, finalizeListener, ReceiptPrintType.RECEIPT);
                printJob.print();
                // Archiving runs before the session is closed.
                ReceiptArchive.store(this.receiptSession.receipt);
                this.receiptSession.close();
                this.playCouponSound();
                this.startPickUpList(false);
                return true;
            } catch (Exception e) {
                String[] options = new String[]{UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Probuj_ponownie"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Anuluj_paragon")};
                int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_aplikacji_POS"), this.describeError(e), options, false, DisplayContext.Default, true);
                if (choice != 0) {
                    throw new Exception(this.describeError(e));
                }
            }
        }
    }

    /**
     * Shows the coupon notice only when a SoundCouponsPrint sound is configured and coupons were
     * issued. Failures are logged as warnings and never affect the finished receipt.
     */
    private void playCouponSound() {
        try {
            String sound = this.terminal.getString("SoundCouponsPrint", "");
            if (sound != null && sound.length() > 0 && this.receiptSession.getCoupons() != null) {
                // Counts issued vouchers plus issued coupons. For example, 1 voucher and 2 coupons
                // give 3, which triggers the notice.
                int couponCount = 0 + this.receiptSession.getCoupons().getIssuedVouchers().length + this.receiptSession.getCoupons().getIssuedCoupons().length;
                if (couponCount > 0) {
                    String title = UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TPosNCRCardPaymentVisualEditor.Informacja");
                    String message = UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TPosNCRCardPaymentVisualEditor.Do_paragonu_zostaly_wydane_bony_kupony");
                    this.client.showMessage(title, message, true, true, sound);
                }
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Błąd odtwarzania dźwięku: " + e.getMessage());
        }

    }

    /**
     * Records a PAY_IN document. It refuses while the fiscal printer is in a transaction or the
     * shift is closed. It uses currency entry 0, sets the amount only on the first CASH payment
     * entry, and saves once. If there is no CASH entry, nothing is saved and null is still
     * returned.
     */
    @Override
    public String loan(String amountStr) {
        CashbackAmount amount = Amount.of(amountStr).divide(Amount.CENT_FACTOR, 3);

        try {
            if (MainApplication.getFiscalPrinter().isInTransaction()) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Drukarka_w_trybie_transakcji");
            }
        } catch (PrinterException e) {
            this.logger.log(Level.SEVERE, "Błąd drukarki podczas wpłaty: " + e.toString());
            return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_drukarki");
        }

        try {
            if (!MainApplication.getCashierContext().getShift().isOpen()) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Zmiana_kasjera_nie_jest_otwarta");
            }

            SafeDocument doc = SafeDocument.create(ReceiptType.PAY_IN, MainApplication.getDatabase().getSession());
            SafeDocument.CurrencyEntry tenders = doc.getCurrencyEntry(0);
            if (tenders == null) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Brak_waluty_domyslnej");
            }

            for (int i = 0; i < tenders.getPaymentCount(); ++i) {
                SafeDocument.PaymentEntry editable = tenders.getPaymentEntry(i);
                if (editable.getPaymentForm().getKind() == PaymentKind.CASH) {
                    editable.setAmount(amount);
                    doc.save();
                    break;
                }
            }
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, "Błąd drukarki podczas wpłaty: " + e.toString());
            return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_wplaty");
        }

        return null;
    }

    /**
     * Mirrors loan with a PAY_OUT document and the matching error texts.
     */
    @Override
    public String pickup(String amountStr) {
        CashbackAmount amount = Amount.of(amountStr).divide(Amount.CENT_FACTOR, 3);

        try {
            if (MainApplication.getFiscalPrinter().isInTransaction()) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Drukarka_w_trybie_transakcji");
            }
        } catch (PrinterException e) {
            this.logger.log(Level.SEVERE, "Błąd drukarki podczas wypłaty: " + e.toString());
            return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_drukarki");
        }

        try {
            if (!MainApplication.getCashierContext().getShift().isOpen()) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Zmiana_kasjera_nie_jest_otwarta");
            }

            SafeDocument doc = SafeDocument.create(ReceiptType.PAY_OUT, MainApplication.getDatabase().getSession());
            SafeDocument.CurrencyEntry tenders = doc.getCurrencyEntry(0);
            if (tenders == null) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Brak_waluty_domyslnej");
            }

            for (int i = 0; i < tenders.getPaymentCount(); ++i) {
                SafeDocument.PaymentEntry editable = tenders.getPaymentEntry(i);
                if (editable.getPaymentForm().getKind() == PaymentKind.CASH) {
                    editable.setAmount(amount);
                    doc.save();
                    break;
                }
            }
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, "Błąd drukarki podczas wypłaty: " + e.toString());
            return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_wyplaty");
        }

        return null;
    }

    @Override
    public String getPendingVoidUpc() {
        // Returns the session's status text.
        return this.receiptSession.status();
    }

    @Override
    public void enterTenderMode() {
    }

    @Override
    public void clearPendingVoid() {
        // Resets the nontrade card flag and the NIP held by the session.
        this.receiptSession.setNontradeCard(false);
        this.receiptSession.setNip((String) null);
    }

    @Override
    public void onIdle() {
    }

    /**
     * Strips the exception class from toString() by cutting after the first colon and its
     * following space. For example, "java.io.IOException: Timeout" becomes "Timeout". The letters
     * ż and ź are then replaced with z.
     */
    private String describeError(Exception error) {
        String exceptions = error.toString();
        if (exceptions.contains(":")) {
            exceptions = exceptions.substring(exceptions.indexOf(":") + 2, exceptions.length());
        }

        return exceptions.replaceAll("ż", "z").replaceAll("ź", "z");
    }

    /**
     * Checks the receipt status. A failed status is only logged, and an OK status calls the empty
     * onIdle.
     */
    @Override
    public void recalculate() {
        if (this.receiptSession != null && this.receiptSession.receipt != null) {
            ReceiptStatus status = this.receiptSession.getStatus();
            if (status.isOk()) {
                this.onIdle();
            } else if (status.isFailed()) {
                this.logger.log(Level.SEVERE, status.getError());
            }
        }

    }

    @Override
    public void executeCommand(String action) {
        if (action.equals("PosButton7Pressed")) {
            ReportKind getStockService = ReportKind.None;
            String[] options = new String[]{UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_fiskalny"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_stanu_kasy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_pokwitowan_kart_platniczych"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_zamkniecia_dnia_-_serwis_platnosci"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_ostatniej_transakcji_-_serwis_platnosci")};
            int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Wybierz_typ_raportu"), null, options, false, DisplayContext.Default, true);
            // A choice of -1, or any value outside 0 to 4, leaves None, which runReport ignores.
            switch (choice) {
                case 0:
                    getStockService = ReportKind.FiscalReport;
                    break;
                case 1:
                    getStockService = ReportKind.CashStatusReport;
                    break;
                case 2:
                    getStockService = ReportKind.CollectedCardReceipts;
                    break;
                case 3:
                    getStockService = ReportKind.CardPaymentDaily;
                    break;
                case 4:
                    getStockService = ReportKind.CardPaymentLast;
            }

            this.runReport(getStockService);
        } else if (action.equals("PreTenderState") && this.receiptSession.isActive() && this.packageBarcode.length() != 0 && !this.receiptSession.isTendering()) {
            String result = this.messages.lookup(this.client.getCustomerLanguage(), "REKLAMOWKI", UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Reklamowki"));
            String msg = this.messages.lookup(this.client.getCustomerLanguage(), "PODAJ_ILOSC_UZYTYCH_REKLAMOWEK", UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Podaj_ilosc_uzytych_reklamowek"));
            // An answer of zero or less adds nothing and leaves tendering unflagged.
            int number = this.client.promptNumber(result, msg, true, "99", true);
            if (number > 0) {
                try {
                    ProductSearch itemService = this.receiptSession.sale.getProductSearch();
                    // The count becomes the quantity string of a non-return request for the
                    // configured package barcode.
                    ProductAddRequest request = new ProductAddRequest(null, Integer.toString(number), null, this.scaleWeightDivider, this.client, this.packageBarcode, false);
                    itemService.find(this.packageBarcode, request, SearchMode.NO, false);
                    this.receiptSession.sale.commit();
                    ArrayList results = new ArrayList();
                    // After the commit, the package is read back as the last receipt line.
                    ReceiptLine line = this.receiptSession.lines.getLine(this.receiptSession.lines.getCount() - 1);
                    Product product = line.getItem().getProduct();
                    CashbackAmount result1 = Amount.ZERO;
                    CashbackAmount result2 = Amount.ZERO;
                    if (line.getValue().isPositive()) {
                        result1 = line.getValue();
                    } else {
                        result2 = line.getValue();
                    }

                    ItemResult itemResult = new ItemResult();
                    itemResult.setItemType(ItemType.Product);
                    if (!this.receiptSession.hasCard()) {
                        itemResult.setUnit(ProductAddRequest.unitOf(product));
                    }

                    itemResult.setUpc(line.getItem().getProduct().getBarcode());
                    // The reported price is the product price minus the line quantity divided by
                    // the line value, to 3 decimals.
                    CashbackAmount price = line.getItem().getProduct().getPrice().subtract(line.getQuantity().divide(line.getValue(), 3));
                    itemResult.setPricing(ProductAddRequest.categoryOf(line.getItem().getProduct()), result1, result2, price, line.position());
                    results.add(itemResult);
                    // executeCommand returns nothing, so the package item is pushed to the lane
                    // directly through sendItems.
                    this.client.sendItems(results);
                    this.receiptSession.setTendering(true);
                } catch (Exception e) {
                    // On failure tendering is not flagged, so the next PreTenderState command asks
                    // again.
                    this.logger.log(Level.SEVERE, "Błąd podczas dodawania opakowania: " + e.toString());
                }
            }
        }

    }

    /**
     * Runs the report picked in the menu. None and any unlisted kind do nothing.
     */
    private void runReport(ReportKind action) {
        switch (action) {
            case FiscalReport:
                this.runFiscalReport(false, true);
                break;
            case CashStatusReport:
                this.printCashStatusReport();
                break;
            case CollectedCardReceipts:
                this.printCollectedReceipts();
                break;
            case CardPaymentDaily:
                this.printCardDailyReport();
                break;
            case CardPaymentLast:
                this.printCardLastTransactionReport();
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing when pick-up lists are disabled. Otherwise it starts a generator thread when
     * forced or when PickUpListGenerator.isDue says so, and returns without waiting for that
     * thread.
     */
    public void startPickUpList(boolean isForce) {
        if (this.pickUpListEnabled) {
            if (PickUpListGenerator.isDue(this.calendar) || isForce) {
                PickUpListGenerator pickUpListThread = new PickUpListGenerator(this);
                Thread thread = new Thread(pickUpListThread, "TUiPosNCR.generateXMLPickUpList");
                thread.start();
            }

        }
    }

    /**
     * Both a cancelled scan and any other error are rethrown as the
     * Nie_mozna_zarejestrowac_karty_klienta text followed by describeError of the cause. A
     * cancellation therefore carries both texts.
     */
    private String scanCustomerCard() throws Exception {
        String code = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Karta_klienta"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Skanuj_karte_w_celu_dodania_do_paragonu"), true, false, this.soundLoyaltyCard);

        try {
            if (code == null) {
                throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Dodanie_karty_anulowane"));
            } else {
                // The number is stored before the card is marked pending, so a pending card always
                // has a number.
                this.receiptSession.setCardNumber(code);
                this.receiptSession.setCardPending(true);
                return code;
            }
        } catch (Exception e) {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nie_mozna_zarejestrowac_karty_klienta") + this.describeError(e));
        }
    }

    /**
     * A NIP that TaxIdValidator accepts is set on the receipt's buyer. An invalid or cancelled
     * entry throws, and tender reports that message without a prefix.
     */
    private void enterNip() throws Exception {
        String nip = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Podaj_NIP"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Wpisz_NIP_aby_dodac_na_paragon"), true, false, null);
        if (nip != null) {
            if (TaxIdValidator.isValidNip(nip)) {
                this.receiptSession.receipt.getBuyer().setNip(nip);
            } else {
                throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.NIP_niepoprawny"));
            }
        } else {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Dodanie_NIP_anulowane"));
        }
    }
}
