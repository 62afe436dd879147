package unnamed;

import java.awt.Font;
import java.sql.Connection;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * The configuration facade: the settings of the settings file as the frame reads them, the
 * access control of the operator's rights, and the main window. The view, dialog and window
 * factories and the theme belong to later issues and throw
 * UnsupportedOperationException("not joined yet").
 */
public final class AppConfig {

    private static final AccessControl ACCESS_CONTROL = new AccessControl();

    private static MainAppFrame mainFrame = null;

    private AppConfig() {
    }

    /**
     * Makes the main window and registers it as the one getMainFrame hands out, shows it and its
     * start dialog (the operator login). Runs on the event dispatch thread.
     */
    public static MainAppFrame openMainFrame(AppConfig2 config, AppLogger logger, Keyboard keyboard,
            DeviceConfig deviceConfig, StartupParams startupParams, boolean compactMode) {
        mainFrame = new MainAppFrame(config, logger, keyboard, deviceConfig, startupParams, compactMode);
        mainFrame.showFrame();
        mainFrame.showStartDialog();
        return mainFrame;
    }

    /** The main window, or null before it is made. */
    public static MainAppFrame getMainFrame() {
        return mainFrame;
    }

    public static PosSettings getSettings() {
        return new PosSettings(MainApplication.getParams());
    }

    public static Startup getStartup() {
        return new Startup(MainApplication.getParams());
    }

    public static DisplaySettings getDisplaySettings() {
        return new DisplaySettings(MainApplication.getParams());
    }

    /** The rights of the operator logged in. */
    public static AccessControl getAccessControl() {
        return ACCESS_CONTROL;
    }

    // --- factories and settings of later issues ---

    public static ViewFactory getViewFactory() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static DialogFactory getDialogs() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static Theme getTheme() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static WindowFactory getWindowFactory() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static DataAccess getDataAccess() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static UiConfig getInstance() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static Authorization getController() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The font of the invoice titles. */
    public static Font getLabelFont() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The editors, documents and views the frame opens. */
    public interface ViewFactory {
        void openSettings(MainAppFrame frame, SettingsScope scope);

        ContentView createForcedLogoutView(MainAppFrame frame, ForcedLogout logout);

        int getProductListMode();

        ContentView createProductListEditor(MainAppFrame frame, ProductListModel products, int mode,
                MainApplication.ProductSearch search, ProductEditorHandler handler, DataRecord columns,
                MainApplication.BarcodeDecoder decoder, MainApplication.EditorContext context);

        ContentView createAssortmentEditor(MainAppFrame frame, AssortmentListModel list, boolean readOnly,
                MainApplication.EditorContext context);

        ContentView createVatRateEditor(MainAppFrame frame, VatRateListModel list, boolean readOnly,
                MainApplication.EditorContext context);

        ContentView createTaxRateEditor(MainAppFrame frame, TaxRateListModel list, boolean readOnly,
                MainApplication.EditorContext context);

        ContentView createCurrencyEditor(MainAppFrame frame, CurrencyListModel list, boolean readOnly,
                MainApplication.EditorContext context);

        ContentView createPaymentFormEditor(MainAppFrame frame, PaymentFormListModel list, boolean readOnly,
                MainApplication.EditorContext context);

        ContentView createShopEditor(MainAppFrame frame, CompanyDataModel data);

        ContentView createCompanyEditor(MainAppFrame frame, CompanyDataModel data);

        ContentView createDocumentView(MainAppFrame frame);

        ContentView createDocumentView(ReceiptType type, MainAppFrame frame);

        ContentView createDocumentView(MainAppFrame frame, SafeDocument document, boolean safe, boolean readOnly);

        ContentView createEditor(MainAppFrame frame, PosDevice device);

        ContentView createEditor(MainAppFrame frame, PrinterSettings settings);

        ContentView createEditor(MainAppFrame frame, CardFormatList list, MainApplication.UserRights rights);

        ContentView createEditor(MainAppFrame frame, OperatorList list, boolean newAllowed, MainApplication.UserRights rights);

        ContentView createEditor(MainAppFrame frame, CodeFormatList list, boolean newAllowed, MainApplication.UserRights rights);

        ContentView createEditor(MainAppFrame frame, ImageCache images, boolean newAllowed, MainApplication.UserRights rights);

        ContentView createEditor(MainAppFrame frame, DeliveryList list, boolean newAllowed, MainApplication.UserRights rights);

