/*
 * Holds the whole program's state in static fields and serves it through static getters, so any
 * class can reach the settings, the database session, devices and services without having them
 * passed in. main must run first. It loads the settings file and opens the JDBC connection, builds
 * the controller, settings store, session manager and receipt service on that one session, and
 * starts the optional scanner, remote peer and lane. It then queues the main frame on the Swing
 * event thread and starts the data exchange last. Most getters read the settings file again on
 * each call, devices are built lazily inside synchronized getters and then kept, and many services
 * are made anew per call.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import javax.swing.JOptionPane;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.pinpad.EPinpadException;
import pl.com.galnolix.pinpad.acr83.Acr83Reader;
import unnamed.AccessControl;
import unnamed.SessionContext;
import unnamed.PosRepository;
import unnamed.RecordId;
import unnamed.PriceGroup;
import unnamed.Operator;
import unnamed.Action;
import unnamed.Amount;
import unnamed.SettingsFile;
import unnamed.AppConfig;
import unnamed.ImageCache;
import unnamed.ImageKey;
import unnamed.PriceGroup;
import unnamed.AppLogger;
import unnamed.AvailabilityState;
import unnamed.CardPaymentServices;
import unnamed.CardReceiptStore;
import unnamed.CardSlipPrinter;
import unnamed.BarcodeReader;
import unnamed.Best;
import unnamed.CashierContext;
import unnamed.DbException;
import unnamed.PosCacheFactory;
import unnamed.CheckMode;
import unnamed.CodeFormatList;
import unnamed.ConfigFactory;
import unnamed.CountryList;
import unnamed.DataRecord;
import unnamed.DbConnectionException;
import unnamed.DbSession;
import unnamed.DataExchange;
import unnamed.DbUtil;
import unnamed.ExchangeEngine;
import unnamed.ExchangeRepository;
import unnamed.ExportException;
import unnamed.ImageCacheFactory;
import unnamed.ImageKey;
import unnamed.MainAppFrame;
import pl.com.galnolix.paramconfig.ParamReader;
import unnamed.DeviceConfig;
import unnamed.DeviceIterator;
import unnamed.DialogResult;
import unnamed.DocumentId;
import unnamed.DocumentPrinter;
import unnamed.DocumentService;
import unnamed.DocumentType;
import unnamed.ConfigException;
import unnamed.PrintTemplates;
import unnamed.FiscalPrinter;
import unnamed.ItemKind;
import unnamed.ItemKinds;
import unnamed.ListEditor;
import unnamed.Messages2;
import unnamed.MsrReader;
import unnamed.MutableDataRecord;
import unnamed.PageRef;
import unnamed.PaymentConfigurator;
import unnamed.PetrolServer;
import unnamed.PosType;
import unnamed.PrepaidInfo;
import unnamed.PrepaidService;
import unnamed.PrintManager;
import unnamed.PrintSettings;
import unnamed.ProductRepository;
import unnamed.ReceiptConfirmAction;
import unnamed.ReceiptCriteria;
import unnamed.DocumentListServices;
import unnamed.ReceiptPromptMode;
import unnamed.SessionInfo;
import unnamed.ShiftCloseCallback;
import unnamed.ShiftCloseCashMode;
import unnamed.SettingsException;
import unnamed.ShiftCloseException;
import unnamed.SqlParam;
import unnamed.StartupParams;
import unnamed.Session;
import unnamed.StationController;
import unnamed.StationStateDao;
import unnamed.StoreException;
import unnamed.TablePrinter;
import unnamed.FrameActionManager;
import unnamed.ActionHandler;
import unnamed.ValueSource;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.Scale;
import unnamed.TerminalContext;
import unnamed.VimClient;
import unnamed.NcrCardPaymentUi;
import unnamed.PosModule;

/**
 * The application's static facade: its settings, services and devices. main starts the program:
 * it reads the settings file, opens the database, makes the services the main window reads and
 * opens the window with the operator login.
 */
public class MainApplication {

    /** The program's version, shown in the about box. */
    private static final String VERSION = "7.0";

    /** The settings file used when the first argument names none. */
    private static final String DEFAULT_SETTINGS_FILE = "config/pcpos7.ini";

    /**
     * Null until main loads it; almost every getter reads through it, so any call made before main
     * throws NullPointerException.
     */
    private static SettingsFile settings;
    private static AppLogger logger;
    private static DatabaseConfig databaseConfig;
    /**
     * One JDBC connection serves the whole program. The controller, settings store, receipt
     * service and most per-call services share its session, while openSession,
     * getPremiumConnection and getArchiveCashierContext each open connections of their own.
     */
    private static PosDatabase database;
    private static AppController controller;
    private static SettingsStore settingsStore;
    private static SessionManager sessionManager;
    private static ReceiptService receiptService;
    private static AppRuntime runtime;
    private static Keyboard keyboard;
    private static FiscalPrinter fiscalPrinter = null;
    /** With no [Scanner] Device, a reader that reads nothing. */
    private static BarcodeReader scanner = new BarcodeReader() {
        @Override
        protected boolean isReady() {
            return false;
        }

        @Override
        protected String nextBarcode() {
            return "";
        }
    };
    /**
     * The objects from here down are made when the class loads and are never replaced, so each of
     * their getters returns the same instance for the life of the process.
     */
    private static final CustomerDisplay customerDisplay = new CustomerDisplay();
    private static final TablePrinter tablePrinter = new TablePrinter();
    /**
     * Assigned in main after keyboard, because FrameActionManager is built on that keyboard
     * instance.
     */
    private static ActionManager actionManager;
    private static MsrReader msrReader = null;
    private static Acr83Reader pinpad = null;
    /**
     * Filled in main by CardPaymentServices.registerConfigured; this is the same object
     * getCardPayments returns, so later registrations are seen by every caller.
     */
    private static final CardPayments cardPayments = new CardPayments();
    private static final CardSlipPrinter cardPaymentPrinter = new CardSlipPrinter();
    private static final CardReceiptStore cardReceipts = new CardReceiptStore();
    private static final PaymentTerminals paymentTerminals = new PaymentTerminals();
    private static final DeviceManager deviceManager = new DeviceManager();
    private static final StationInfo stationInfo = new StationInfo();
    private static final PrinterManager printerManager = new PrinterManager();
    private static final ModuleManager moduleManager = new ModuleManager();
    private static final PrinterDrivers printerDrivers = new PrinterDrivers();

    /**
     * Starts the program with the settings file named by the first argument (default
     * config/pcpos7.ini). A settings file or database that cannot be opened ends the program with
     * exit code 1.
     */
    public static void main(String[] args) {
        // Only the first argument is read. A relative path resolves against the working directory,
        // so with no arguments config/pcpos7.ini is looked for there.
        Path file = Paths.get(args.length > 0 ? args[0] : DEFAULT_SETTINGS_FILE);
        try {
            // The settings file is loaded first; DatabaseConfig only wraps it, and the URL, user
            // and password are read from it in the next statement.
            settings = new SettingsFile(file);
            logger = new AppLogger("pcpos7");
            databaseConfig = new DatabaseConfig(settings);
            // A failure from here exits before any service is built, because every one of them
            // needs this connection's session.
            database = new PosDatabase(DriverManager.getConnection(databaseConfig.getUrl(),
                    databaseConfig.getUser(), databaseConfig.getPassword()));
        } catch (IOException | SQLException | DbConnectionException e) {
            // If the settings file failed to load, the logger has not been made yet, so the
            // message goes to stderr.
            System.err.println("PC-POS 7: " + e.getMessage());
            // exit does not return, so the code below runs only with settings, logger and database
            // all set.
            System.exit(1);
        }
        controller = new AppController(database.getSession());
        settingsStore = new SettingsStore(database.getSession());
        sessionManager = new SessionManager(databaseConfig, logger);
        // The receipt service receives the POS number as it is read now, as a plain int.
        receiptService = new ReceiptService(database.getSession(), databaseConfig.getPosNumber());
        runtime = new AppRuntime(new SessionInfo(AppConfig.getSettings().getReceiptPromptMode()));
        keyboard = new Keyboard();
        // Built on the keyboard made on the line above, so these two lines cannot swap places.
        actionManager = new FrameActionManager(keyboard);
        logger.log(Level.INFO, "PC-POS " + VERSION + ": " + file.toAbsolutePath());
        // Registers the card payment services named in the settings into cardPayments before the
        // frame opens.
        CardPaymentServices.registerConfigured(settings, cardPayments);

        // startLane moves its connection onto a thread of its own, while startScanner and
        // startRemotePeer call their start methods on main's thread.
        startScanner();
        startRemotePeer();
        startLane();
        // invokeLater only queues the frame's creation on the Swing event thread, so main goes on
        // to startDataExchange at once. The exchange therefore queues its own sessions with
        // invokeLater as well, which places them after this task.
        EventQueue.invokeLater(() -> AppConfig.openMainFrame(settings, logger, keyboard, new DeviceConfig(),
                new StartupParams(getFrameTitle()), settings.getBoolean("Display", "Compact", false)));
        startDataExchange();
    }

