/*
 * A static facade through which the frame reaches its settings, factories and main window.
 * openMainFrame creates and registers the MainAppFrame that getMainFrame, the dialog factory,
 * FrameAuthorization and the window factory later use, so they need it opened first. Settings
 * objects such as PosSettings, Startup, DisplaySettings and Theme are built anew from
 * MainApplication's parameters on every call, while access control, the view and window factories
 * and UiConfig are single shared instances. The nested factories turn each table into a ListEditor
 * or a ColumnReportView over SQL run on the database session, and the number and contractor
 * dialogs use Swing option panes.
 */
package unnamed;

import java.awt.Font;
import java.awt.GridLayout;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;
import pl.com.galnolix.pcpos7.application.main.ServiceCodes;
import pl.com.galnolix.pcpos7.application.main.Permission;
import pl.com.galnolix.pcpos7.application.main.SettingsStore;

/**
 * The configuration facade: the settings of the settings file as the frame reads them, the
 * access control of the operator's rights, the main window, the view, dialog and window factories
 * and the theme.
 */
public final class AppConfig {

    /**
     * One AccessControl for the whole program, so every caller of getAccessControl gets the same
     * object with whatever rights it holds.
     */
    private static final AccessControl ACCESS_CONTROL = new AccessControl();

    /**
     * A single ViewFactory, so its LookupService and InputHandler are single too: a scanner target
     * set through getViewFactory().getInputHandler() is the one every caller sees.
     */
    private static final ViewFactory VIEW_FACTORY = new ViewFactory();
    private static final WindowFactory WINDOW_FACTORY = new WindowFactory();

    private static final UiConfig UI_CONFIG = new UiConfig();

    /**
     * Null until openMainFrame runs; getMainFrame hands it out unchecked, and the dialog factory,
     * FrameAuthorization and the progress dialog call methods on it, so they need the frame opened
     * first.
     */
    private static MainAppFrame mainFrame = null;

    private AppConfig() {
    }