        ContentView createEditor(MainAppFrame frame, CustomerList list, LookupService lookup, MainApplication.UserRights rights);

        ContentView createEditor(MainAppFrame frame, CategoryList list, CategoryEditorSupport support, boolean newAllowed,
                MainApplication.UserRights rights);

        LookupService getLookupService();

        InputHandler getInputHandler();

        TableLayout getClientTableLayout();

        TableLayout getItemTableLayout();

        ContentView createCardPaymentView(MainAppFrame frame, ICardPaymentEditor.CP_Direction direction);

        ContentView createInventoryView(MainAppFrame frame, InventoryDocument document);

        ContentView createStocktakeAnalysisView(MainAppFrame frame, DataRecord stocktake, String[] columns, String[] titles,
                String title);

        ContentView createSafeHistoryView(MainAppFrame frame, DeviceIterator operations, String title, boolean details,
                FormField[] fields);

        ContentView createCashStateView(MainAppFrame frame, DocumentId operatorId);
    }

    /** Looks up customers and tables for the editors and dialogs. */
    public interface LookupService {
    }

    /** Key and scanner input of the receipt tabs. */
    public interface InputHandler {
    }

    /** Column layout of a table panel. */
    public interface TableLayout {
    }

    /** Progress, input and selection dialogs. */
    public interface DialogFactory {
        ProgressMonitor createProgress(String title, int maximum, boolean cancelable, boolean modal, boolean indeterminate,
                boolean visible);

        DialogMode getDefaultMode();

        ContentView createItemSelection(ButtonFactory owner, Object listener, boolean multiple, Object client,
                ItemContext context, DialogMode mode, ColumnPreview preview, ItemDistribution distribution,
                ColumnParams params, boolean useReceiptSource);

        /** Creates a contractor with the tax id; whether one was created. */
        boolean createContractor(ButtonFactory owner, Object client, String taxId);

        ContentView createContractorDialog(ButtonFactory owner, Object client, boolean payer, DialogMode mode);

        VehicleDialog createVehicleDialog(ButtonFactory owner, Object vehicle);

        void showNumberInput(ButtonFactory owner, String title, String label, CashbackAmount value, Object listener,
                int decimals, int digits, boolean negative, boolean empty, boolean keyboard, boolean modal,
                boolean selectAll);
    }

    /** How a selection dialog shows its list. */
    public interface DialogMode {
    }

    /** Styles of the dialogs, keyboards and receipt views. */
    public interface Theme {
        Style getKeyboardStyle();

        Style getDescriptionDialogStyle();

        Style getReceiptPanelStyle();

        Style getReceiptListStyle();
    }

    public interface Style {
    }

    /** The payment, invoice and list windows. */
    public interface WindowFactory {
        ContentView createPaymentDialog(MainAppFrame frame, Receipt receipt, ReceiptAction history, Object owner,
                boolean change, int mode);

        ContentView createInvoiceDialog(MainAppFrame frame, InvoiceDialogModel model, ChangeSet date, ListContext list,
                SelectionModel selection);

        WindowDefaults getDefaults();

        ContentView createListFrame(MainAppFrame frame, ShiftReportHandler handler, boolean modal, Object filter,
                Object columns, Object title, boolean details, Object printer, Object source, TableDisplayOptions options);

        /** @param handler the list's handler (payments, daily reports or invoices) */
        ContentView createListFrame(MainAppFrame frame, Object handler, boolean modal, Object filter, Object columns,
                Object title, CashierUser cashier, ColumnTypeTransform transform, DocumentPrinter printer,
                PaymentSource source, boolean details, TableDisplayOptions options) throws ConfigException;
    }

    public interface WindowDefaults {
    }

    /** The connections of the reports. */
    public interface DataAccess {
        Connection getConnection() throws ConfigException;
    }

    /** Settings of the user interface, the document lists and the card payment panels. */
    public interface UiConfig {
        FiscalSettings getFiscalSettings();

        ProcessSettings getProcessSettings();

        ContentView createCardPaymentPanel(MainAppFrame frame, ICardPaymentEditor editor) throws ECardPaymentException;

        boolean isIconOnTop();

        String getDefaultFormat();

        String getDefaultLayout();

        Style getButtonSettings();
    }

    /** Authorisation of an operation by an operator with the right to it. */
    public interface Authorization {
        CashierUser login(String title, int timeout, boolean supervisor, boolean manager, boolean service,
                boolean cancelable);

        boolean checkRight(Permission permission, String operation);
    }
}