    /** Starts the barcode scanner of [Scanner] Device (its driver's class), when one is named. */
    private static void startScanner() {
        // An empty name keeps the idle reader.
        String device = settings.getString("Scanner", "Device", "");
        if (device.isEmpty()) {
            return;
        }
        try {
            // The class needs a public no-argument constructor. A missing class, a constructor
            // that throws, or a class that is not a BarcodeReader is logged as severe, and the
            // idle reader is kept.
            scanner = (BarcodeReader) Class.forName(device).getConstructor().newInstance();
            scanner.start();
        } catch (ReflectiveOperationException | ClassCastException e) {
            logger.log(Level.SEVERE, "Czytnik kodów " + device, e);
        }
    }

    /** The barcode scanner; one that reads nothing when the station has none. */
    public static BarcodeReader getScanner() {
        return scanner;
    }

    /**
     * Whether changes of documents leave the stock levels alone (system property
     * pcpos.stockUpdateDisabled, e.g. when the head office keeps the stock).
     */
    public static boolean isStockUpdateDisabled() {
        // Boolean.getBoolean is true only when the JVM system property equals "true", ignoring
        // case, for example -Dpcpos.stockUpdateDisabled=true. An absent property or any other text
        // gives false. It is read again on every call.
        return Boolean.getBoolean("pcpos.stockUpdateDisabled");
    }

    /**
     * Whether a saved formula prices the product it makes at the value of its ingredients (system
     * property pcpos.formulaAutoPurchasePrice).
     */
    public static boolean isFormulaAutoPurchasePrice() {
        // Set the same way as the other flags here, with -Dpcpos.formulaAutoPurchasePrice=true at
        // start.
        return Boolean.getBoolean("pcpos.formulaAutoPurchasePrice");
    }

    /**
     * Whether saving a document also records it in the history of document states (system
     * property pcpos.collectHistory).
     */
    public static boolean isCollectHistory() {
        return Boolean.getBoolean("pcpos.collectHistory");
    }

    /**
     * Extra JDBC properties of the connections to the premium database: a login timeout, so that
     * the background refresh, which reconnects in its cycle, does not hang on an unreachable
     * server.
     */
    public static Properties getDbOptions() {
        // A new Properties object per call, so a caller may add its own entries without affecting
        // the others.
        Properties options = new Properties();
        options.setProperty("loginTimeout", "5");
        return options;
    }

    // --- settings ---

    /** The settings file. */
    public static SettingsFile getParams() {
        // getParams, getIniFile, getIniSettings and getTitleBarConfig all return this one object,
        // so a change made through any of them is seen through all.
        return settings;
    }

    /** The settings file (the frame reads its [Printers] group through this name). */
    public static SettingsFile getIniFile() {
        return settings;
    }

    /** The settings file (the frame reads its [Crm] group through this name). */
    public static SettingsFile getIniSettings() {
        return settings;
    }

    /** The settings file, whose [TitleBar] group the title bar of the logged-in state reads. */
    public static SettingsFile getTitleBarConfig() {
        return settings;
    }

    /** The program's settings kept in the database (table Konfig). */
    public static SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public static DatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    /** The edition of the program ([Application] Variant). */
    public static AppVariant getVariant() {
        // valueOf needs an exact AppVariant constant name. An unknown Variant throws
        // IllegalArgumentException, and so do isFuelStation, isMiniMarket and getPetrolModule,
        // which all call this.
        return AppVariant.valueOf(settings.getString("Application", "Variant", "PcPos7"));
    }

    /** The start mode ([Application] Mode). */
    public static AppMode getAppMode() {
        // Taken from AppConfig's startup object rather than read from the settings file here.
        return AppConfig.getStartup().getAppMode();
    }

    /** Whether the program runs as the back office (PosAdmin mode). */
    public static boolean isBackOffice() {
        return getAppMode() == AppMode.PosAdmin;
    }

    /** Full gastronomy ([Application] Gastro = FULL). */
    public static boolean isGastro() {
        // The comparison ignores case, so "full" and "Full" both count. Any other value, or the
        // default NONE, makes both isGastro and isGastroLight false.
        return settings.getString("Application", "Gastro", "NONE").equalsIgnoreCase("FULL");
    }

    /** Gastronomy light ([Application] Gastro = LIGHT). */
    public static boolean isGastroLight() {
        return settings.getString("Application", "Gastro", "NONE").equalsIgnoreCase("LIGHT");
    }

    /** Whether the main view is the restaurant's table view ([Application] RestaurantView). */
    public static boolean isRestaurant() {
        return settings.getBoolean("Application", "RestaurantView", false);
    }

    /** The window title before the operator's roles and name (buildMenuBar). */
    public static String getFrameTitle() {
        // The default ends in " - " so that the operator's roles and name can follow it directly.
        return settings.getString("Application", "Title", "PC-POS 7 - ");
    }

    /** The title before the operator's roles and name on the user title (setupUserTitle). */
    public static String getTitlePrefix() {
        return settings.getString("Application", "TitlePrefix", "PC-POS 7 - ");
    }

    /** Whether the frame's commands start enabled ([Application] EnabledOnStart). */
    public static boolean isEnabledOnStart() {
        return settings.getBoolean("Application", "EnabledOnStart", true);
    }

    /** The directory of the backup made at exit ([Database] BackupPath); empty for none. */
    public static String getBackupPath() {
        return settings.getString("Database", "BackupPath", "");
    }

    /** The CLM server's address ([Clm] Address), or null when none is set. */
    public static String getClmConnection() {
        // Unlike the empty-string defaults elsewhere, the default here is null, and null is what
        // getClpsClient tests for.
        return settings.getString("Clm", "Address", null);
    }

    /** The prepaid top-up settings ([Prepaid] Enabled, ImportEnabled, Providers). */
    public static PrepaidInfo getPrepaidInfo() {
        return new PrepaidInfo(settings.getBoolean("Prepaid", "Enabled", false),
                settings.getBoolean("Prepaid", "ImportEnabled", false), settings.getList("Prepaid", "Providers"));
    }

    /** [Modules] PcLoyalty. */
    public static boolean isPcLoyaltyEnabled() {
        return settings.getBoolean("Modules", "PcLoyalty", false);
    }

    /** [Modules] MPlatform. */
    public static boolean isMPlatformEnabled() {
        return settings.getBoolean("Modules", "MPlatform", false);
    }

    /** [Modules] InventoryExport. */
    public static boolean isInventoryExportEnabled() {
        return settings.getBoolean("Modules", "InventoryExport", false);
    }

    /** Whether the database cleanup is offered ([Modules] Cleanup). */
    public static boolean isCleanupAvailable() {
        return settings.getBoolean("Modules", "Cleanup", false);
    }

    /** The petrol module: inactive unless the program is the petrol edition. */
    public static PetrolModule getPetrolModule() {
        // A new PetrolModule on each call from the current variant, so an unknown Variant throws
        // here too.
        return new PetrolModule(getVariant());
    }

    // --- services of the start ---

    public static AppLogger getLogger() {
        return logger;
    }

    public static PosDatabase getDatabase() {
        return database;
    }

    public static AppController getController() {
        return controller;
    }