    /**
     * Makes the main window and registers it as the one getMainFrame hands out, shows it and its
     * start dialog (the operator login). Runs on the event dispatch thread.
     */
    public static MainAppFrame openMainFrame(SettingsFile config, AppLogger logger, Keyboard keyboard,
            DeviceConfig deviceConfig, StartupParams startupParams, boolean compactMode) {
        // Registered before showFrame and the start dialog, so getMainFrame already returns it
        // while they run; a second call would replace the registered frame.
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
        // A new PosSettings over MainApplication's parameters on every call, as with Startup and
        // DisplaySettings below, so no setting is cached here.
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

    // --- factories and settings ---

    public static ViewFactory getViewFactory() {
        return VIEW_FACTORY;
    }

    public static DialogFactory getDialogs() {
        // A new factory on each call; it has no fields, so any instance serves as well as another.
        return new DialogFactory();
    }

    public static Theme getTheme() {
        // Built on each call from the current base font, so all three of its styles use that one
        // font.
        return new Theme(getSettings().getBaseFont());
    }

    public static WindowFactory getWindowFactory() {
        return WINDOW_FACTORY;
    }

    /** The reports read the station's database. */
    public static DataAccess getDataAccess() {
        // A lambda: the database is asked for a connection each time getConnection is called, not
        // when the DataAccess is made.
        return () -> MainApplication.getDatabase().getConnection();
    }

    public static UiConfig getInstance() {
        // Returns the one shared UiConfig, not a new one.
        return UI_CONFIG;
    }

    /** The operator logged in authorises the operations, by the main window's checks. */
    public static Authorization getController() {
        // A new object on each call; it keeps no state and acts through getMainFrame, so the frame
        // must exist when its methods run.
        return new FrameAuthorization();
    }

    /** The font of the invoice titles: the program's font, bold. */
    public static Font getLabelFont() {
        // deriveFont with a style keeps the size, so a 12-point plain font becomes a 12-point bold
        // one.
        return getSettings().getBaseFont().deriveFont(Font.BOLD);
    }

    /**
     * The editors, documents and views the frame opens. The lists of the Wykazy and Konfiguracja
     * menus are ListEditors over their tables.
     */
    public static final class ViewFactory {

        /** The product list in which products are added and changed. */
        public static final int PRODUCT_LIST_EDIT = 0;
        /** The product list that only shows the products. */
        public static final int PRODUCT_LIST_BROWSE = 1;

        /**
         * Kept per factory; since VIEW_FACTORY is the only instance made here, there is one lookup
         * service and one input handler.
         */
        private final LookupService lookupService = new LookupService();
        private final InputHandler inputHandler = new InputHandler();

        private static String text(String key) {
            // Keys are prefixed, so text("Wykaz_walut") reads "TMainAppFrame.Wykaz_walut" from the
            // bundle.
            return Messages2.getBundle().getString("TMainAppFrame." + key);
        }

        /** Program parameters: the settings kept in the database. */
        public void openSettings(MainAppFrame frame, SettingsScope scope) {
            // In the calls below, the fourth ListEditor argument is the one callers name
            // newAllowed and the fifth the one they name readOnly; here the program parameters can
            // be added to and changed.
            frame.showWindow(new ListEditor(frame, text("Parametry_programu"),
                    MainApplication.getDatabase().getProgramSettings(), true, false, null), true);
        }

        public ContentView createForcedLogoutView(MainAppFrame frame, ForcedLogout logout) {
            // The logout object is already the view and is returned as it is.
            return logout;
        }

        /** The frame's product list is the one products are changed in. */
        public int getProductListMode() {
            // The frame thus asks for the editable list; PRODUCT_LIST_BROWSE would make
            // createProductListEditor read-only.
            return PRODUCT_LIST_EDIT;
        }

        public ContentView createProductListEditor(MainAppFrame frame, ProductListModel products, int mode,
                ProductRepository search, ProductEditorHandler handler, DataRecord columns,
                CodeFormatList decoder, SettingsStore context) {
            // Read-only only for PRODUCT_LIST_BROWSE, so any other mode value, an unknown one
            // included, gives an editable list; the products' validator is the only validator any
            // ListEditor here receives.
            return new ListEditor(frame, text("Wykaz_towarow"), products.rows, true, mode == PRODUCT_LIST_BROWSE,
                    products.validator);
        }

        public ContentView createAssortmentEditor(MainAppFrame frame, AssortmentListModel list, boolean readOnly,
                SettingsStore context) {
            // readOnly decides whether assortment rows can be changed; new rows are always
            // offered.
            return new ListEditor(frame, text("Wykaz_asortymentow"), list.rows, true, readOnly, null);
        }

        public ContentView createVatRateEditor(MainAppFrame frame, VatRateListModel list, boolean readOnly,
                SettingsStore context) {
            return new ListEditor(frame, text("Wykaz_stawek_vat"), list.rows, true, readOnly, null);
        }

        public ContentView createTaxRateEditor(MainAppFrame frame, TaxRateListModel list, boolean readOnly,
                SettingsStore context) {
            // The title is written out rather than read from the bundle, as for the company data
            // and a few lists below.
            return new ListEditor(frame, "Wykaz stawek podatkowych", list.rows, true, readOnly, null);
        }

        public ContentView createCurrencyEditor(MainAppFrame frame, CurrencyListModel list, boolean readOnly,
                SettingsStore context) {
            return new ListEditor(frame, text("Wykaz_walut"), list.rows, true, readOnly, null);
        }

        public ContentView createPaymentFormEditor(MainAppFrame frame, PaymentFormListModel list, boolean readOnly,
                SettingsStore context) {
            return new ListEditor(frame, text("Wykaz_form_platnosci"), list.rows, true, readOnly, null);
        }

        public ContentView createShopEditor(MainAppFrame frame, CompanyDataModel data) {
            // New rows are not allowed in the shop data, which stays editable.
            return new ListEditor(frame, text("Edycja_danych_sklepowych"), data.rows, false, false, null);
        }

        public ContentView createCompanyEditor(MainAppFrame frame, CompanyDataModel data) {
            return new ListEditor(frame, "Dane firmy", data.rows, false, false, null);
        }

        /** The new-document dialog: the kinds of documents to make one of. */
        public ContentView createDocumentView(MainAppFrame frame) {
            return new NewDocumentDialog(frame);
        }

        /** The comments offered on the kind of document, and whether one must be given. */
        public ContentView createDocumentView(ReceiptType type, MainAppFrame frame) {
            // The title ends with the enum constant's name, e.g. " - PAY_OUT" for
            // ReceiptType.PAY_OUT; the rows are the database's settings table for that type.
            return new ListEditor(frame, text("Listy_komentarzy") + " - " + type.name(),
                    MainApplication.getDatabase().getDocumentSettingsTable(type), true, false, null);
        }

        /** The window of a cash document, which prints it when saved. */
        public ContentView createDocumentView(MainAppFrame frame, SafeDocument document, boolean print, boolean readOnly) {
            return new CashDocumentView(frame, document);
        }

        /** The station's devices of the device's kind (table Device), under the device's name. */
        public ContentView createEditor(MainAppFrame frame, PosDevice device) {
            // The rows are filtered to the device's own station number and to a Type column equal
            // to its type's enum name, so devices of other stations or kinds are left out.
            return new ListEditor(frame, device.getDisplayName(), PosDatabase.devices(MainApplication.getDatabase()
                    .getSession()).where("PosNumber", device.getNumber()).where("Type", device.getType().name()), true,
                    false, null);
        }

        /** The station's printers with their ports and settings. */
        public ContentView createEditor(MainAppFrame frame, PrinterSettings settings) {
            // Printer rows are always open to new entries and changes.
            return new ListEditor(frame, "Ustawienia drukarek", settings.rows, true, false, null);
        }

        public ContentView createEditor(MainAppFrame frame, CardFormatList list, AccessControl rights) {
            return new ListEditor(frame, text("Wykaz_formatow_kart"), list.rows, true, false, null);
        }

        public ContentView createEditor(MainAppFrame frame, OperatorList list, boolean newAllowed, AccessControl rights) {
            return new ListEditor(frame, text("Wykaz_operatorow"), list.rows, newAllowed, false, null);
        }

        public ContentView createEditor(MainAppFrame frame, CodeFormatList list, boolean newAllowed, AccessControl rights) {
            return new ListEditor(frame, text("Wykaz_formatow_kodow"), list.rows, newAllowed, false, null);
        }

        /** The parameters imported from the head office's system. */
        public ContentView createEditor(MainAppFrame frame, ImageCache images, boolean newAllowed, AccessControl rights) {
            // The rows come from the image cache's getRows; new rows follow newAllowed.
            return new ListEditor(frame, "Parametry importowane z PC-Market", images.getRows(), newAllowed, false, null);
        }

        /** The deliveries ordered by phone. */
        public ContentView createEditor(MainAppFrame frame, DeliveryList list, boolean newAllowed, AccessControl rights) {
            // The list itself decides whether it can be changed; new rows follow newAllowed.
            return new ListEditor(frame, "Dostawy na telefon", list.rows, newAllowed, list.isReadOnly(), null);
        }

        public ContentView createEditor(MainAppFrame frame, CustomerList list, LookupService lookup, AccessControl rights) {
            return new ListEditor(frame, text("Wykaz_klientow"), list.rows, true, false, null);
        }

        public ContentView createEditor(MainAppFrame frame, CategoryList list, CategoryEditorSupport support,
                boolean newAllowed, AccessControl rights) {
            return new ListEditor(frame, text("Wykaz_kategorii"), list.rows, newAllowed, false, null);
        }

        public LookupService getLookupService() {
            return lookupService;
        }

        public InputHandler getInputHandler() {
            return inputHandler;
        }

        /** The widths of the columns of the CRM client table (name, tax id, street, post code, city, card). */
        public int[] getClientTableLayout() {
            // A new array on every call, so a caller may alter it without changing the layout
            // other callers get.
            return new int[] {220, 110, 180, 80, 140, 120};
        }

        /** The widths of the columns of the RTV item tables (code, name, description, price, unit, deposit, stock). */
        public int[] getItemTableLayout() {
            // Seven widths in the order of the comment above, again a new array per call.
            return new int[] {90, 220, 160, 80, 50, 70, 70};
        }

        /** A card sale or refund outside a receipt, of an amount the operator types. */
        public ContentView createCardPaymentView(MainAppFrame frame, ICardPaymentEditor.CP_Direction direction) {
            // The direction chooses a sale or a refund.
            return new CardPaymentView(frame, direction);
        }

        /** The stock-taking of the warehouse: the editor of its inventory document. */
        public ContentView createInventoryView(MainAppFrame frame, InventoryDocument document) {
            // A new DocumentStudio over the current database session each time the view is opened.
            return new StockDocumentView(frame, new DocumentStudio(MainApplication.getDatabase().getSession()),
                    new DocumentEditorSupport(), document);
        }

        /**
         * The analysis of a saved stock-taking (its DocId): for each product counted, the quantity
         * counted, the stock before and the difference, and the difference's value at the
         * document's price.
         *
         * @param columns the record's fields of columns to add after those; titles their headers
         */
        public ContentView createStocktakeAnalysisView(MainAppFrame frame, DataRecord stocktake, String[] columns,
                String[] titles, String title) throws MissingFieldException {
            // These field names are the same as the aliases the SELECT below gives its columns, so
            // the two must change together.
            List<String> specs = new ArrayList<>(Arrays.asList(ColumnReportModel.column("ProductName", "Nazwa"),
                    ColumnReportModel.column("Barcode", "Kod"), ColumnReportModel.column("Counted", "Spisano"),
                    ColumnReportModel.column("Stock", "Stan"), ColumnReportModel.column("Difference", "Różnica"),
                    ColumnReportModel.column("DifferenceValue", "Wartość różnicy")));
            // The extra columns follow the fixed six in order; titles must be at least as long as
            // columns, or the loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < columns.length; i++) {
                specs.add(ColumnReportModel.column(columns[i], titles[i]));
            }
            ArrayList<SqlParam> params = DbUtil.newParams();
            // The record's DocId, converted to an int, fills the :DokId placeholder of the query.
            params.add(DbUtil.param("DokId", PosCacheFactory.getInstance().toInt(stocktake.getId("DocId"))));
            // IloscPlus is taken as the quantity counted and IloscMinus as the stock before; e.g.
            // counted 8 and stock 10 at a CenaDet of 2.50 give a difference of -2 and a value of
            // -5.00. The LEFT JOIN keeps lines whose product row is missing, with a null name and
            // code, and the lines come in Kolejnosc order.
            DeviceIterator lines = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT t.Nazwa AS ProductName,"
                    + " t.Kod AS Barcode, p.IloscPlus AS Counted, p.IloscMinus AS Stock, p.IloscPlus - p.IloscMinus AS Difference,"
                    + " (p.IloscPlus - p.IloscMinus) * p.CenaDet AS DifferenceValue"
                    + " FROM PozDok p LEFT JOIN Towar t ON t.TowId = p.TowId WHERE p.DokId = :DokId ORDER BY p.Kolejnosc",
                    params, null, false);
            // The specs list becomes the report's column array, so the extra columns appear after
            // the fixed ones.
            return new ColumnReportView(frame, lines, title, true, new ColumnReportModel(ReportType.ReportStocktake,
                    specs.toArray(new String[0]), true), null, new FormField[0]);
        }

        /** The safe's operations of the cursor (ReportQueries.getSafeOperations) under the period's fields. */
        public ContentView createSafeHistoryView(MainAppFrame frame, DeviceIterator operations, String title,
                boolean details, FormField[] fields) {
            // These five field names must match those of the operations cursor the caller passes
            // in.
            return new ColumnReportView(frame, operations, title, true, new ColumnReportModel(ReportType.ReportSafe,
                    new String[] {ColumnReportModel.column("OperationDate", "Data"),
                        ColumnReportModel.column("DocNr", "Numer"), ColumnReportModel.column("Operation", "Operacja"),
                        ColumnReportModel.column("OperatorName", "Operator"), ColumnReportModel.column("Amount", "Kwota")},
                    false), null, fields);
        }

        /**
         * The cash state of the operator's open shift: the cash at its start and what each form of
         * payment has brought in since, pay-outs taken off.
         */
        public ContentView createCashStateView(MainAppFrame frame, DocumentId operatorId) {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // The same :OperatorId parameter serves both branches of the UNION.
            params.add(DbUtil.param("OperatorId", PosCacheFactory.getInstance().toInt(operatorId)));
            // The pay-out type's code is bound so the SQL can flip the sign of those receipts'
            // payments.
            params.add(DbUtil.param("PayOut", ReceiptType.PAY_OUT.getCode()));
            // The first branch gives one row with the open shift's opening cash. The second sums,
            // per payment form, each payment's value less its change (a null change counting as
            // 0), negated for pay-outs, over the shift's non-pending receipts. E.g. cash receipts
            // of 60 with 10 change and of 30, and a cash pay-out of 20, give 60 for the cash form.
            // With no open shift, both branches are empty.
            DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(),
                    "SELECT 'Gotówka na początek' AS PaymentName, s.OpenCash AS Amount FROM CashierShift s"
                    + " WHERE s.OperatorId = :OperatorId AND s.CloseTime IS NULL"
                    + " UNION ALL SELECT f.Name, SUM(CASE WHEN r.Type = :PayOut THEN -1 ELSE 1 END * (p.Value - COALESCE(p.Change, 0)))"
                    + " FROM CashierShift s JOIN Receipt r ON r.ShiftId = s.ShiftId AND r.IsPending = 0"
                    + " JOIN ReceiptPayment p ON p.PosId = r.PosId AND p.ReceiptId = r.ReceiptId"
                    + " JOIN PaymentForm f ON f.PaymentFormId = p.PaymentFormId"
                    + " WHERE s.OperatorId = :OperatorId AND s.CloseTime IS NULL GROUP BY f.Name", params, null, false);
            // The title comes from the bundle; the two columns are the PaymentName and Amount
            // aliases that both branches share.
            return new ColumnReportView(frame, rows, text("Kontrola_stanu_kasy"), true, new ColumnReportModel(
                    ReportType.ReportCashState, new String[] {ColumnReportModel.column("PaymentName", "Forma płatności"),
                        ColumnReportModel.column("Amount", "Kwota")}, true), null, new FormField[0]);
        }
    }

    /** Looks up customers and tables for the editors and dialogs. */
    public static final class LookupService {

        /** The customer with the card number or tax id, or null when there is none. */
        public Customer findCustomer(String code) {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // The code is trimmed before matching, so a scanned code with trailing blanks still
            // finds the customer; a null code throws from trim.
            params.add(DbUtil.param("Code", code.trim()));
            DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT CustomerId, Name"
                    + " FROM Customer WHERE CardNumber = :Code OR TaxId = :Code", params, null, false);
            // No row gives null; the customer keeps the trimmed code as given, whichever column
            // matched.
            return row == null ? null : new Customer(row.getInt("CustomerId"), code.trim(), row.getString("Name"));
        }
    }

    /** The scanner's input of the receipt tabs: the codes go to the receipt on the screen. */
    public static final class InputHandler {

        /**
         * Only one receiver at a time; every method that touches it is synchronized on the
         * handler.
         */
        private Consumer<String> target = null;

        /** The receipt on the screen that takes the codes, or null for none. */
        public synchronized void setTarget(Consumer<String> target) {
            // Null stops deliver from handing on codes until a new target is set.
            this.target = target;
        }

        /** The screen of a prepaid or bill session takes the codes as the answer of its prompt. */
        public synchronized void addListener(ScreenState screen) {
            // Replaces any receipt target rather than adding to it: later codes go to this
            // screen's submitText until another target is set or the target is cleared.
            this.target = screen::submitText;
        }

        /** No screen takes the codes. */
        public synchronized void clearListeners() {
            // After this, deliver returns false for every code.
            this.target = null;
        }

        /**
         * Hands a scanned code to the receipt on the screen, on the event thread.
         *
         * @return whether a receipt took it
         */
        public synchronized boolean deliver(String code) {
            // The receiver is read once here, so a code posted to the event thread goes to the
            // target current at delivery, even if the target changes before the code runs.
            Consumer<String> receiver = target;
            if (receiver == null) {
                return false;
            }
            // accept runs later on the event dispatch thread, so true means only that the code was
            // handed over, not that the receipt has handled it; deliver may be called from any
            // thread.
            SwingUtilities.invokeLater(() -> receiver.accept(code));
            return true;
        }
    }

    /** Column layout of a table panel. */
    public interface TableLayout {
    }

    /** Progress, input and selection dialogs. */
    public static final class DialogFactory {

        /** A progress window over the main window, shown when the work is waited for. */
        public ProgressMonitor createProgress(String title, int maximum, boolean cancelable, boolean modal,
                boolean indeterminate, boolean visible) {
            // The main frame is passed as both arguments of the progress dialog, so it must be
            // open already.
            DownloadProgressDialog dialog = new DownloadProgressDialog(getMainFrame(), getMainFrame());
            dialog.setTitle(title);
            // An indeterminate progress gets a maximum of 0 instead of the one given.
            return new CashierUser(dialog, indeterminate ? 0 : maximum, cancelable, 0);
        }

        public DialogMode getDefaultMode() {
            // LIST is the only mode there is.
            return DialogMode.LIST;
        }

        /**
         * The products picked by hand for a document: each code typed with its quantity goes to the
         * listener; the columns of the list are the preview's.
         */
        public ContentView createItemSelection(ButtonFactory owner, ItemSelectionListener listener, boolean multiple,
                ContractorLookup client, ItemContext context, DialogMode mode, ColumnPreview preview,
                ItemDistribution distribution, ColumnParams params, boolean useReceiptSource) {
            return new ItemSelectionView(owner, listener, preview);
        }

        /**
         * Asks the data of a new contractor with the tax id and adds it, chosen into the lookup.
         *
         * @return whether one was added
         */
        public boolean createContractor(ButtonFactory owner, ContractorLookup client, String taxId) {
            String[] titles = {"Nazwa *", "Ulica", "Kod pocztowy", "Miejscowość"};
            JTextField[] fields = new JTextField[titles.length];
            // Zero rows and two columns: the grid grows by one row per label and field pair, with
            // the tax id first as a fixed label the operator cannot edit.
            JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
            form.add(new JLabel("NIP"));
            form.add(new JLabel(taxId));
            for (int i = 0; i < titles.length; i++) {
                fields[i] = new JTextField(20);
                form.add(new JLabel(titles[i]));
                form.add(fields[i]);
            }
            // Cancelling or closing the window ends the method before the name is read; only the
            // starred name is required, and the other fields may stay empty.
            if (JOptionPane.showConfirmDialog(getMainFrame().modalParent(), form, "Nowy kontrahent",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
                    || fields[0].getText().trim().isEmpty()) {
                return false;
            }
            // The fields go in the order of titles (name, street, post code, city), with the
            // trimmed tax id second; the lookup then holds the new contractor.
            client.setRecord(Contractor.create(fields[0].getText().trim(), taxId.trim(), fields[1].getText().trim(),
                    fields[2].getText().trim(), fields[3].getText().trim()));
            return true;
        }

        /** The contractors to choose one from into the lookup, by name, tax id or plate. */
        public ContentView createContractorDialog(ButtonFactory owner, ContractorLookup client, boolean payer,
                DialogMode mode) {
            // An empty lookup starts the dialog with no current contractor; otherwise its record's
            // id, converted to an int, marks the one chosen.
            RecordId current = client.isEmpty() ? null
                    : new RecordId(PosCacheFactory.getInstance().toInt(client.getRecord().getId()));
            // The search starts with empty text and ContractorListener's columns.
            return new CustomerSearchDialog(client, owner, ContractorListener.COLUMNS, "", current, true);
        }

        /**
         * The payment window of the receipt, with the payment forms of the ids only (all for none).
         *
         * @throws SafeDocumentException when the receipt has nothing to pay
         */
        public PaymentDialog createPaymentDialog(ButtonFactory owner, Receipt receipt, Object history, Object screen,
                boolean change, Object mode, Set<Integer> formIds, boolean flag1, boolean flag2)
                throws SafeDocumentException {
            // A total of zero or below is refused before any window is made, e.g. an empty receipt
            // at 0.00.
            if (!receipt.getTotal().isPositive()) {
                throw new SafeDocumentException("Dokument nie ma nic do zapłaty");
            }
            return new PaymentDialog(getMainFrame(), receipt, formIds);
        }

        public VehicleDialog createVehicleDialog(ButtonFactory owner, Vehicle vehicle) {
            return new VehicleDialog(owner, vehicle);
        }

        /**
         * Asks a number of the decimals given (at most digits before the point; negative only when
         * allowed) and hands it to the listener; a cancel leaves it, a wrong one is asked again.
         *
         * @param empty .. selectAll options of the number pad the question has no use for
         */
        public void showNumberInput(ButtonFactory owner, String title, String label, CashbackAmount value,
                ValueChangeListener listener, int decimals, int digits, boolean negative, boolean empty,
                boolean keyboard, boolean modal, boolean selectAll) {
            // The first prompt shows the current value formatted at the given decimals; later
            // prompts show the text last typed.
            String typed = value.format(decimals);
            while (true) {
                typed = (String) JOptionPane.showInputDialog(getMainFrame().modalParent(), label,
                        title.isEmpty() ? label : title, JOptionPane.QUESTION_MESSAGE, null, null, typed);
                // Cancelling or closing the dialog gives null and leaves without calling the
                // listener.
                if (typed == null) {
                    return;
                }
                try {
                    // The number is put to the requested decimals before the checks, so the checks
                    // see the value the listener would receive.
                    CashbackAmount number = Amount.parse(typed.trim().replace(',', '.')).setScale(decimals);
                    // Only the integer part is counted: abs drops the sign and rounding down drops
                    // the fraction, so with digits 3, 999.99 passes as "999" and 1000 fails with
                    // four digits.
                    if ((negative || !number.isNegative()) && number.toBigDecimal().abs().setScale(0,
                            RoundingMode.DOWN).toPlainString().length() <= digits) {
                        // The listener gets the number at the requested scale and null as its
                        // second argument, and the loop ends.
                        listener.valueChanged(number, null);
                        return;
                    }
                } catch (NumberFormatException e) {
                    // asked again
                }
                // Reached both for text that is no number and for a number outside the limits; the
                // loop then asks again.
                owner.showError(label, "Nieprawidłowa liczba.");
            }
        }
    }

    /** How a selection dialog shows its records: a list with a search field. */
    public enum DialogMode {
        LIST
    }

    /** The styles of the dialogs, keyboards and receipt views: each the program's font. */
    public static final class Theme {

        private final Font font;

        Theme(Font font) {
            this.font = font;
        }

        public Style getKeyboardStyle() {
            // Each style is a new Style over the same font, so the three styles differ only as
            // objects.
            return new Style(font);
        }

        public Style getDescriptionDialogStyle() {
            return new Style(font);
        }

        public Style getReceiptListStyle() {
            return new Style(font);
        }
    }

    /** The look of a view: its font. */
    public static final class Style {

        private final Font font;

        public Style(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }
    }

    /** The payment, invoice and list windows. */
    public static final class WindowFactory {

        /**
         * The payment window of the receipt.
         *
         * @param owner the receipt's screen, or null
         * @param change whether the payments of a closed receipt are changed (the window starts
         *        without them)
         * @param mode the number of the receipt whose payments are changed, or 0
         */
        public ContentView createPaymentDialog(MainAppFrame frame, Receipt receipt, ReceiptAction history, Object owner,
                boolean change, int mode) {
            return new PaymentDialog(frame, receipt);
        }

        /**
         * The choice of the receipt of the invoice from the basket list's window, of the receipts
         * issued since the date: the receipt chosen with Wybierz goes onto the invoice's form and the
         * list closes (the documents chosen in it are the basket list's selection, kept by the frame).
         */
        public ContentView createInvoiceDialog(MainAppFrame frame, InvoiceFormModel model, ChangeSet date,
                ListContext list, SelectionModel selection) {
            // The window comes from the list context and is set up in place with its title, period
            // and the Wybierz button.
            ListWindow window = list.getWindow();
            window.setTitle("Paragony do wyboru");
            // The period ends at the moment the dialog is made, so receipts issued after that fall
            // outside it.
            window.getCriteria().setPeriod(date, ChangeSetFactory.now());
            window.addActionButton(frame.createButton("Wybierz", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT,
                    e -> {
                        DataRecord row = window.getPanel().getCurrentRow();
                        // When no row is chosen, a hint is shown and the window stays open.
                        if (row == null) {
                            frame.showInfo("Paragony do wyboru", "Wybierz paragon z listy.");
                            return;
                        }
                        // The chosen row's DocId loads the stored receipt from the current session
                        // into the invoice model before the window closes.
                        model.setReceipt(StoredReceipt.load(row.getId("DocId"), MainApplication.getDatabase().getSession()));
                        window.closeWindow();
                    }));
            return window;
        }

        /** The defaults of the refund window. */
        public WindowDefaults getDefaults() {
            // WindowDefaults declares no methods, so an empty anonymous class is enough; a new one
            // is made per call.
            return new WindowDefaults() {
            };
        }

        /**
         * The list of the cashiers' clearings (DocumentListFactory), of the columns of the options;
         * Drukuj prints the cashier report of the shift chosen again.
         */
        public ContentView createListFrame(MainAppFrame frame, ShiftReportHandler handler, boolean modal, Object filter,
                Object columns, Object title, boolean details, Object printer, Object source,
                TableDisplayOptions options) {
            // DocumentListFactory builds the cashiers' clearing list with the program's parameters
            // and logger.
            ListWindow window = DocumentListFactory.createCashClearingWindow(null, frame, new DocumentListServices(),
                    MainApplication.getParams(), MainApplication.getLogger());
            // The current row is read when Drukuj is pressed and handed to handler.print as it is,
            // null included when nothing is chosen.
            window.addActionButton(frame.createButton("Drukuj", Icons.PRINT, true, null, IconPosition.ICON_ON_LEFT,
                    e -> handler.print(window.getPanel().getCurrentRow())));
            return showList(window, handler, details, options);
        }

        private ContentView showList(ListWindow window, DocumentListHandler handler, boolean details,
                TableDisplayOptions options) {
            // The title and document types come from the handler and the columns from the options;
            // both createListFrame methods finish through here.
            window.setTitle(handler.getTitle());
            window.limitTypes(handler.getTypes());
            window.setColumns(options.getColumns());
            window.setDetailsEnabled(details);
            return window;
        }

        /**
         * The list of the handler's documents (DocumentListFactory): the fiscal documents for the
         * daily reports, else the sale documents of the handler's types; of the columns of the
         * options.
         *
         * @param handler the list's handler (payments, daily reports or invoices)
         * @param cashier the progress of reading the list, ended once the window is made
         */
        public ContentView createListFrame(MainAppFrame frame, Object handler, boolean modal, Object filter,
                Object columns, Object title, CashierUser cashier, ColumnTypeTransform transform,
                DocumentPrinter printer, PaymentSource source, boolean details, TableDisplayOptions options)
                throws ConfigException {
            // A DailyReportHandler gets the fiscal documents window; any other handler gets the
            // receipt list.
            ListWindow window = handler instanceof DailyReportHandler
                    ? DocumentListFactory.createFiscalDocsWindow(frame, new DocumentListServices(),
                            MainApplication.getParams(), MainApplication.getLogger())
                    : DocumentListFactory.createReceiptListWindow(frame, new DocumentListServices(),
                            MainApplication.getParams(), MainApplication.getLogger());
            // The progress ends as soon as the window exists, before the handler is cast and the
            // window is set up.
            cashier.finish();
            // A handler that is not a DocumentListHandler throws ClassCastException here.
            return showList(window, (DocumentListHandler) handler, details, options);
        }
    }

    public interface WindowDefaults {
    }

    /** The connections of the reports. */
    public interface DataAccess {
        Connection getConnection() throws ConfigException;
    }

    /** Settings of the user interface, the document lists and the card payment panels. */
    public static final class UiConfig {
        public FiscalSettings getFiscalSettings() {
            // A new settings object on every call.
            return new FiscalSettings();
        }

        public ProcessSettings getProcessSettings() {
            return new ProcessSettings();
        }

        /**
         * The window that runs the editor's card operation on the service the editor names.
         *
         * @throws ECardPaymentException when no such service is registered
         */
        public ContentView createCardPaymentPanel(MainAppFrame frame, ICardPaymentEditor editor)
                throws ECardPaymentException {
            // The editor's own service is passed along with it.
            return new CardPaymentPanel(frame, editor, editor.getService());
        }

        /** [Display] IconOnTop: the icons of the buttons of the invoice above their text. */
        public boolean isIconOnTop() {
            // True when the key is absent.
            return MainApplication.getParams().getBoolean("Display", "IconOnTop", true);
        }

        /** The pattern of the amounts of the document lists' printouts ([Printers] ListFormat). */
        public String getDefaultFormat() {
            // "0.00", two decimals, when the key is absent.
            return MainApplication.getParams().getString("Printers", "ListFormat", "0.00");
        }

        /** The heading of the document lists' printouts ([Printers] ListLayout). */
        public String getDefaultLayout() {
            // This heading is used when the key is absent.
            return MainApplication.getParams().getString("Printers", "ListLayout", "Zestawienie dokumentów");
        }

        /** The look of the list windows' buttons: the windows' font. */
        public Style getButtonSettings() {
            // Made on each call from the current settings' base font.
            return new Style(getSettings().getBaseFont());
        }

        /** Whether the labels of the view buttons start on a second line ([Display] TwoLineButtons). */
        public boolean useTwoLineButtons() {
            // False when the key is absent.
            return MainApplication.getParams().getBoolean("Display", "TwoLineButtons", false);
        }
    }

    /** Authorisation of an operation by an operator with the right to it. */
    public interface Authorization {
        CashierUser login(String title, int timeout, boolean supervisor, boolean manager, boolean service,
                boolean cancelable);

        boolean checkRight(Permission permission, String operation);

        /** Prints a payment document (the lines of its printout). */
        void printPaymentDocument(List<String> lines);
    }

    /**
     * The operator logged in does the operations: one with the cashier's or manager's right (or the
     * others asked) authorises them, the rights checked by the main window.
     */
    private static final class FrameAuthorization implements Authorization {

        @Override
        public CashierUser login(String title, int timeout, boolean supervisor, boolean manager, boolean service,
                boolean cancelable) {
            // The frame's cashier authentication gets the title, then 0 and two true flags in
            // fixed places, then service and supervisor in that order.
            return getMainFrame().authenticateCashier(title, 0, true, true, service, supervisor);
        }

        @Override
        public boolean checkRight(Permission permission, String operation) {
            // The frame decides; the operation's name goes along with the permission.
            return getMainFrame().checkPermission(permission, operation);
        }

        /** On the printer's text printout; a failure is shown. */
        @Override
        public void printPaymentDocument(List<String> lines) {
            try {
                // The lines print as a text printout headed "KP"; a PrinterException is shown to
                // the operator and not passed to the caller.
                MainApplication.getFiscalPrinter().printText("KP", lines);
            } catch (PrinterException e) {
                getMainFrame().showError("KP", e.getMessage(), e);
            }
        }
    }

    /** The font at percent of its size, e.g. 150 for one and a half. */
    public static Font scaleFont(Font font, int percent) {
        // The size is computed in float arithmetic: a 12-point font at 150 gives 12 * 150 / 100 =
        // 18.0 points, and 100 keeps the size.
        return font.deriveFont(font.getSize2D() * percent / 100f);
    }

    /** The state of the station's devices. */
    public static DeviceRegistry getDeviceRegistry() {
        // A new registry on each call; it keeps no state.
        return new DeviceRegistry();
    }

    /**
     * The state of the station's devices: the cash register is available when its fiscal
     * printer's driver ([Printers] FiscalPrinter) can be made, the POS printer when table Device
     * has the station's POS printer.
     */
    public static final class DeviceRegistry {
        public AvailabilityState getStatus(ServiceCodes device) {
            try {
                // Getting the fiscal printer is the test itself: its result is not needed, only
                // that the call does not throw.
                if (device == ServiceCodes.CASH_REGISTER) {
                    MainApplication.getFiscalPrinter();
                    return AvailabilityState.AVAILABLE;
                }
                // Every other service code is judged by the POS printer: a device id of 0 from
                // createDevice for this station is taken as no printer.
                return PosDeviceFactory.createDevice(MainApplication.getDatabase().getSession(),
                        MainApplication.getPosNumber(), PosType.PosPrinter, null).getId().getValue() != 0
                                ? AvailabilityState.AVAILABLE : AvailabilityState.UNAAVAILABLEE;
            } catch (IllegalStateException | DeviceException e) {
                // Only IllegalStateException and DeviceException count as unavailable; any other
                // exception leaves the method.
                return AvailabilityState.UNAAVAILABLEE;
            }
        }
    }
}