    public static AppRuntime getRuntime() {
        return runtime;
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    public static ReceiptService getReceiptService() {
        return receiptService;
    }

    /** The rights of the operator logged in. */
    public static AccessControl getRights() {
        // The same call as getUserRights: AppConfig is asked on each call, so the answer follows
        // whichever operator is logged in at that moment.
        return AppConfig.getAccessControl();
    }

    public static Keyboard getKeyboard() {
        return keyboard;
    }

    /** The main window's view. */
    public static MainView getMainView() {
        // Goes through AppConfig's main frame, so it needs the frame that main's queued task
        // opens.
        return AppConfig.getMainFrame().getMainView();
    }

    /** The licence: no key is made, so the program runs with the demo licence. */
    public static License getLicense() {
        return License.DEMO;
    }

    /** Whether the program runs with a licence key (the demo licence has none). */
    public static boolean isLicensed() {
        // Always false, because DEMO.isDemo() returns true. isExtraModulePurchased and
        // isMultiPaymentAvailable, which return this, are therefore false too.
        return !getLicense().isDemo();
    }

    public static String getVersion() {
        return VERSION;
    }

    /** The date the program was built: the time of its compiled main class, as yyyy-MM-dd. */
    public static String getBuildDate() {
        // Uses the last-modified time reported by the class resource's URL connection. An unknown
        // time is reported as 0 and formats as the epoch day, and an IOException gives an empty
        // string.
        try {
            URLConnection classFile = MainApplication.class.getResource("MainApplication.class").openConnection();
            // The SimpleDateFormat is made per call because an instance is not safe to share
            // between threads.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(classFile.getLastModified()));
        } catch (IOException e) {
            return "";
        }
    }

    /** Shows an error, and logs it with its cause. */
    public static void showError(String title, String message, Exception cause) {
        // Logged before the dialog is shown, because showMessageDialog is modal and blocks until
        // the operator closes it.
        logger.log(Level.SEVERE, title + ": " + message, cause);
        // The main panel is the dialog's parent, so the dialog is placed over the main window.
        // Like any Swing call, it belongs on the event thread.
        JOptionPane.showMessageDialog(controller.getMainPanel(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Shows an error, and logs it with its cause. */
    public static void showErrorDialog(String title, String message, Exception cause) {
        showError(title, message, cause);
    }

    public static void showInfo(String title, String message) {
        JOptionPane.showMessageDialog(controller.getMainPanel(), message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** A yes/no question; closing the question answers NO. */
    public static DialogResult askQuestion(String title, String message) {
        int answer = JOptionPane.showConfirmDialog(controller.getMainPanel(), message, title, JOptionPane.YES_NO_OPTION);
        // Every answer other than YES maps to NO, including CLOSED_OPTION.
        return answer == JOptionPane.YES_OPTION ? DialogResult.YES : DialogResult.NO;
    }

    /**
     * Ends the work of the program before the process exits: closes the database. The session
     * is closed before (SessionManager.close).
     */
    public static void shutdown() {
        // The remote peer and the data exchange are stopped before the database closes. Each of
        // them is null unless main started it, hence the checks.
        logger.log(Level.INFO, "Koniec pracy programu");
        if (remotePeer != null) {
            remotePeer.dispose();
        }
        if (exchange != null) {
            exchange.shutdown();
        }
        // The shared session closes here, so nothing may use database after shutdown.
        database.close();
    }

    // --- the program's services ---

    public static AppInstance getInstance() {
        // A new AppInstance per call; it holds no state and reads the settings inside each of its
        // methods.
        return new AppInstance();
    }

    public static AppServices getServices() {
        // getServices and getSessionContext both return a new DocumentListServices on each call.
        return new DocumentListServices();
    }

    /** The operator logged in, as an invoice being changed checks it: an operator has one password. */
    public static LoginContext getContext() {
        // The operator id is read when getOperator() builds the LoggedOperator, not when
        // getContext is called, so the result follows the operator logged in at that later moment.
        // The cashier id, the cashier's password id and the operator's password id are all that
        // one id.
        return () -> new LoggedOperator() {
            private final DocumentId id = sessionManager.getOperatorContext().getCurrentOperator().getId();

            @Override
            public CashierAccount getCashier() {
                return new CashierAccount() {
                    @Override
                    public DocumentId getId() {
                        return id;
                    }

                    @Override
                    public DocumentId getPasswordId() {
                        return id;
                    }
                };
            }

            @Override
            public DocumentId getPasswordId() {
                return id;
            }
        };
    }

    /** [Invoice] SingleReceipt: an invoice is issued to one receipt only. */
    public static boolean isSingleReceiptMode() {
        return settings.getBoolean("Invoice", "SingleReceipt", false);
    }

    /** The fuel station's edition ([Application] Variant=PcPos7Petrol). */
    public static boolean isFuelStation() {
        return getVariant() == AppVariant.PcPos7Petrol;
    }

    /** The mini-market edition ([Application] Variant MiniMarket). */
    public static boolean isMiniMarket() {
        return getVariant() == AppVariant.MiniMarket;
    }

    /** Whether the POS database is a copy kept in step with the head office's. */
    public static boolean isClientServer() {
        // True only in the PCM72_DBSYNCH and PREMIUM_DBSYNCH modes; getWorkMode reports offline in
        // exactly these cases.
        return databaseConfig.getSynchronization().isAvailable();
    }

    /** [Application] ServerInstance: the station is the server of the others in the shop. */
    public static boolean isServerInstance() {
        return settings.getBoolean("Application", "ServerInstance", false);
    }

    /** [Receipt] QuickStart: a new receipt is ready for a code at once. */
    public static boolean isQuickStart() {
        return settings.getBoolean("Receipt", "QuickStart", true);
    }

    /** [Receipt] ExtendedStart: a new receipt asks for its description first. */
    public static boolean isExtendedStart() {
        return settings.getBoolean("Receipt", "ExtendedStart", false);
    }

    /** Whether the database connection is open. */
    public static boolean isDatabaseReady() {
        try {
            // Gives false when database is still null before main, when the connection is closed,
            // and when isClosed throws SQLException.
            return database != null && !database.getConnection().isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /** [Modules] Alchemy. */
    public static boolean isAlchemyEnabled() {
        return settings.getBoolean("Modules", "Alchemy", false);
    }

    /**
     * The extra module (several receipts at once, the document list of the mini-market) comes with
     * a licence; the demo licence has none.
     */
    public static boolean isExtraModulePurchased() {
        return isLicensed();
    }

    /** Paying with several forms at once in the card panel screens comes with a licence; the demo licence has none. */
    public static boolean isMultiPaymentAvailable() {
        return isLicensed();
    }

    /** [Modules] Services: services are sold too. */
    public static boolean isServicesModuleEnabled() {
        return settings.getBoolean("Modules", "Services", false);
    }

    /** Whether the station has its printer ([Printers] FiscalPrinter, the class of its driver). */
    public static boolean isPrinterAvailable() {
        // True for any non-empty class name. The driver is not loaded here, so a wrong name shows
        // only at the first getFiscalPrinter call, and with no name getFiscalPrinter still builds
        // stubs.FilePrinter.
        return !settings.getString("Printers", "FiscalPrinter", "").isEmpty();
    }

    /**
     * The origin role of the operator logged in: PosAdmin before the external user and the external
     * cashier; null for an operator of the station's own.
     */
    public static OperatorRole getOperatorRole() {
        // The first role listed is kept, and only PosAdmin replaces it. Roles [X, PosAdmin] give
        // PosAdmin, roles [X, Y] give X, and an empty list gives null.
        OperatorRole role = null;
        for (OperatorRole origin : sessionManager.getOperatorContext().getCurrentOperator().getUser(false).getRoles()) {
            if (role == null || origin == OperatorRole.PosAdmin) {
                role = origin;
            }
        }
        return role;
    }

    public static int getPosNumber() {
        return databaseConfig.getPosNumber();
    }

    /** A connection of its own to the station's (premium) database, for work on other threads. */
    public static DbSession getPremiumConnection() throws DbConnectionException {
        // Each call opens a new connection that belongs to the caller and is separate from the
        // shared session.
        return DbSession.open(databaseConfig.getUrl(), databaseConfig.getUser(), databaseConfig.getPassword());
    }

    /** The client of the CLPS server at [Clm] Address (host:port); null when none is set. */
    public static ClpsClient getClpsClient() {
        // Null when [Clm] Address is unset. The address is split into host and port only in
        // refresh, so a malformed address fails there rather than here.
        String address = getClmConnection();
        return address == null ? null : new ClpsClient(address);
    }

    public static DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public static StationInfo getStationInfo() {
        return stationInfo;
    }

    public static PrinterManager getPrinterManager() {
        return printerManager;
    }

    public static ModuleManager getModuleManager() {
        return moduleManager;
    }

    public static HardwareConfig getHardwareConfig() {
        // A new object per call; table Device is queried each time getPrinterConfig runs.
        return new HardwareConfig();
    }

    public static PrinterDrivers getPrinterDrivers() {
        return printerDrivers;
    }

    /** The kinds of the products of the product list. */
    public static ItemKinds getProductListContext() {
        // All ItemKind values, in declaration order.
        return new ItemKinds(ItemKind.values());
    }

    public static ProductRepository getProductSearch() {
        // A new repository on the shared session for each call.
        return new ProductRepository(database.getSession());
    }

    public static ApplicationContext getAppContext() {
        return new ApplicationContext();
    }

    /** The formats of barcodes with a weight or price, that product codes are read from. */
    public static CodeFormatList getBarcodeDecoder() {
        // The code formats are loaded from the database on every call.
        return new CodeFormatList(PosDatabase.codeFormats(database.getSession()));
    }

    /** Where the editors keep their settings. */
    public static SettingsStore getEditorContext() {
        return settingsStore;
    }

    public static CardPayments getCardPayments() {
        return cardPayments;
    }

    public static PaymentTerminals getPaymentTerminals() {
        return paymentTerminals;
    }

    public static DeviceContext getDeviceContext() {
        // The lambda reads database when getConnection runs, so it returns the shared session even
        // when it is called long after this getter.
        return () -> database.getSession();
    }

    /** The rights of the operator logged in. */
    public static AccessControl getUserRights() {
        return AppConfig.getAccessControl();
    }

    /** The station works offline when its database is a copy kept in step with the head office's. */
    public static WorkMode getWorkMode() {
        // The mode is checked when isOffline is called, not when getWorkMode is, so it reflects
        // the settings at that moment.
        return () -> databaseConfig.getSynchronization().isAvailable();
    }

    /** Reads the amounts typed at the sale. */
    public static ValueParser getValueParser() {
        // Blank text reads as zero, and a comma is taken as the decimal point, so " 12,50 "
        // reaches Amount.parse as "12.50". A null text throws NullPointerException at trim.
        return text -> Amount.parse(text.trim().isEmpty() ? "0" : text.trim().replace(',', '.'));
    }

    /**
     * The fiscal printer of the station: the class named by [Printers] FiscalPrinter (the printer's
     * driver, or its stand-in stubs.FilePrinter), made at its first use.
     */
    public static synchronized FiscalPrinter getFiscalPrinter() {
        // Made once inside the class lock, so two threads cannot each build a driver. With no
        // FiscalPrinter set, the class stubs.FilePrinter is loaded.
        if (fiscalPrinter == null) {
            fiscalPrinter = driver(FiscalPrinter.class, settings.getString("Printers", "FiscalPrinter", "stubs.FilePrinter"),
                    "Sterownik drukarki fiskalnej ");
        }
        return fiscalPrinter;
    }

    /**
     * The magnetic stripe reader of the station: the class named by [Devices] MsrReader (the
     * reader's driver, or its stand-in stubs.FileMsrReader), made at its first use.
     */
    public static synchronized MsrReader getMsrReader() {
        // Made once inside the class lock, like getFiscalPrinter, from the class that [Devices]
        // MsrReader names.
        if (msrReader == null) {
            msrReader = driver(MsrReader.class, settings.getString("Devices", "MsrReader", "stubs.FileMsrReader"),
                    "Sterownik czytnika kart ");
        }
        return msrReader;
    }

    /** Whether the customer answers the card terminal's questions on the pinpad ([Pinpad] Enabled). */
    public static boolean isPinpadEnabled() {
        return settings.getBoolean("Pinpad", "Enabled", false);
    }

    /**
     * The customer's pinpad (ACR83) through the library wrapper class [Pinpad] Loader, which loads
     * the library from [Pinpad] DllPath; made at its first use.
     */
    public static synchronized Acr83Reader getPinpad() throws EPinpadException {
        if (pinpad == null) {
            // If the constructor throws EPinpadException, pinpad stays null and the next call
            // tries again.
            pinpad = new Acr83Reader(settings.getString("Pinpad", "Loader", "JacspcscLoader"),
                    settings.getString("Pinpad", "DllPath", ""));
        }
        return pinpad;
    }

    /** A new object of the driver class named, of the device's type. */
    private static <T> T driver(Class<T> type, String driver, String what) {
        // Class.forName finds the class, which must have a public no-argument constructor. Any
        // reflective failure, or a class of the wrong type, becomes an IllegalStateException whose
        // message starts with the given prefix and the name, for example "Waga " plus the name.
        // The lazy getters therefore leave their field null and retry on the next call.
        try {
            return type.cast(Class.forName(driver).getConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException(what + driver + ": " + e, e);
        }
    }

    /** How the on-screen keypad reads what is typed. */
    public static InputMode getKeypadMode() {
        // The same value as DocumentHelper.getInputMode, read from [Display] InputMode.
        return DocumentHelper.getInputMode();
    }

    public static PosOptions getPosOptions() {
        return new PosOptions();
    }

    public static ShiftManager getShiftManager() {
        return new ShiftManager();
    }

    public static DocumentService getDocumentService() {
        return new DocumentService(database.getSession());
    }

    /** The shift of the operator logged in at this station. */
    public static CashierContext getCashierContext() {
        // A new context on the shared session for this POS number on each call.
        return new CashierContext(database.getSession(), getPosNumber());
    }

    /**
     * The shifts kept in the archive database ([Database] ArchiveUrl, e.g. a copy restored from the
     * backup; the user and password of the station's database).
     *
     * @throws DbConnectionException when the archive cannot be opened
     */
    public static CashierContext getArchiveCashierContext() throws DbConnectionException {
        // The ArchiveUrl is passed to DbSession.open as written, with the station's user and
        // password. Each call opens a new connection, which the returned context holds.
        return new CashierContext(DbSession.open(settings.getString("Database", "ArchiveUrl", ""),
                databaseConfig.getUser(), databaseConfig.getPassword()), getPosNumber());
    }

    public static DocumentStore getDocumentStore() {
        return new DocumentStore();
    }

    public static Configuration getConfiguration() {
        return new Configuration();
    }

    /** The data directory is [Paths] DataDirectory (default ./data/), always ending with a separator. */
    public static AppPaths getPaths() {
        // A directory ending in "/" or in the platform separator is kept as it is; otherwise the
        // separator is appended. For example, "data" becomes "data/" on Linux and "C:\pos" becomes
        // "C:\pos\" on Windows. The value is read once per call and captured by the lambda.
        String dir = settings.getString("Paths", "DataDirectory", "./data/");
        String data = dir.endsWith("/") || dir.endsWith(java.io.File.separator) ? dir : dir + java.io.File.separator;
        return () -> data;
    }

    /** [Receipt] PriceGroup: the price the item tables show (RETAIL, WHOLESALE, NIGHT or EXTRA). */
    public static PriceSettings getPriceSettings() {
        // The setting is read and checked when getPriceSettings is called, so an unknown name
        // throws IllegalArgumentException here rather than at getPriceGroup.
        PriceGroup group = PriceGroup.valueOf(settings.getString("Receipt", "PriceGroup", "RETAIL"));
        return () -> group;
    }

    /** The images of the card panels: those the main window read from ParamConfig (group CardPanels). */
    public static CardPanelContext getCardPanelContext() {
        // The frame is looked up each time getImages runs, so this context can be taken before the
        // frame exists.
        return () -> AppConfig.getMainFrame().getCachedImage(ImageKey.CardPanels);
    }

    /**
     * The cash drawer at the opening (create) or the close of the cashier's shift: Open, and the
     * cash the drawer should hold (ExpectedCash, at the close).
     */
    public static DataRecord getCashDrawerDocument(boolean create) {
        // Open is true at an opening. ExpectedCash is zero at an opening or when no shift is open;
        // otherwise it is the current shift's takings entry that the code names. For example,
        // closing a shift whose entry holds 350.00 gives Open=false and ExpectedCash=350.00. The
        // shift is looked up even when create is true.
        MutableDataRecord drawer = new MutableDataRecord();
        drawer.put("Open", create);
        CashierContext.CashierShift shift = getCashierContext().getCurrentShift();
        drawer.put("ExpectedCash", create || !shift.isOpen() ? Amount.ZERO.toBigDecimal()
                : shift.getTakings().get("Gotówka w szufladzie").toBigDecimal());
        return drawer;
    }

    /** The printer of the print templates of the Kontrola menu. */
    public static PrintManager getPrintManager() {
        return new PrintManager();
    }

    /** The options of a new invoice to receipts ([Invoice] PrintEnabled, CopyEnabled, EditEnabled). */
    public static InvoiceSettings getInvoiceSettings() {
        // Each flag is read when its method is called, not when this object is made.
        return new InvoiceSettings() {
            @Override
            public boolean isPrintEnabled() {
                return settings.getBoolean("Invoice", "PrintEnabled", false);
            }

            @Override
            public boolean isCopyEnabled() {
                return settings.getBoolean("Invoice", "CopyEnabled", false);
            }

            @Override
            public boolean isEditEnabled() {
                return settings.getBoolean("Invoice", "EditEnabled", false);
            }
        };
    }

    /** The options of an invoice shown again ([Invoice] SaveToFile, InvoiceBook, PrintInvoice). */
    public static InvoiceConfig getConfig() {
        // Each flag is read per call, as in getInvoiceSettings.
        return new InvoiceConfig() {
            @Override
            public boolean isSaveToFile() {
                return settings.getBoolean("Invoice", "SaveToFile", false);
            }

            @Override
            public boolean isInvoiceBook() {
                return settings.getBoolean("Invoice", "InvoiceBook", false);
            }

            @Override
            public boolean isPrintInvoice() {
                return settings.getBoolean("Invoice", "PrintInvoice", false);
            }
        };
    }

    public static CustomerDisplay getCustomerDisplay() {
        return customerDisplay;
    }

    /** The document printer: the printer's text printout. */
    public static DocumentPrinter getDocumentPrinter() {
        return new DocumentPrinter();
    }

    /** The controller of the station's database: its products and station-state documents. */
    public static DatabaseController getDatabaseController() {
        // A new StationController on each call.
        return new StationController();
    }

    /** The profiles of operators. */
    public static PosDatabase.Table getProfileManager() {
        return PosDatabase.profiles(database.getSession());
    }

    /** The prepaid and bill-payment providers at [Prepaid] Host and Port. */
    public static PrepaidService getPrepaidService() {
        // Host defaults to localhost and Port to 4610 when their keys are absent; each call makes
        // a new service.
        return new PrepaidService(settings.getString("Prepaid", "Host", "localhost"), settings.getInt("Prepaid", "Port", 4610));
    }

    /** The fuel station's controller of the dispensers and tanks at [Petrol] Host and Port. */
    public static PetrolServer getPetrolServer() {
        // Host and Port come from the session's petrol parameters, read at each call, and each
        // call makes a new server object.
        DataRecord parameters = Session.getSettings().getPetrolParameters();
        return new PetrolServer(parameters.getString("Host"), parameters.getInt("Port"));
    }

    /**
     * The fuel-site controller of the petrol edition (its dispensers at [Petrol] Host and Port), made
     * at the first call; null in the other editions.
     */
    public static synchronized Best getBest() {
        // Outside the petrol edition, best stays null and every call checks the variant again. In
        // the petrol edition the controller is built once, with the RefreshSec value from the
        // session's petrol parameters.
        if (best == null && isFuelStation()) {
            best = new Best(getPetrolServer(), Session.getSettings().getPetrolParameters().getInt("RefreshSec"));
        }
        return best;
    }

    /** The names of the document types of the mini-market's document lists. */
    public static DocumentTypes getDocumentTypes() {
        // Each getName(type) call goes to StockDocuments.nameOf(type).
        return unnamed.StockDocuments::nameOf;
    }

    /** The engine of the data exchange with the head office; null when [DataExchange] Host is not set. */
    public static ExchangeEngine getExchangeEngine() {
        // Also null before startDataExchange has run, and when it failed to connect.
        return exchange != null ? exchange.getEngine() : null;
    }

    /** The countries the head office sent with its data (kept as ExchangeRecord of kind Country). */
    public static CountryList getCountries() {
        // The rows are ordered by ExtId, so the list follows the database's string order. The
        // cursor is closed even when reading a row throws.
        ArrayList<String> countries = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(database.getSession(), "SELECT ExtId FROM ExchangeRecord WHERE Kind ="
                + " 'Country' ORDER BY ExtId", DbUtil.newParams(), null, false);
        try {
            while (rows.hasNext()) {
                countries.add(rows.next().getString("ExtId"));
            }
        } finally {
            rows.close();
        }
        return new CountryList(countries);
    }

    public static ActionManager getActionManager() {
        return actionManager;
    }

    /** The printer of report tables: it prints their bands on the fiscal printer's text printout. */
    public static TablePrinter getTablePrinter() {
        return tablePrinter;
    }

    /** The heading and the amount format of the document lists' printouts ([Printers] ListLayout, ListFormat). */
    public static PrintSettings getPrintSettings() {
        // Both the layout and the format are taken from AppConfig's instance defaults on each
        // call.
        return new PrintSettings(AppConfig.getInstance().getDefaultLayout(), AppConfig.getInstance().getDefaultFormat());
    }

    /**
     * The settings of the station's devices: [Devices] Sound (the error sound), [Invoice]
     * PrintTypeChoice (a VAT invoice asks for a normal or a gastronomic printout), [Devices]
     * DeviceRequired (a sale operation that prints needs a printer ready).
     */
    public static DeviceSettings getDeviceSettings() {
        // Each flag is read when asked. Sound defaults to on, and the other two default to off.
        return new DeviceSettings() {
            @Override
            public boolean isSoundEnabled() {
                return settings.getBoolean("Devices", "Sound", true);
            }

            @Override
            public boolean isPrintTypeChoiceEnabled() {
                return settings.getBoolean("Invoice", "PrintTypeChoice", false);
            }

            @Override
            public boolean isDeviceRequired() {
                return settings.getBoolean("Devices", "DeviceRequired", false);
            }
        };
    }

    /** The card log: each card operation and its outcome. */
    public static AppLogger getCardPaymentDisplay() {
        // ConfigFactory is asked on each call for the CardPayment logger, with the main logger
        // passed in.
        return ConfigFactory.create("CardPayment", logger);
    }

    /** The printer of the card slips: the fiscal printer's non-fiscal printouts. */
    public static ICardPaymentPrinter getCardPaymentPrinter() {
        return cardPaymentPrinter;
    }

    /** The card slips kept to be printed later. */
    public static CardReceiptStore getCardReceipts() {
        return cardReceipts;
    }

    // --- the services the frame and its dialogs call ---

    /** Sale settings and the main window's state, as the invoice and receipt items read them. */
    public static final class AppInstance {
        /** [Receipt] ReturnAllowed: products that are not returnable may be returned too. */
        public boolean isReturnAllowed() {
            return settings.getBoolean("Receipt", "ReturnAllowed", false);
        }

        /** [Receipt] MinPriceCheck: a discount does not take a price below the product's minimum. */
        public boolean isMinPriceCheckEnabled() {
            // Defaults to true, so the minimum price is checked unless the setting turns the check
            // off.
            return settings.getBoolean("Receipt", "MinPriceCheck", true);
        }

        /**
         * [Receipt] SelectByCard: a customer's card is taken whenever it has a number and is not
         * blocked, inactive or rejected, whatever its validity.
         */
        public boolean isSelectByCard() {
            return settings.getBoolean("Receipt", "SelectByCard", false);
        }

        /**
         * Online unless the database works offline (a *_DBSYNCH mode); the check of a tax number
         * typed is [Invoice] NipCheck: NO, WARNING (asks) or YES (refuses a wrong one).
         */
        public WindowState getMainWindow() {
            // isOnline is the negation of getWorkMode().isOffline(), so it is false in the two
            // DBSYNCH modes. getStatus reads NipCheck on each call, and a name that is not a
            // CheckMode constant throws IllegalArgumentException.
            return new WindowState() {
                @Override
                public boolean isOnline() {
                    return !getWorkMode().isOffline();
                }

                @Override
                public CheckMode getStatus() {
                    return CheckMode.valueOf(settings.getString("Invoice", "NipCheck", "WARNING"));
                }
            };
        }

        /**
         * Reads again what the main window keeps of the data an import changes: the images of
         * the card panels; then paints the window again.
         */
        public void reloadData() {
            // A new image cache is built from the CardPanels group, read through the controller's
            // connection, with Icons.DEFAULT at 100 pixels passed to the factory. It is merged
            // into the frame's existing cache with putAll rather than replacing that cache object,
            // so holders of the cache from getCardPanelContext see the new images.
            MainAppFrame frame = AppConfig.getMainFrame();
            ParamReader reader = new ParamReader(controller.getConnection());
            reader.setGroup("CardPanels");
            frame.getCachedImage(ImageKey.CardPanels).putAll(
                    ImageCacheFactory.create(reader, Icons.DEFAULT.getIcon(100, false), null));
            // The repaint goes through invokeLater, so it runs on the event thread whichever
            // thread called reloadData.
            EventQueue.invokeLater(frame::refreshView);
        }

        /** [Customers] LicensePlateReadOnly: a customer's licence plate is not edited at the station. */
        public boolean isLicensePlateReadOnly() {
            // Defaults to true, so the plate is read-only unless the setting turns that off.
            return settings.getBoolean("Customers", "LicensePlateReadOnly", true);
        }
    }

    /** The connection state of the main window. */
    public interface WindowState {
        boolean isOnline();

        CheckMode getStatus();
    }

    /** The users, documents, stations and receipt criteria of the document lists. */
    public interface AppServices {
        ValueSource getUsers();

        DocumentStore getDocumentStore();

        PosTable getPosTable();

        ReceiptCriteria createReceiptCriteria();
    }

    /** The table of the stations. */
    public interface PosTable {
        DeviceIterator open(boolean all);
    }

    /** The operator of the invoice being edited. */
    public interface LoginContext {
        LoggedOperator getOperator();
    }

    public interface LoggedOperator {
        CashierAccount getCashier();

        DocumentId getPasswordId();
    }

    public interface CashierAccount {
        DocumentId getId();

        DocumentId getPasswordId();
    }

    /** The client of the CLPS loyalty server. */
    public static final class ClpsClient {

        private final String address;

        ClpsClient(String address) {
            this.address = address;
        }

        /**
         * Asks the server to refresh what (RULES, CARDS, MAXDISCOUNT, MESSAGECODES) from CLM: one
         * line "REFRESH what" out, one line back, "OK count" or "ERROR text".
         *
         * @return the number of records the server refreshed
         * @throws IOException when the server cannot be reached or refuses
         */
        public int refresh(String what) throws IOException {
            // The address is split at the last colon, so "server:7001" gives host "server" and
            // port 7001. Without a colon, colon is -1 and substring(0, -1) throws
            // StringIndexOutOfBoundsException, which the catch below turns into an IOException.
            int colon = address.lastIndexOf(':');
            // try-with-resources closes the socket on every path, including the ones that throw.
            try (java.net.Socket socket = new java.net.Socket()) {
                // The connect waits at most 10 seconds, and a refused or timed-out connect reaches
                // the caller as an IOException.
                socket.connect(new java.net.InetSocketAddress(address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1).trim())), 10000);
                // Each read then waits up to 60 seconds; a timeout throws SocketTimeoutException,
                // which is an IOException.
                socket.setSoTimeout(60000);
                // The command is one UTF-8 line ending in \n, for example "REFRESH CARDS\n".
                socket.getOutputStream().write(("REFRESH " + what + "\n").getBytes(StandardCharsets.UTF_8));
                // Only the first line of the answer is read.
                String answer = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(),
                        StandardCharsets.UTF_8)).readLine();
                // A null answer means the server closed without sending a line. Any line not
                // starting with "OK " is thrown with that line as the message, for example "ERROR
                // busy".
                if (answer == null || !answer.startsWith("OK ")) {
                    throw new IOException(answer == null ? "Serwer CLPS nie odpowiedział" : answer);
                }
                // "OK 42" returns 42, while "OK x" throws NumberFormatException, which becomes an
                // IOException naming the address.
                return Integer.parseInt(answer.substring(3).trim());
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                // Only parse and index failures are wrapped here; socket errors pass through
                // unchanged.
                throw new IOException("Adres CLPS " + address + ": " + e.getMessage(), e);
            }
        }
    }

    /** The devices of the station. */
    public static final class DeviceManager {
        /** The station's card terminal. */
        public PaymentTerminal getPaymentTerminal() {
            return new PaymentTerminal();
        }
    }

    /** The station's card terminal: what its slips say of the shop. */
    public static final class PaymentTerminal {
        /** [CardPayment] ShopInfo; null when not set (the shop's settings are used). */
        public String getInfo() {
            // An unset ShopInfo and an empty one both give null.
            String info = settings.getString("CardPayment", "ShopInfo", "");
            return info.isEmpty() ? null : info;
        }
    }

    /** The station the program runs on. */
    public static final class StationInfo {
    }

    /** The printers of the station. */
    public static final class PrinterManager {
    }

    /** The modules of the program. */
    public static final class ModuleManager {
    }

    /** The devices of this station (table Device). */
    public static final class HardwareConfig {
        /** The settings of the station's POS printer; empty when it has none. */
        public DataRecord getPrinterConfig() {
            // The query filters on this POS number and on the PosPrinter type's name. When no row
            // matches, querySingle's null becomes an empty record, so callers always get a record.
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosNumber", getPosNumber()));
            params.add(DbUtil.param("Type", PosType.PosPrinter.name()));
            DataRecord device = DbUtil.querySingle(database.getSession(),
                    "SELECT * FROM Device WHERE PosNumber = :PosNumber AND Type = :Type", params, null, false);
            return device != null ? device : new MutableDataRecord();
        }
    }

    /** The drivers of the POS printers. */
    public static final class PrinterDrivers {
    }

    /** The settings of the sale and the lists, from the settings file and the database. */
    public static final class ApplicationContext {
        /** The columns of the product list the operator hid (ListEditor), under HiddenColumns. */
        public DataRecord getProductListConfig() {
            // The key is the product list title from the Messages2 bundle, so the stored hidden
            // columns are looked up under that text, and a different bundle text leads to a
            // different stored entry.
            MutableDataRecord config = new MutableDataRecord();
            try {
                config.putString("HiddenColumns", settingsStore.getValue(ListEditor.COLUMNS_SECTION,
                        Messages2.getBundle().getString("TMainAppFrame.Wykaz_towarow")));
            } catch (SettingsException e) {
                // A SettingsException gives an empty HiddenColumns value instead of an error.
                config.putString("HiddenColumns", "");
            }
            return config;
        }

        /** [Receipt] PrintSalesOrders: sales orders are printed. */
        public boolean isPrintSalesOrders() {
            return settings.getBoolean("Receipt", "PrintSalesOrders", false);
        }
    }

    /** The card payment services the program has, each registered by its service. */
    public static final class CardPayments {
        /**
         * Services are kept in registration order, and names are not checked for duplicates, so
         * getServiceByName returns the first service registered under a name.
         */
        private final List<ICardPaymentService> services = new ArrayList<>();

        public void register(ICardPaymentService service) {
            services.add(service);
        }

        public ICardPaymentServiceInfo[] getRegisteredServices() {
            // A new array on each call, so changing the array does not change the registry.
            return services.toArray(new ICardPaymentServiceInfo[0]);
        }

        /** The registered service of the name. */
        public ICardPaymentService getServiceByName(String name) throws ECardPaymentException {
            // A linear search by exact, case-sensitive name. When nothing matches it throws
            // ECardPaymentException rather than returning null.
            for (ICardPaymentService service : services) {
                if (service.getName().equals(name)) {
                    return service;
                }
            }
            throw new ECardPaymentException("Nie zarejestrowano usługi płatności kartą " + name);
        }
    }

    /** The configurators of the payment terminals, each registered by its terminal. */
    public static final class PaymentTerminals {
        /**
         * Kept in registration order; getConfigurators copies them into a new array on each call.
         */
        private final List<PaymentConfigurator> configurators = new ArrayList<>();

        public void register(PaymentConfigurator configurator) {
            configurators.add(configurator);
        }

        public PaymentConfigurator[] getConfigurators() {
            return configurators.toArray(new PaymentConfigurator[0]);
        }
    }

    /** The devices' database. */
    public interface DeviceContext {
        DbSession getConnection();
    }

    public interface WorkMode {
        boolean isOffline();
    }

    public interface ValueParser {
        Object parse(String text);
    }

    /** The POS options of the sale and the shift close. */
    public static final class PosOptions {
        /** [Receipt] TrainingMode: receipts of the training are not sent on. */
        public boolean isTrainingMode() {
            return settings.getBoolean("Receipt", "TrainingMode", false);
        }

        /** [Receipt] ListOption: whether the list of parked receipts opens in a tab. */
        public ReceiptPromptMode getReceiptListOption() {
            // Defaults to YES_NO_RECEIPT, and a name that is not a ReceiptPromptMode constant
            // throws IllegalArgumentException.
            return ReceiptPromptMode.valueOf(settings.getString("Receipt", "ListOption", "YES_NO_RECEIPT"));
        }

        /** Seconds the shift close waits for the cashier's logout ([Receipt] LogoutTimeout). */
        public int getLogoutTimeout() {
            return settings.getInt("Receipt", "LogoutTimeout", 30);
        }

        /** [Safe] ShiftCloseCashMode: how the cash of the closed shifts goes to the safe at the daily report. */
        public ShiftCloseCashMode getShiftCloseCashMode() {
            // Like the other enum settings here, an unknown name throws from valueOf at each call.
            return ShiftCloseCashMode.valueOf(settings.getString("Safe", "ShiftCloseCashMode", "CountedCash"));
        }

        /** [Safe] PayInsInCashierTotals: the cashier's totals hold the pay-ins of the shift. */
        public boolean isPayInsInCashierTotals() {
            return settings.getBoolean("Safe", "PayInsInCashierTotals", false);
        }

        /** [Safe] SafeValueMode: the safe takes the cashier's or the counted (real) amounts. */
        public SafeValueMode getSafeValueMode() {
            return SafeValueMode.valueOf(settings.getString("Safe", "SafeValueMode", "WITH_REAL_VALUES"));
        }
    }

    /** The cashier shifts of the station. */
    public static final class ShiftManager {
        /**
         * The shift is found through a new CashierContext on each call, so it is the current shift
         * at that moment.
         */
        public Shift getCurrentShift() {
            return getCashierContext().getCurrentShift();
        }

        /**
         * Closes the cashier's shift at once, the drawer taken as holding the cash expected; the
         * cashier's report is printed as at every close.
         *
         * @throws ShiftCloseException (not open) when the cashier has no open shift
         */
        public void closeShift(ShiftCloseAction action, boolean print) throws ShiftCloseException {
            // Nothing is counted. The amount passed to close is the shift's own takings entry, the
            // same entry that getCashDrawerDocument reports as ExpectedCash.
            CashierContext.CashierShift shift = getCashierContext().getCurrentShift();
            if (!shift.isOpen()) {
                throw new ShiftCloseException(true, "Zmiana nie jest otwarta", null);
            }
            shift.close(shift.getTakings().get("Gotówka w szufladzie"));
        }

        /**
         * Closes the cashier's shift with the cash counted in the drawer, then tells the callback.
         *
         * @throws ShiftCloseException (not open) when the cashier has no open shift
         */
        public void closeShiftAsync(ShiftCloseCallback callback, int logoutTimeout) throws ShiftCloseException {
            // The open state is checked before openCashDialog is called and again after it
            // returns. The callback runs only when the shift is closed by then, so a dialog left
            // without closing the shift calls nothing.
            if (!getCashierContext().getCurrentShift().isOpen()) {
                throw new ShiftCloseException(true, "Zmiana nie jest otwarta", null);
            }
            AppConfig.getMainFrame().openCashDialog(false);
            if (!getCashierContext().getCurrentShift().isOpen()) {
                callback.shiftClosed();
            }
        }
    }

    /** A cashier's shift. */
    public interface Shift {
        DocumentId getCashierId();

        int getId();
    }

    /** The store of documents: pages of the document list, cash drawer openings. */
    public static final class DocumentStore {
        /** The page of the document lists the store is at. */
        public PageRef getCurrentPage() {
            return new PageRef();
        }

        /** The document, or null when there is none. */
        public DataRecord findDocument(DocumentId id, boolean withLines) {
            // A new repository on the shared session per call, with the main logger.
            try {
                return new ExchangeRepository(database.getSession(), logger).findDocument(id, withLines, false);
            } catch (ExportException e) {
                // The checked ExportException is rethrown as the unchecked DbException, keeping
                // its message and cause.
                throw new DbException(e.getMessage(), e);
            }
        }

        /** Keeps the opening of the drawer by the cashier (table DrawerOpening). */
        public void registerDrawerOpening(DocumentId cashierId) throws StoreException {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosNumber", getPosNumber()));
            // An empty cashier id stores NULL in OperatorId; otherwise PosCacheFactory turns the
            // id into the database integer.
            params.add(DbUtil.param("OperatorId", cashierId.isEmpty() ? null : PosCacheFactory.getInstance()
                    .toInt(cashierId)));
            // OpenTime is the moment of the call, taken from the station's clock.
            params.add(DbUtil.param("OpenTime", new Date()));
            try {
                DbUtil.execute(database.getSession(), "INSERT INTO DrawerOpening (PosNumber, OperatorId, OpenTime)"
                        + " VALUES (:PosNumber, :OperatorId, :OpenTime)", params, "", false);
            } catch (DbException e) {
                // The DbException from the insert becomes the checked StoreException that callers
                // must handle.
                throw new StoreException(e.getMessage(), e);
            }
        }
    }

    /** The device and module configuration of the POS. */
    public static final class Configuration {
        /** The drawer of the station; it opens with the fiscal printer's, so it tells only the log. */
        public CashDrawer getCashDrawer() {
            return () -> logger.log(Level.INFO, "Szuflada otwarta");
        }

        /** [Receipt] MultiPayment: a receipt is paid with several forms at once. */
        public PaymentSettings getPaymentSettings() {
            return () -> settings.getBoolean("Receipt", "MultiPayment", false);
        }

        /** [Crm] ItemDatabase: the JDBC URL of the products of the RTV item tables (default the program's). */
        public String getItemDatabase() {
            // Each of the three URLs falls back to the program's own [Database] Url when its key
            // is unset, so with none of them set all three point at the same database.
            return settings.getString("Crm", "ItemDatabase", databaseConfig.getUrl());
        }

        /** [Crm] PriceDatabase: the JDBC URL of their prices (default the program's). */
        public String getPriceDatabase() {
            return settings.getString("Crm", "PriceDatabase", databaseConfig.getUrl());
        }

        /** [Crm] StockDatabase: the JDBC URL of their stock (default the program's). */
        public String getStockDatabase() {
            return settings.getString("Crm", "StockDatabase", databaseConfig.getUrl());
        }
    }

    public interface CashDrawer {
        void open();
    }

    public interface PaymentSettings {
        boolean isMultiPaymentEnabled();
    }

    /** The program's directories. */
    public interface AppPaths {
        String getDataDirectory();
    }

    public interface PriceSettings {
        PriceGroup getPriceGroup();
    }

    public interface CardPanelContext {
        ImageCache<String, BufferedImage> getImages();
    }

    public interface InvoiceSettings {
        boolean isPrintEnabled();

        boolean isCopyEnabled();

        boolean isEditEnabled();
    }

    /** What an invoice for a receipt is printed and kept as. */
    public interface InvoiceConfig {
        boolean isSaveToFile();

        boolean isInvoiceBook();

        boolean isPrintInvoice();
    }

    /** The database controller of the list editors, dispensers and documents. */
    public interface DatabaseController {
        ProductRepository getProductRepository();

        StationStateDao getStationStateDao();

        DocumentService getDocumentService();

        DbSession getCustomerRepository();

        ControllerProperties getProperties();
    }

    /** Named values of the database controller. */
    public interface ControllerProperties {
        void setValue(String group, String name, String value, boolean immediate);

        String getValue(String group, String name) throws SettingsException;
    }

    /** The names of document types. */
    public interface DocumentTypes {
        /** The name of the type (Receipt.Type), or its number when it has none. */
        String getName(int type);
    }

    /** Runs the frame's actions after checking the operator's right to them. */
    public interface ActionManager {
        boolean execute(Action action, String confirmation, ReceiptConfirmAction dialog);

        AvailabilityState getState(Action action);

        /** The keys go first to the handler of the view in front. */
        void setActiveHandler(ActionHandler handler);

        void clearActiveHandler();
    }

    public interface DeviceSettings {
        boolean isSoundEnabled();

        boolean isPrintTypeChoiceEnabled();

        boolean isDeviceRequired();
    }


    // --- the remote sale peer, the scale ---

    private static final StateManager stateManager = new StateManager();
    private static final UiRegistry uiRegistry = new UiRegistry();
    /**
     * Built at the first getScale call that succeeds.
     */
    private static Scale scale = null;
    /**
     * Set by startRemotePeer only when its section is enabled; shutdown disposes of it when it is
     * set.
     */
    private static VimClient remotePeer = null;

    public static StateManager getStateManager() {
        return stateManager;
    }

    public static UiRegistry getUiRegistry() {
        return uiRegistry;
    }

    /**
     * The handler of the receipts' date checks ([Receipt] DateCheck): the days from a receipt's date
     * to today.
     */
    public static ChangeHandler getChangeHandler() {
        // Both ends are moved to the start of their day before the days are counted, so only
        // calendar days matter and not the hours between the two moments.
        return new ChangeHandler() {
            @Override
            public int handleChange(ChangeSet changeSet) {
                return changeSet.startOfDay().daysBetween(ChangeSetFactory.now().startOfDay());
            }

            @Override
            public boolean isEnabled() {
                return settings.getBoolean("Receipt", "DateCheck", false);
            }
        };
    }

    public interface ChangeHandler {
        int handleChange(ChangeSet changeSet);

        boolean isEnabled();
    }

    /** The scale of [Devices] Scale (its driver's class). */
    public static synchronized Scale getScale() {
        // With no [Scale] Device set, the empty name makes Class.forName fail, so driver throws
        // IllegalStateException and scale stays null. Each later call tries again.
        if (scale == null) {
            scale = driver(Scale.class, settings.getString("Scale", "Device", ""), "Waga ");
        }
        return scale;
    }

    /**
     * With [Vimana] Enabled the remote sale peer drives receipts of this station: the module's
     * settings are the Konfig rows of section Vimana (Host, PortRead, PortWrite, HeartBeat, ...).
     */
    private static void startRemotePeer() {
        // Only the Enabled flag is in the settings file; the peer's own settings come from the
        // database's settings store under its section. When the peer is off, remotePeer stays
        // null.
        if (settings.getBoolean("Vimana", "Enabled", false)) {
            remotePeer = new VimClient(new TerminalContext(settingsStore, "Vimana"));
            remotePeer.start2();
        }
    }

    // --- sale add-ons: the label products, prepaid and the fuel station ---

    /** What the lists take from the operator's session: the stations and the criteria of the document lists. */
    public static SessionContext getSessionContext() {
        return new DocumentListServices();
    }

    // --- the invoices ---

    /** Whether a comment must be chosen on a kind of document (its DocumentSettings). */
    public interface DescriptionRegistry {
        boolean isRequiredFor(DocumentType type);
    }

    public static DescriptionRegistry getDescriptionRegistry() {
        // The local settings record hides the settings field inside this lambda. A missing
        // CommentObligatory key counts as not required. A ConfigException is logged as a warning
        // and also counts as not required, so a comment is demanded only when the document
        // settings say so.
        return type -> {
            try {
                DataRecord settings = database.getDocuments().getDocumentSettings(type.getReceiptType());
                return settings.has("CommentObligatory") && settings.getBoolean("CommentObligatory");
            } catch (ConfigException e) {
                logger.log(Level.WARNING, "Komentarze dokumentu", e);
                return false;
            }
        };
    }

    /** The id of a record of the dictionaries (a store, a department, a warehouse, a product). */
    public static RecordId toRecordId(long id) {
        return new RecordId(id);
    }

    /** The product dictionary of the station's database. */
    public static ProductRepository getDictionaries() {
        // The same kind of object as getProductSearch returns: a new repository on the shared
        // session.
        return new ProductRepository(database.getSession());
    }

    /** The price list the station sells at ([Receipt] PriceGroup: RETAIL, WHOLESALE, NIGHT or EXTRA). */
    public static PriceGroup getPriceList() {
        // The same read as getPriceSettings, but returned directly, so an unknown name throws at
        // each call.
        return PriceGroup.valueOf(settings.getString("Receipt", "PriceGroup", "RETAIL"));
    }

    /** The operator logged in. */
    public static Operator getOperator() {
        return getSessionManager().getOperatorContext().getCurrentOperator();
    }

    /** Whether the discounts of a receipt follow its customer ([Invoice] CustomerDiscounts). */
    public interface PromotionSettings {
        boolean isEnabled();
    }

    public static PromotionSettings getPromotionSettings() {
        // Read at each isEnabled call; off by default.
        return () -> settings.getBoolean("Invoice", "CustomerDiscounts", false);
    }

    /** The print templates of the documents. */
    public static PrintTemplates getTemplates() {
        return new PrintTemplates();
    }

    /**
     * A new session on a connection of its own to the program's database, for a reader that
     * releases its session when it ends (e.g. the document lists' ReceiptDao.findDocuments).
     *
     * @throws DbException when the database cannot be opened
     */
    public static DbSession openSession() {
        // Each call opens a new connection whose session belongs to the caller. A connection
        // failure becomes the unchecked DbException.
        try {
            return DbSession.open(databaseConfig.getUrl(), databaseConfig.getUser(), databaseConfig.getPassword());
        } catch (DbConnectionException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /** The loyalty settings: [Loyalty] FractionalPoints (points with fractions). */
    public static LoyaltySettings getLoyaltySettings() {
        return () -> settings.getBoolean("Loyalty", "FractionalPoints", false);
    }

    public interface LoyaltySettings {
        boolean isFractionalPoints();
    }

    // --- the self-checkout lane ---

    private static PosModule lane = null;

    /**
     * With [PosNCR] Enabled the station serves a self-checkout lane (NcrCardPaymentUi): its
     * settings are the Konfig rows of section PosNCR (IPServerAddress, HeartBeatTimeout, LaneName,
     * ...). It connects on a thread of its own, waiting for the lane program as long as it takes.
     */
    private static void startLane() {
        // The lane's settings come from the database's settings store under its section; lane
        // stays null when the section is disabled.
        if (settings.getBoolean("PosNCR", "Enabled", false)) {
            lane = new NcrCardPaymentUi(new TerminalContext(settingsStore, "PosNCR"));
            // The new thread takes its non-daemon status from main's thread, so while it waits for
            // the lane program, the JVM does not end on its own.
            new Thread(lane::start2, "PosNCR").start();
        }
    }

    // --- the data exchange with the head office ---

    /** [DataExchange] FormulaPrice: a formula's item may change the price of its only product. */
    public static boolean isFormulaPriceSupported() {
        return settings.getBoolean("DataExchange", "FormulaPrice", false);
    }

    /** Fleet loyalty cards are known to the petrol edition only. */
    public static boolean isFleetLoyaltySupported() {
        return isFuelStation();
    }

    /** Ended loyalty rules are removed after an import when a loyalty module is on. */
    public static boolean isRulesCleanupSupported() {
        return isPcLoyaltyEnabled() || isMPlatformEnabled();
    }

    /** [DataExchange] FromMM: the station's head office is a mini-market's back office. */
    public static boolean isFromMM() {
        return settings.getBoolean("DataExchange", "FromMM", false);
    }

    /**
     * Set only by startDataExchange. It stays null when Host is unset or the exchange could not
     * connect, which is why shutdown and getExchangeEngine check it.
     */
    private static DataExchange exchange = null;

    /** The data exchange: made at the start when [DataExchange] Host is set, else null. */
    public static DataExchange getDataExchange() {
        return exchange;
    }

    /** Starts the data exchange with the head office after the main window, when [DataExchange] Host is set. */
    private static void startDataExchange() {
        if (settings.getString("DataExchange", "Host", "").isEmpty()) {
            return;
        }
        try {
            // The exchange is made on main's thread after the frame task was queued. startSessions
            // is queued behind that task, since invokeLater runs tasks in order, so it runs after
            // the frame task.
            exchange = new DataExchange(settings, logger, getPosNumber());
            EventQueue.invokeLater(() -> exchange.startSessions(AppConfig.getMainFrame()));
        } catch (DbConnectionException e) {
            // A connection failure is logged and leaves exchange null, and the program carries on
            // without the exchange.
            logger.log(Level.SEVERE, "Wymiana danych z centralą", e);
        }
    }

    // --- loyalty and the receipt's customer ---

    private static unnamed.CardServices cardServices = null;

    /** The loyalty systems of the receipts' cards and customers, made at their first use. */
    public static synchronized unnamed.CardServices getCardServices() {
        // Built once inside the class lock from the settings file, then kept.
        if (cardServices == null) {
            cardServices = new unnamed.CardServices(settings);
        }
        return cardServices;
    }

    /** [Modules] LoyaltyPoint. */
    public static boolean isLoyaltyPointEnabled() {
        return settings.getBoolean("Modules", "LoyaltyPoint", false);
    }

    /** [Application] Standalone: the station keeps no shop data (the shop's number is not read). */
    public static boolean isStandalone() {
        return settings.getBoolean("Application", "Standalone", false);
    }

    /** The shop's data in the database (Konfig section Sklep). */
    public static unnamed.ShopRepository getShopRepository() {
        // A new repository over the settings store on each call.
        return new unnamed.ShopRepository(settingsStore);
    }

    public static void showWarning(String title, String message) {
        JOptionPane.showMessageDialog(controller.getMainPanel(), message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Read and set only inside the synchronized getBest, and set only in the petrol edition.
     */
    private static Best best = null;
}
