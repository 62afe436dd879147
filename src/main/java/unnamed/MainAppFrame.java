/*
 * Builds the main point-of-sale window and routes almost every menu command, sales action and
 * report. The menu bar is assembled from permissions, the program variant and the database mode.
 * Most commands follow one pattern: check that no receipt is open or that the operator has the
 * right, build a model through a factory, then pass a view to showWindow, showView, showDialog or
 * showPanel; checked exceptions are logged and shown through showError. Receipt tabs are created
 * plain, with a note, for a table, from an order or reloaded from a request, and each receipt
 * panel gets the active flag. Long jobs such as the remote refreshes, database cleaning, card
 * receipt printing and return invoice repair start a thread, and the calling method waits on a
 * progress monitor until the job ends. Field initializers read the application and session
 * settings, so those must exist before the frame is constructed.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.DataFormatException;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.paramconfig.ParamConfigSource;
import pl.com.galnolix.paramconfig.ParamReader;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.PremiumRepositories;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.AppMode;
import pl.com.galnolix.pcpos7.application.main.AppVariant;
import pl.com.galnolix.pcpos7.application.main.ApplicationException;
import pl.com.galnolix.pcpos7.application.main.CashierSessionChecker;
import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.CustomerDisplay;
import pl.com.galnolix.pcpos7.application.main.DataModules;
import pl.com.galnolix.pcpos7.application.main.DataSourceFactory;
import pl.com.galnolix.pcpos7.application.main.DialogButton;
import pl.com.galnolix.pcpos7.application.main.DialogOptions;
import pl.com.galnolix.pcpos7.application.main.DispenserActions;
import pl.com.galnolix.pcpos7.application.main.PrintParams;
import pl.com.galnolix.pcpos7.application.main.DocumentHelper;
import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.InventoryFactory;
import pl.com.galnolix.pcpos7.application.main.Layout;
import pl.com.galnolix.pcpos7.application.main.LockDialogCause;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.MainWindow;
import pl.com.galnolix.pcpos7.application.main.MenuActions;
import pl.com.galnolix.pcpos7.application.main.ModuleInfo;
import pl.com.galnolix.pcpos7.application.main.OperatorDataSource;
import pl.com.galnolix.pcpos7.application.main.OperatorRole;
import pl.com.galnolix.pcpos7.application.main.PanelColors;
import pl.com.galnolix.pcpos7.application.main.Permission;
import pl.com.galnolix.pcpos7.application.main.ProductInfo;
import pl.com.galnolix.pcpos7.application.main.SafeValueMode;
import pl.com.galnolix.pcpos7.application.main.Services;
import pl.com.galnolix.pcpos7.application.main.ShiftCloseAction;
import pl.com.galnolix.pcpos7.application.main.ViewDefaults;
import pl.com.galnolix.pcpos7.application.main.ViewMode;
import pl.com.galnolix.pos72db.Booking;
import pl.com.galnolix.pos72db.DocumentKind;

/**
 * Main application window. It builds the menu bar, opens the list editors, documents, reports and
 * card panels, creates receipt tabs (plain, with a note, for a table or from an order) and runs
 * the service, synchronisation and printing jobs. Most entry points check a permission first and
 * return quietly when it is refused.
 */
public class MainAppFrame extends BaseFrame implements MainWindow, ReceiptTabListener {

    /**
     * Content pane of the frame. The constructor builds it from loadSplashImage2 and the gradient
     * image and registers it with the controller as the main panel, so the controller and this
     * frame share the same panel object.
     */
    MainPanel contentPanel;

    /**
     * Second main panel, built from the alternative splash image. setupUserTitle and buildMenuBar
     * both mark it inactive and hand it to the receipt source, so it becomes that source's panel
     * after each login.
     */
    MainPanel secondaryPanel;

    SidePanel leftPanel;
    SidePanel rightPanel;

    /**
     * Local settings file from the constructor. It supplies the user configuration path for the
     * splash images and the close-after-update flag, receives the UpdateAllProduct flag in
     * forceReloadInventories, and is passed on to the data, settings and cashier changes views.
     */
    private SettingsFile config;

    /**
     * Flag passed to every receipt panel built here and to the main view factory. In buildMenuBar
     * a true value also adds the service submenu with its stock repair and last import time
     * entries, whatever the database mode is.
     */
    boolean active = false;

    /**
     * Receipt list view set by handleReceiptTab and returned by getReceiptList; it is null until
     * the first call. exitProgram closes it before shutting down, and a failure there stops the
     * exit.
     */
    private ReceiptListView currentView = null;

    /**
     * Dispenser panel source. buildMenuBar creates it only when the petrol module is not INACTIVE,
     * so in other setups it stays null, and updateDispenserPrices then returns at once.
     */
    private PanelSource currentDialog = null;

    /**
     * Title bar source created anew in setupUserTitle on each login; buildMenuBar receives the
     * same object from showOperator and sets its menu, title and panel.
     */
    private ReceiptSource receiptSource = null;

    /**
     * Image caches by key. The constructor always adds the CardPanels entry and adds GastroRooms
     * only in the two gastro variants, so getCachedImage returns null for GastroRooms in the other
     * variants.
     */
    private HashMap<ImageKey, ImageCache<String, BufferedImage>> imageCache = null;

    /**
     * These two prompt modes are read once, when the frame is constructed, and
     * needsReceiptPrompt uses them as captured.
     */
    ReceiptPromptMode configProvider = AppConfig.getSettings().getReceiptPromptMode();

    /**
     * Store-level prompt mode. needsReceiptPrompt tests configProvider in its first switch and
     * this value in its second, with the same four modes in each.
     */
    ReceiptPromptMode appSettings = AppConfig.getSettings().getStoreReceiptPromptMode();

    /**
     * This is captured once when the frame is created and then handed to every CRM model built
     * from it.
     */
    private SessionInfo appSettings2 = MainApplication.getRuntime().getSessionInfo();

    /**
     * This initializer runs when the frame is constructed, so Session settings must already be
     * set up.
     */
    ScreenLayout screenLayout = Session.getSettings().getScreenLayout();

    private StatusListener statusListener = null;

    /**
     * Tab index compared by isAdjacentIndex against the selected tab and the tab count; it starts
     * at -1.
     */
    int lastIndex = -1;
    /**
     * Idle timer that getView creates with the first main view, except in the parameter
     * configuration mode or when the configured timeout is 0 or less.
     */
    private IdleTimer idleTimer = null;
    /**
     * Busy flag read and written only through the synchronized setBusy and isBusy, so a value set
     * on one thread is seen by a reader on another.
     */
    private boolean busy = false;

    /**
     * Background worker started by startBackgroundTask. While it is not null, a second start is
     * skipped; closeActiveDialog closes and clears it before a shift close, a session lock or an
     * operator change.
     */
    private NavigationPanel activeDialog = null;
    /**
     * Created on first use by whichever template print method runs first, which sets its title and
     * the printFormats start folder; the other method then reuses it as it was left, including the
     * last folder chosen.
     */
    private JFileChooser fileChooser = null; //okno wyboru pliku z szablonem wydruku

    /**
     * Error from the card receipt print task. printCollectedCardReceipts reads it after the task's
     * monitor is released and shows it when it is not null.
     */
    ECardPaymentPrinterException cardPaymentError = null;

    /**
     * Static, so every instance of the frame shares one main view. getView creates it on demand,
     * and canCloseOperator reads the field directly, so the view must exist before that call.
     */
    protected static MainView activeView = null;

    /**
     * Static export handler shared by all instances and created on the first getHandler call.
     */
    private static ExportContext activeHandler = null;

    /**
     * Set by exitProgram just before the receipt list closes and reset to false when that close
     * throws; isCloseRequested reports it to the base frame.
     */
    boolean closeRequested = false;
    boolean configChanged = false;
    /**
     * Classpath folder of the logo, wallpaper and gradient images. Each loader adds a file name
     * chosen by the program variant; the leading slash makes the path absolute within the
     * classpath.
     */
    private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/"; //adres, pod którym znajdują się pliki z zasobami
    /**
     * Device configuration from the constructor. getPrinter returns it, and onPetrolTankEvent
     * plays the tank start and end signals through it.
     */
    private DeviceConfig deviceConfig = null;

    /**
     * Static, so the title of the most recently constructed frame is the one getAppTitle returns.
     */
    private static String appTitle = "";
    static boolean compactMode = false;

    /**
     * Update message stored by onSoftwareUpdateDownloaded. While it is not null,
     * closeAppAfterUpdate may close the program after a shift close or a session lock when the
     * settings ask for it.
     */
    static String pendingMessage = null;
    /**
     * State handler returned by getMainMenuState; the constructor creates it bound to this frame.
     */
    private StateHandler mainMenuState = null;

    /**
     * Konstruktor obiektu
     */
    protected MainAppFrame(SettingsFile config, AppLogger appLogger,
                           Keyboard keyboard, DeviceConfig deviceConfig, StartupParams startupParams,
                           boolean compactMode) {
        // The base frame receives the logger and keyboard; the settings file and device
        // configuration are kept in this class's fields.
        super(appLogger, keyboard);

        this.config = config;
        this.deviceConfig = deviceConfig;

        // Both values go into static fields, so a second frame would overwrite the title and
        // compact flag of the first.
        appTitle = startupParams.getTitle();
        MainAppFrame.compactMode = compactMode;

        // Each panel gets its own splash: the content panel uses splash.jpg or splash.bmp and the
        // second panel uses confsplash.jpg or confsplash.bmp, both under the user configuration
        // path. Both fall back to the variant wallpaper, and the image may be null when nothing
        // loads.
        contentPanel = new MainPanel(this, loadSplashImage2(), loadGradientImage());
        secondaryPanel = new MainPanel(this, loadSplashImage(), loadGradientImage());

        setContentPane(contentPanel);

        // Registering here lets the controller reach the panel that is the content pane, before
        // the frame is shown.
        MainApplication.getController().registerMainPanel(contentPanel);

        // setUndecorated is only allowed while the frame is not yet displayable, so it must come
        // before the frame is shown; decorations stay only when the settings ask for them.
        setUndecorated(!AppConfig.getSettings().isWindowDecorated());

        // Sizes and places the window now, before showing, using the configured size or the whole
        // screen.
        fitToScreen();

        // The default close does nothing, so a close from the title bar reaches MainWindowCloser,
        // which decides what happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new MainWindowCloser(this));

        mainMenuState = new MainMenuState(this);

        // The map is filled here and only read later through getCachedImage; each entry is a cache
        // built from a parameter reader and a default icon.
        imageCache = new HashMap<>();
        // Only the gastro variants get the rooms cache; the readers use the controller's
        // connection with a group set before the cache is built.
        if (MainApplication.isGastro() || MainApplication.isGastroLight()) {
            ParamReader paramConfig = new ParamReader(
                    MainApplication.getController().getConnection());

            paramConfig.setGroup("GastroRooms");
            // Icons.DEFAULT.getIcon(100, false) is the default icon given to the cache factory
            // with the reader and application context.
            ImageIcon icon = Icons.DEFAULT.getIcon(100, false);
            imageCache.put(ImageKey.GastroRooms, ImageCacheFactory.create(paramConfig, icon, getAppContext()));
        }

        // A second reader is made for the card panels, so each cache keeps a reader with its own
        // group.
        ParamReader paramConfig = new ParamReader(
                MainApplication.getController().getConnection());

        paramConfig.setGroup("CardPanels");
        ImageIcon icon = Icons.DEFAULT.getIcon(100, false);
        imageCache.put(ImageKey.CardPanels, ImageCacheFactory.create(paramConfig, icon, getAppContext()));
    }

    /**
     * Creates the main view on the first call and returns the same static view afterwards: the
     * parameter configuration view in that app mode, the restaurant view for restaurants, and the
     * default view otherwise.
     */
    MainView getView() {
        if (activeView == null) {
            if (AppConfig.getStartup().getAppMode() == AppMode.PcPos7_Param_Config)
                activeView = new ParamConfigView(this);
            else if (MainApplication.isRestaurant())
                activeView = new RestaurantView(this);
            else
                activeView = new DefaultView(this);

            // The idle timer starts with the first view and never in the parameter configuration
            // mode; it is only made when no timer exists yet.
            if (idleTimer == null && AppConfig.getStartup().getAppMode() != AppMode.PcPos7_Param_Config) {
                int timeoutMinutes = AppConfig.getSettings().getIdleTimeoutMinutes();
                // A timeout of 0 or less disables the timer. Example: 5 minutes gives 5 * 60 *
                // 1000 = 300000 ms; the final 1000L factor makes the product a long.
                if (timeoutMinutes > 0) {
                    idleTimer = new IdleTimer(getAppContext(), timeoutMinutes * 60 * 1000L);
                    idleTimer.setListener(new IdleTimeoutHandler(this));
                }
            }
        }

        return activeView;
    }

    /**
     * Lazy creation of the static export handler; the first caller's frame is bound into it.
     */
    ExportContext getHandler() {
        if (activeHandler == null)
            activeHandler = new DefaultHandler(this);

        return activeHandler;
    }

    /**
     * Ustawia tytul z uprawnien i nazwy kasjera, po czym pokazuje okno uzytkownika
     * @param cashierClearingModel
     */
    private void setupUserTitle(CashierClearing cashierClearingModel) {
        // A new receipt source replaces the previous one on each login, bound to a title bar
        // action handler and the application's title bar settings.
        receiptSource = new ReceiptSource(this, new TitleBarActionHandler(this),
                MainApplication.getTitleBarConfig());
        // The title is the prefix, then one role label for each right held, in the order cashier,
        // manager, service, supervisor, then the operator name. An operator with both cashier and
        // manager rights gets both labels one after the other.
        String title = MainApplication.getTitlePrefix();

        if (cashierClearingModel.getRights().has(Permission.CASHIER))
            title += Messages2.getBundle().getString("TMainAppFrame.kasjer");

        if (cashierClearingModel.getRights().has(Permission.MANAGER))
            title += Messages2.getBundle().getString("TMainAppFrame.kierownik");

        if (cashierClearingModel.getRights().has(Permission.SERVICE))
            title += Messages2.getBundle().getString("TMainAppFrame.serwis");

        if (cashierClearingModel.getRights().has(Permission.SUPERVISOR))
            title += Messages2.getBundle().getString("TMainAppFrame.nadzor");

        title += cashierClearingModel.getName();

        receiptSource.setTitle(title);

        // The second panel is marked inactive before it is handed to the new receipt source.
        secondaryPanel.setActive(false);
        receiptSource.setPanel(secondaryPanel);

        // The user dialog is shown last, after the title and panel are set.
        showUserDialog(new UserDialog(this, cashierClearingModel), true);
    }

    /**
     * After a login: the title and the user window, the menu bar by the operator's rights, then
     * the main view.
     */
    void showOperator(CashierClearing cashier) {
        // setupUserTitle must run before buildMenuBar, because it creates the receipt source that
        // buildMenuBar receives; the main view is shown after both.
        setupUserTitle(cashier);
        buildMenuBar(receiptSource, cashier);
        getMainView().show(cashier, ViewMode.CASHIER_FULL);
    }

    /**
     * Session information captured when the frame was built; the CRM and RTV card panels pass it
     * to their models.
     */
    SessionInfo getAppSettings2() {
        return appSettings2;
    }

	/**
	 * Rebuilds the whole menu bar on each call. The bar is attached to the receipt source only for
	 * operators with neither cashier nor supervisor rights, but the title, panel, dispensers
	 * panel, receipt list listener and enabled state are set for every operator.
	 */
	private void buildMenuBar(ReceiptSource recs,CashierClearing cashier) {
		// Repeats the close policy already set in the constructor.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE);

		// m holds the current top menu, m2 the current submenu and mI the current item; each is
		// reused for the next entry.
		JMenuBar	menuBar=new JMenuBar();
		JMenu		m,m2;
		JMenuItem	mI;

		// Lists menu: each entry gets the session menu font, a mnemonic, usually a Ctrl
		// accelerator, and an action object that holds this frame.
		m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Wykazy"));
		m.setFont(Session.getMenuFont());
		m.setMnemonic('W');
		m.getAccessibleContext().setAccessibleDescription(Messages2.getBundle().getString("TMainAppFrame.Okna_list_wykazow"));
		menuBar.add(m);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_towarow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('t');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowProductsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_asortymentow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('a');
			// This keystroke is built with onKeyRelease true, so Ctrl+A fires when the key is
			// released, while the other accelerators fire on press.
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true));
			mI.addActionListener(new ShowAssortmentsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_jednostek_miary"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('m');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowUnitsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_stawek_vat"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('v');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowVatRatesAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_walut"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('w');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCurrenciesAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_form_platnosci"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('p');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowPaymentFormsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_operatorow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('o');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowOperatorsAction(this));
			m.add(mI);
			
            // The operator profile list is left out in the PCM72_DBSYNCH and PCM72_SINGLEDB
            // database modes and has no mnemonic or accelerator.
            if (MainApplication.getDatabaseConfig().getMode()!=DatabaseMode.PCM72_DBSYNCH &&
            MainApplication.getDatabaseConfig().getMode()!=DatabaseMode.PCM72_SINGLEDB)
			{
				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_profili_operatorow"));
				mI.setFont(Session.getMenuFont());
				mI.addActionListener(new ShowOperatorProfilesAction(this));
			    m.add(mI);
			}
			
				// Discount card submenu holding the card format list and the discount table, with
				// Ctrl+F and Ctrl+R.
				m2=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Karty_rabatowe"));
				m2.setFont(Session.getMenuFont());
				m2.setMnemonic('f');
				m.add(m2);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_formatow_kart"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('f');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.CTRL_MASK));
					mI.addActionListener(new ShowCardFormatsAction(this));
					m2.add(mI);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Tabela_rabatow"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('r');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.CTRL_MASK));
					mI.addActionListener(new ShowDiscountTableAction(this));
					m2.add(mI);

			// wykaz klientów
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_klientow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('k');
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCustomersAction(this));
			m.add(mI);
			// wykaz formatów kodów
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_formatow_kodow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('e');
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCodeFormatsAction(this));
			m.add(mI);
			// wykaz kategorii
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_kategorii"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('s');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCategoriesAction(this));
			m.add(mI);
			// wykaz obrazków
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_obrazkow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('z');
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowImagesAction(this));
			m.add(mI);			
			
			// The cash desk submenu appears only on a central module or in the back-office
			// variant; its two list entries use Ctrl+Alt accelerators and the devices entry has
			// none.
			if( getModuleInfo().isCentral() || MainApplication.isBackOffice() ) {
				
				m2 = new JMenu(Messages2.getBundle().getString("TMainAppFrame.Kasy"));
				m2.setFont(Session.getMenuFont());
				m2.setMnemonic('y');
				m.add(m2);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_kas"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('f');
					// The masks are separate bits, so adding CTRL_MASK and ALT_MASK gives the same
					// value as combining them with a bitwise or.
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_K, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));		// 10
					mI.addActionListener(new ShowPosListAction(this));
					m2.add(mI);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_grup_kas"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('r');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_G, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));	// 10
					mI.addActionListener(new ShowPosGroupsAction(this));
					m2.add(mI);
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Urzadzenia"));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new ShowDevicesAction(this));
					m2.add(mI);					
			}
			
				// Configuration menu: program parameters, local parameters, imported parameters
				// and shop data, mostly on Alt accelerators.
				m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Konfiguracja"));
			    m.setFont(Session.getMenuFont());
				m.setMnemonic('N');
				menuBar.add(m);
				
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Parametry_programu"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('P');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.ALT_MASK));						// VK_P
					mI.addActionListener(new EditParametersAction(this));
					m.add(mI);
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Lokalne_parametry_programu"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('T');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, ActionEvent.ALT_MASK));						// VK_T
					mI.addActionListener(new EditLocalParametersAction(this));
					m.add(mI);
					

					// parametry importowane z systemu PC-Market
					mI = new JMenuItem("Parametry importowane z PC-Market");
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('o');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.ALT_MASK));
					mI.addActionListener(new ShowImportedParametersAction(this));
					m.add(mI);

					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Edycja_danych_sklepowych"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('l');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_L, ActionEvent.CTRL_MASK));
					mI.addActionListener(new EditShopDataAction(this));
					m.add(mI);

					// The company data entry is only added in the back-office variant.
					if (MainApplication.isBackOffice()) {
						mI = new JMenuItem("Dane firmy");
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('d');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_D, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditCompanyDataAction(this));
						m.add(mI);						
					}

					// Comment list submenu: each entry opens the comment editor of one document
					// type.
					m2 = new JMenu(Messages2.getBundle().getString("TMainAppFrame.Listy_komentarzy"));
					m2.setFont(Session.getMenuFont());
					m2.setMnemonic('i');
					m.add(m2);
						// The comment lists use Ctrl+Shift keys, so they do not clash with the list keys above.
						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wplaty"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('w');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
						mI.addActionListener(new EditDepositCommentsAction(this));
						m2.add(mI);

						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wyplaty"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('y');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditWithdrawalCommentsAction(this));
						m2.add(mI);

						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Faktury_do_paragonu"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('f');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
						mI.addActionListener(new EditReceiptInvoiceCommentsAction(this));
						m2.add(mI);
						
						mI = new JMenuItem("Faktury VAT");
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('V');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));						
						mI.addActionListener(new EditVatInvoiceCommentsAction(this));
						m2.add(mI);						

						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zwroty_do_paragonu"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('o');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
						mI.addActionListener(new EditReceiptReturnCommentsAction(this));
						m2.add(mI);


						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Rozchod_wewnetrzny"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('r');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
						mI.addActionListener(new EditInternalIssueCommentsAction(this));
						m2.add(mI);

						// The kitchen order comments have neither mnemonic nor accelerator.
						mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamowienie_kuchenne"));
						mI.setFont(Session.getMenuFont());
						mI.addActionListener(new EditKitchenOrderCommentsAction(this));
						m2.add(mI);
						

	                // The warehouse and safe document comment lists are added only in the
	                // back-office variant; most of them have no accelerator.
	                if (MainApplication.isBackOffice())
	                {
						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Rozbieznosc_z_dostawy_wewnetrznej"));
						 mI.setFont(Session.getMenuFont());
						 mI.setMnemonic('z');
						 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
						 mI.addActionListener(new EditDeliveryDiscrepancyCommentsAction(this));
					 	m2.add(mI);



						mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zwrot_do_dostawcy"));
						mI.setFont(Session.getMenuFont());
						mI.addActionListener(new EditSupplierReturnCommentsAction(this));
						m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Remanent"));
						 mI.setFont(Session.getMenuFont());
						 mI.setMnemonic('m');
						 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
						 mI.addActionListener(new EditStocktakingCommentsAction(this));
					 	m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Strata"));
						 mI.setFont(Session.getMenuFont());
						 mI.setMnemonic('s');
						 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
						 mI.addActionListener(new EditLossCommentsAction(this));
					 	m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Dostawa_zewnetrzna"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditExternalDeliveryCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Dostawa_wewnetrzna"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditInternalDeliveryCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamowienie_zewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditExternalOrderCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamowienie_wewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditInternalOrderCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydanie_zewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditExternalReleaseCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydanie_wewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditInternalReleaseCommentsAction(this));
						 m2.add(mI);


						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Reklamacja"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditComplaintCommentsAction(this));
						 m2.add(mI);



						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Przesuniecie_towarow_przecenionych"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditDiscountedTransferCommentsAction(this));
						 m2.add( mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Otwarcie_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeOpeningCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamkniecie_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeClosingCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wplata_do_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeDepositCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wyplata_z_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeWithdrawalCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydanie_z_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeReleaseCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Przyjecie_do_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeReceiptCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Rozliczenie_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeSettlementCommentsAction(this));
						 m2.add(mI);
					}


					// Document numbering and automatic update configuration follow the comment
					// lists in the configuration menu, on Alt+U and Alt+Z.
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Numeracja_dokumentow"));
					mI.setMnemonic('u');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_U, ActionEvent.ALT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new EditDocumentNumberingAction(this));
					m.add(mI);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_automatycznej_aktualizacji"));
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, ActionEvent.ALT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new ConfigureAutoUpdateAction(this));
					m.add(mI);
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_uslug_gastronomicznych"));
				    mI.setFont(Session.getMenuFont());
					mI.setMnemonic('G');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_G, ActionEvent.ALT_MASK));
					mI.addActionListener(new ConfigureGastronomyAction(this));
					m.add(mI);
					
						m.addSeparator();
						// The full synchronization entry is always added, but disabled when the
						// database configuration reports synchronization unavailable.
						mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Wykonaj_pelna_synchronizacje_danych_pomiedzy_baza_zdalna_a_lokalna"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('W');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.ALT_MASK));
						mI.addActionListener(new FullSynchronizationAction(this));
						if( !MainApplication.getDatabaseConfig().getSynchronization().isAvailable())
							mI.setEnabled( false);
						m.add(mI);

					m.addSeparator();
					
					// Emergency cashier logout on Alt+A, set apart by separators above and below.
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Awaryjne_wylogowanie_kasjera"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('A');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, ActionEvent.ALT_MASK));
					mI.addActionListener(new EmergencyCashierLogoutAction(this));
					m.add(mI);
					
					m.addSeparator();
					// Each of the four refresh entries below is disabled when getClmConnection
					// returns null; the refresh methods themselves test getClpsClient before
					// starting.
					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_reguly_rabatowe_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('R');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmRulesAction(this));
					if (MainApplication.getClmConnection()==null) 
                        mI.setEnabled(false);
 					m.add(mI);

					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_kody_wiadomosci_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('C');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmMessageCodesAction(this));
					if (MainApplication.getClmConnection()==null)
						mI.setEnabled(false);
					m.add(mI);

					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_karty_rabatowe_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('K');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_K, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmCardsAction(this));
					if (MainApplication.getClmConnection()==null) 
						mI.setEnabled(false);
					m.add(mI);
					
					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_maksymalny_rabat_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('M');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmMaxDiscountAction(this));
				
                    if (MainApplication.getClmConnection()==null) mI.setEnabled(false);
					m.add(mI);
					
					// This entry uses a lambda instead of an action class and has no mnemonic or
					// accelerator.
					mI = new JMenuItem("Automatyczny wydruk etykiet");
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(e -> openAutoLabelSettings());
					m.add(mI);

					// import kodów doładowań prepaid
					PrepaidInfo info=MainApplication.getPrepaidInfo();

					m.addSeparator();
					
					m2 = new JMenu("Doładowania pre-paid");
					m2.setFont(Session.getMenuFont());
					m2.setMnemonic('e');
					m2.setEnabled( info.isEnabled());
					m.add(m2);
					
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Import_kodow_doladowan"));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new ImportPrepaidCodesAction(this));
					mI.setEnabled( info.isImportEnabled());
					m2.add(mI);
					
					// osobna pozycja dla każdego dostawcy doładowań
					String tab[] = info.getProviderNames();	
					JMenuItem mI2;
					if(tab.length != 0)	{
						m2.addSeparator();	
						}
					for(int i=0; i<tab.length; i++) {
						mI2 = new JMenuItem( tab[i]);
						mI2.setFont(Session.getMenuFont());
						mI2.addActionListener(new PrepaidProviderAction(this, info, i));
						m2.add(mI2);
					}

			// Reports menu: stock, sales, hourly and monitoring reports on Ctrl+Alt accelerators.
			m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Raporty"));
			m.setFont(Session.getMenuFont());
			m.setMnemonic('R');
			menuBar.add(m);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Stany_ilosciowo_wartosciowe"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('i');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
				mI.addActionListener(new StockReportAction(this));
				m.add(mI);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Sprzedaz_towarow"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('S');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
				mI.addActionListener(new SalesReportAction(this));
				m.add(mI);

                mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Raport_godzinowy"));
                mI.setFont(Session.getMenuFont());
                mI.setMnemonic('g');
                mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_H, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
                mI.addActionListener(new HourlyReportAction(this));
                m.add(mI);

                mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_zdarzen_monitoringu"));
                mI.setFont(Session.getMenuFont());
                mI.setMnemonic('n');
                mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
                mI.addActionListener(new MonitoringEventsAction(this));
                m.add(mI);

				// wykaz reguł systemu PC-Loyalty
				if (MainApplication.isPcLoyaltyEnabled()) {
					// The rule list and usage report entries each appear only when their
					// integration flag is on; the rule lists use Ctrl+Alt and the usage reports
					// Ctrl+Shift with the same letters.
					mI = new JMenuItem("Wykaz reguł systemu PC-Loyalty");
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('l');
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
					mI.addActionListener(new PcLoyaltyRulesAction(this));
					m.add(mI);
				}
				
				// wykaz reguł systemu M/platform
			    if (MainApplication.isMPlatformEnabled()) {
					mI = new JMenuItem("Wykaz reguł systemu M/platform");
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('m');
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
					mI.addActionListener(new MPlatformRulesAction(this));
					m.add(mI);
				 }				

				// Raport użycia promocji lojalnościowych w systemie PC-Loyalty
				if (MainApplication.isPcLoyaltyEnabled()) {	
					mI = new JMenuItem("Raport użyć promocji PC-Loyalty");
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
							ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new PcLoyaltyUsageReportAction(this));
					m.add(mI);
				}

				// Raport użycia promocji M/platform
				if (MainApplication.isMPlatformEnabled()) {
					mI = new JMenuItem("Raport użyć promocji M/platform");
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
							ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new MPlatformUsageReportAction(this));
					m.add(mI);
				}

			// Control menu: session lock, operator change, inventory, service operations, invoice
			// lists, printing and exit.
			m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Kontrola"));
			m.setFont(Session.getMenuFont());
			m.setMnemonic('K');
			menuBar.add(m);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Blokada_sesji"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('B');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, ActionEvent.ALT_MASK));
				mI.addActionListener(new LockSessionAction(this));
				m.add(mI);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zmiana_operatora"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('Z');
				// The operator change entry has mnemonic Z but its accelerator is Alt+L.
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_L, ActionEvent.ALT_MASK));
				mI.addActionListener(new ChangeOperatorAction(this));
				m.add(mI);

				m.addSeparator();


				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Inwentaryzacja"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('I');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.ALT_MASK));
				mI.addActionListener(new InventoryAction(this));
				m.add(mI);

                // The inventory export entry needs both the back-office variant and inventory
                // export enabled.
                if (MainApplication.isBackOffice())
                {
				 if( MainApplication.isInventoryExportEnabled())
				 {
					 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Eksport_danych_na_inwentaryzator"));
					 mI.setFont(Session.getMenuFont());
					 mI.addActionListener(new InventoryExportAction(this));
					 m.add(mI);
				 }				 
                }			

                // The full service submenu is built when document export is enabled in the
                // PREMIUM_SINGLEDB mode, or when active is true; otherwise a reduced submenu with
                // only cleanup appears if cleanup is available, and none at all if it is not.
                if( (MainApplication.getDatabaseConfig().getMode()==DatabaseMode.PREMIUM_SINGLEDB && Session.getSettings().isDocumentExportEnabled()) || this.active)
                {
                    m2=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Operacje_serwisowe"));
                    m2.setFont(Session.getMenuFont());
                    m.add( m2);
                    
                    // Re-export is offered only in PREMIUM_SINGLEDB with document export on, so an
                    // active frame in another mode gets the submenu without it.
                    if( MainApplication.getDatabaseConfig().getMode()==DatabaseMode.PREMIUM_SINGLEDB && Session.getSettings().isDocumentExportEnabled())
                    {
                        mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Ponowny_eksport_dokumentow"));
                        mI.setFont(Session.getMenuFont());
                        mI.setMnemonic('E');
                        mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, ActionEvent.ALT_MASK));
                        mI.addActionListener(new DocumentReexportAction(this));
                        m2.add( mI);
                    }

                    // This label is read from the Messages bundle, while its neighbours use
                    // Messages2.
                    mI = new JMenuItem(Messages.getBundle().getString("TMainAppFrame.Serwisowa_wymiana_danych"));
                    mI.setFont(Session.getMenuFont());
                    mI.addActionListener(new ServiceDataExchangeAction(this));
                    m2.add(mI);
                    
                    if( this.active)
                    {
                        mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Naprawa_stanow"));
                        mI.setFont(Session.getMenuFont());
                        mI.addActionListener(new RepairStockAction(this));
                        m2.add( mI);
                    }

                    // The return invoice repair and the cleanup entries are present whenever this
                    // submenu is built; the cleanup here uses DatabaseCleanupAction.
                    mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Naprawa_faktur_do_zwrotow"));
                    mI.setFont(Session.getMenuFont());
                    mI.addActionListener(new RepairReturnInvoicesAction(this));
                    m2.add(  mI);
                    
                    
                    if( this.active)
                    {
                        mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Ustaw_czas_ostatniego_importu"));
                        mI.setFont(Session.getMenuFont());
                        mI.addActionListener(new SetLastImportTimeAction(this));
                        m2.add( mI);
                    }

                    mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykonaj_czyszczenie_bazy_danych"));
                    mI.setFont(Session.getMenuFont());
                    mI.addActionListener(new DatabaseCleanupAction(this));
                    m2.add( mI);

                }
                else
                if( MainApplication.isCleanupAvailable())
                {
                    m2=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Operacje_serwisowe"));
                    m2.setFont(Session.getMenuFont());
                    m.add( m2);
                    
                    mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykonaj_czyszczenie_bazy_danych"));
                    mI.setFont(Session.getMenuFont());
                    // The reduced submenu uses DatabaseCleanupServiceAction, not the action of the
                    // full submenu.
                    mI.addActionListener(new DatabaseCleanupServiceAction(this));
                    m2.add( mI);
                }
                
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu"));
                 mI.setFont(Session.getMenuFont());
                 mI.setMnemonic('F');
				 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.ALT_MASK));
                 mI.addActionListener(new ReceiptInvoiceAction(this));
                 m.add(mI);
                 
                 mI = new JMenuItem("Lista faktur do paragonu");
				 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new ReceiptInvoiceListAction(this));
                 m.add( mI);
                 
                 mI = new JMenuItem("Lista faktur VAT");
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new VatInvoiceListAction(this));
                 m.add( mI);
                 
                 
                 mI = new JMenuItem("Lista zwrotów do paragonów");
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new ReceiptReturnListAction(this));
                 m.add( mI);

                 mI = new JMenuItem("Lista wpłat i wypłat");
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new CashOperationListAction(this));
                 m.add( mI);
                 
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydruk_zaleglych_pokwitowan_kart_platniczych"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new PendingCardReceiptsPrintAction(this));
                 m.add( mI);

                 // The template printing submenu is built first and added to the menu after both
                 // of its entries.
                 m2 = new JMenu(Messages2.getBundle().getString("TMainAppFrame.Drukuj_szablony_wydrukow"));
                 m2.setFont(Session.getMenuFont());
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydruki_graficzne"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new GraphicTemplatesPrintAction(this));
                 m2.add( mI);
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydruki_tekstowe"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new TextTemplatesPrintAction(this));
                 m2.add( mI);
                 
                 m.add( m2);                 
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Test_czytnika_kart_magnetycznych_MSR"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new MsrTestAction(this));
                 m.add( mI);

				 m.addSeparator();

                // The about entry has no mnemonic or accelerator.
                mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Informacja_o_programie"));
                mI.setFont(Session.getMenuFont());
                mI.addActionListener(new AboutAction(this));

                m.add( mI);

				// Exit is the last entry of the control menu, on Alt+Q.
				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zakoncz"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('k');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q, ActionEvent.ALT_MASK));
				mI.addActionListener(new ExitAction(this));
				m.add(mI);

        // Operators with cashier or supervisor rights never get the menu bar; for them the bar is
        // built but not attached.
        if (!cashier.getRights().has(Permission.CASHIER) && !cashier.getRights().has(Permission.SUPERVISOR))
        {
        	recs.setMenu(menuBar);
        }
        {
        	// dolaczamy role i nazwe kasjera
            String s=MainApplication.getFrameTitle();

			if (cashier.getRights().has(Permission.CASHIER)) s+=Messages2.getBundle().getString("TMainAppFrame.kasjer");
			if (cashier.getRights().has(Permission.MANAGER)) s+=Messages2.getBundle().getString("TMainAppFrame.kierownik");
			if (cashier.getRights().has(Permission.SERVICE)) s+=Messages2.getBundle().getString("TMainAppFrame.serwis");
			if (cashier.getRights().has(Permission.SUPERVISOR)) s+=Messages2.getBundle().getString("TMainAppFrame.nadzor");
			recs.setTitle(s+cashier.getName());
        }

		// The second panel is again set inactive and given to the receipt source, as in
		// setupUserTitle.
		secondaryPanel.setActive( false);
		recs.setPanel(secondaryPanel);
		
			
        // The dispenser panel source is made only when the petrol module is not INACTIVE, from its
        // PetrolService context, the device manager, the petrol parameters and the POS number.
        if ( MainApplication.getPetrolModule().getState()!=ModuleState.INACTIVE) {
        
			// stworzenie formatki do wybierania dystrybutorów
		    TerminalContext  moduleContext = RecordListFactory.getContext( MainApplication.getSettingsStore(), "PetrolService");
		    // The POS number is passed as the decimal text of the configured number.
		    currentDialog  = PanelSourceFactory.create( MainApplication.getPetrolModule(), this,MainApplication.getDeviceManager(), moduleContext,Session.getSettings().getPetrolParameters(), String.valueOf( MainApplication.getDatabaseConfig().getPosNumber()));

		    // HideDispensersFrame defaults to false, so the panel is added unless the context sets
		    // it.
		    if ( ! moduleContext.getBoolean( "HideDispensersFrame", false))
		        recs.addDispensersPanel( currentDialog.getComponent());
        }

		// A refresh listener is added to the receipt list events each time the menu bar is built.
		getReceiptListEvents().addListener(new ReceiptListRefreshListener(this));

		// The enabled state at start comes from the application.
		setEnabledState( MainApplication.isEnabledOnStart());		
	}

    /**
     * Resizes the window to the configured size, or to the whole screen when no size is set
     */
    final void fitToScreen() {
        // Without a configured size the frame fills the screen at the origin and is maximized;
        // with one, it is centred. Example: 1024x768 on a 1920x1080 screen is placed at (448,
        // 156).
        Dimension resolution = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = AppConfig.getDisplaySettings().getWindowSize();
        
        if (size == null) {
            setSize(resolution);
            setLocation(0, 0);
            setExtendedState(MAXIMIZED_BOTH);
        } else {
            setSize(size);
            // Integer division drops the odd pixel, and a window larger than the screen gets a
            // negative offset.
            setLocation((resolution.width - size.width) / 2, 
                        (resolution.height - size.height) / 2);
        }
    }
    
    @Override
    protected boolean isCloseRequested() {
        return this.closeRequested;
    }
    
    /**
     * Shows the data view
     */
    final void showDataView(){
        // The data view is built with this frame and the settings file.
        showWindow(MainViewFactory.createDataView(this, config), true);
    }
    
    
    
    //Warns when the configuration import from PCM72 is enabled, then opens the
    //configuration or reports that it cannot be changed in the current mode
    final void checkConfigImport() {
        // The warning appears only when the PCM72 exchange is used and the import flag is "Y"; a
        // settings read failure is logged and the method goes on to the mode check.
        try {
            boolean configImportEnabled = usesPcm72Exchange() &&
                    MainApplication.getSettingsStore()
                    .getValue("ExchangeEngine", "PCM72_ImportConfigParam")
                    .equals("Y") ? true : false;

            if(configImportEnabled)
                //Alert - warning: import of config from the head office is enabled for this cash desk
            {
                showWarning(
                        Messages2.getBundle().getString("TMainAppFrame.Wymiana_danych_aktywna"),
                        Messages2.getBundle().getString(
                        "TMainAppFrame.Import_konfiguracji_z_centrali_dla_stanowiska_jest_aktualnie_wlaczony"));
            } 
        } catch (SettingsException e) {
            getLogger().log(Level.SEVERE,
                    "Błąd podczas odczytywania parametru "
                    + "ExchangeEngine.PCM72_ImportConfigParam", e);
        }
        
        
        // In client-server mode outside PosAdmin with the PREMIUM_DBSYNCH database, an information
        // message is shown in place of the settings; in every other case the settings open for all
        // scopes.
        if (MainApplication.isClientServer() &&
            MainApplication.getAppMode() != AppMode.PosAdmin &&
            MainApplication.getDatabase().getDatabaseMode() == DatabaseMode.PREMIUM_DBSYNCH) {
            
    
                    showInfo(
                            Messages2.getBundle().getString("TMainAppFrame.Brak_mozliwosci_dokonywania_zmian_w_konfiguracji"),
                            Messages2.getBundle().getString("TMainAppFrame.W_tym_trybie_pracy_nie_mozna_dokonywac_zmian_w_konfiguracji_programu")
                            + Messages2.getBundle().getString("TMainAppFrame.Aby_ustawic_parametry_samodzielnie_na_tej_kasie") +
                            Messages2.getBundle().getString("TMainAppFrame.Inne_Parametry_i_ustaw"));
        } else
            AppConfig.getViewFactory().openSettings(this, SettingsScope.ALL);
    } 
    
    
    
    //Opens the settings view
    final void showSettings() {
        // The PosAdmin flag comes from the app mode; the other true argument is passed as is, with
        // the station, device, printer and module managers.
        showWindow(MainViewFactory.createSettingsView(this, config,
                MainApplication.getLogger(),
                MainApplication.getLicense(),
                MainApplication.getAppMode() == AppMode.PosAdmin,
                
                MainApplication.getStationInfo(),
                MainApplication.getDeviceManager(),
                MainApplication.getPrinterManager(),
                true,
                MainApplication.getModuleManager()), true);
    }
    
    //Opens the start view
    final void showStartPanel() {
        showWindow(MainViewFactory.createStartView(this), true);
    }
    
    //Runs a full synchronization of the cash desk's data
    final void synchronizeAllData() {
        // Stops with an information message when the database synchronizer cannot do a full sync.
        if(!MainApplication.getDatabase().getSynchronizer().isFullSyncSupported())
        {
                    showInfo(
                            Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych"),
                            Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_nie_jest_obslugiwana_przez_sterownik_bazy_danych")
                    );
                                
            return;
        }
        
        // A NO answer cancels; any other answer goes on.
        if (MainAppFrame.this.showConfirmDialog(
                Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych"),
                Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych_moze_trwac_od_kilku_do_kilkunastu_minut"))
                == DialogResult.NO)
            return;
    
    
        try{
            // A cashier must authenticate before the sync; the title and flags are passed to the
            // authentication call.
            CashierUser cashierUser = authenticateCashier(
                Messages2.getBundle().getString("TMainAppFrame.Pos7_Synchronizacja_danych"),
                0, true, true, true, true);
    
            // The synchronizer's boolean result selects the success or failure message; a
            // ConfigException shows the failure message with the exception.
            if(MainApplication.getDatabase().getSynchronizer().synchronizeAll(cashierUser) )
            {
                    showInfo(
                        Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych"),
                        Messages2.getBundle().getString("TMainAppFrame.Dane_zostaly_zsynchronizowane"));
            }
            else
                    showError(
                        Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych"),
                        Messages2.getBundle().getString("TMainAppFrame.Nie_udalo_sie_zsynchronizowac_danych"));
    
        }
        catch(ConfigException e)     {
                    showError(
                        Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych"),
                        Messages2.getBundle().getString("TMainAppFrame.Nie_udalo_sie_zsynchronizowac_danych"), e);
        }
    }
    
    
    
    //Forces the logout of a cashier who is still logged in
    final void emergencyCashierLogout() {
        
        // The printer is built first from the assortment list and the configured drivers; a
        // failure shows the message and returns before the logout view opens.
        PrinterDevice posPrinter = null;
        
        //Creates the POS printer used by the forced logout
        try {
            AssortmentListModel itemKindResolver =
                    ItemKindResolver.createAssortmentList(DataSourceFactory.getAssortments(), getLogger());
    
        
            posPrinter = PosDeviceFactory.createPrinter(
                MainApplication.getHardwareConfig().getPrinterConfig(),
                MainApplication.getPrinterDrivers(),
                PosType.PosPrinter,
                itemKindResolver
                );
            
        } catch (ModelCreationException e) {
            MainApplication.getLogger().log(Level.INFO, "", e);
            showError("", e.getMessage());
            return;
            
        } catch (PrinterDriverException e) {
            MainApplication.getLogger().log(Level.INFO, "", e);
            showError("", e.getMessage());
            return;
        }
        
        
        
        
        // An empty operator is the starting value that the forced logout view fills with the
        // chosen cashier.
        final CashierClearing blankCashier = ForcedLogoutFactory.createEmptyOperator();
        final CashierSessionRegistry values2 = MainApplication.getDatabase().getCashierSessions();
            
        // The session checker wraps the same registry used below to test and end the login, so
        // both see the same sessions.
        ForcedLogout forcedlogoutOperator = ForcedLogoutFactory.createForcedLogout(
                blankCashier,
                new CashierSessionChecker(values2),
                super.getLogger(), posPrinter);

        //Jednak wylogowanie nie zostało
        //jeszcze wykonane.
        showWindow(AppConfig.getViewFactory().createForcedLogoutView(this, forcedlogoutOperator), true);
        
        //Przeszedł przez dalsze kroki wylogowania awaryjnego.
        if(!forcedlogoutOperator.isCancelled())
        {
            // The operator chosen in the view; external cashiers and external users are refused
            // with an information message.
            CashierClearing loggedCashier = forcedlogoutOperator.getOperator();
            
            if(loggedCashier.getRoles().contains(OperatorRole.EXTERNAL_CASHIER)
                    || loggedCashier.getRoles().contains(OperatorRole.EXTERNAL_USER))
            {
                //Wybrany operator nie jest kasjerem systemowym!
                showInfo(
                        Messages2.getBundle().getString("TMainAppFrame.Awaryjne_wylogowanie_kasjera"),
                        Messages2.getBundle().getString("TMainAppFrame.Wybrany_operator_nie_jest_kasjerem")
                );
                return;
            }

            //Kasjer systemowy: czy jest zalogowany?
            try {
                
                // A cashier who is not logged in gets a message; a logged-in one is logged out
                // only after a YES answer, followed by a confirmation message.
                if(!values2.isLoggedIn(loggedCashier))
                {
                    //Wybrany kasjer nie jest zalogowany!
                    showInfo(
                            Messages2.getBundle().getString("TMainAppFrame.Awaryjne_wylogowanie_kasjera"),
                            Messages2.getBundle().getString("TMainAppFrame.Wybrany_kasjer_nie_jest_zalogowany"));
                }
                else
                {
                    //W ostatnim kroku trzeba zrobić potwierdzenie
                    if(showConfirmDialog(
                            Messages2.getBundle().getString("TMainAppFrame.Awaryjne_wylogowanie_kasjera"),
                            Messages2.getBundle().getString("TMainAppFrame.Kasjer_jest_zalogowany_na_kasie") +
                            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_chcesz_teraz_wykonac_awaryjne_wylogowanie_kasjera"))
                            == DialogResult.YES)
                    {
                        values2.logOut(loggedCashier);
                        //Kasjer niezalogowany.
                        showInfo(
                                Messages2.getBundle().getString("TMainAppFrame.Awaryjne_wylogowanie_kasjera"),
                                Messages2.getBundle().getString("TMainAppFrame.Kasjer_zostal_awaryjnie_wylogowany_z_kasy"));
                    }
                    
                }
                    System.out.println(loggedCashier.getName());
            } catch (ConfigException ex) {
                ex.printStackTrace();
    
                MainApplication.getLogger().log(Level.INFO, "", ex);
            }
        }
    }
    
    
    //Asks the CLPS server to refresh the discount rules from CLM
    final void refreshDiscountRules()
    {
        // Only an explicit NO cancels; any other dialog result counts as confirmation.
        boolean confirm = showConfirmDialog(
            Messages2.getBundle().getString("TMainAppFrame.Reguly_rabatowe"),
            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_zlecic_teraz_serwerowi_CLPS_odswiezenie_regul_rabatowych_z_CLM"))
            != DialogResult.NO;

        if(!confirm) return;
        
        // Without a client the refresh is refused with an error, before any progress dialog is
        // made.
        if(MainApplication.getClpsClient() == null)
        {
            //Nie można odświeżyć reguł rabatowych.
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Reguly_rabatowe"),
                Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_odswiezyc_regul_rabatowych_Funkcja_niedostepna"));
            return;
            }
        
        // The progress dialog gets this frame twice, as owner and as the second constructor
        // argument.
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this, this);
        progressDialog.setTitle(Messages2.getBundle().getString("TMainAppFrame.Pobieranie_regul_rabatowych"));
        final ProgressMonitor monitor = new CashierUser(progressDialog, 100L, false, 0);
        // The task holds this frame and the monitor; it reports through the monitor that await
        // watches below.
        TReceiveRuleActivity task = new TReceiveRuleActivity(this, monitor);
        
        // The refresh task runs on its own thread, but this method does not return until
        // await returns or throws. The task and this caller share the one monitor.
        Thread thread = new Thread(task);
        thread.start();
        
        try{
            monitor.await();
        }catch(ProgressException e) {
            // A failed wait is only printed; the user gets no message from this method.
            e.printStackTrace();
        }
    }
    
    //Asks the CLPS server to refresh the maximum discount from CLM
    final void refreshMaxDiscount()
    {
        // As with the discount rules, only NO stops the maximum discount refresh.
        boolean confirm = showConfirmDialog(
            Messages2.getBundle().getString("TMainAppFrame.Maksymalny_rabat"),
            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_zlecic_teraz_serwerowi_CLPS_odswiezenie_maksymalnego_rabatu_z_CLM"))
            != DialogResult.NO;
        
        if(!confirm) return;
        
        // The client is checked after the confirmation, so the user confirms first and may then
        // see the error.
        if(MainApplication.getClpsClient() == null)
        {
            //Nie można odświeżyć maksymalnego rabatu.
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Maksymalny_rabat"),
                Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_odswiezyc_maksymalnego_rabatu"));
            return;
        }
        
        // Progress dialog titled for the maximum discount download.
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this, this);
        progressDialog.setTitle(Messages2.getBundle().getString("TMainAppFrame.Pobieranie_maksymalnego_rabatu"));
        final ProgressMonitor monitor = new CashierUser(progressDialog, 100L, false, 0);
        // The task runs on its own thread and this method waits in await below.
        TReceiveMaxDiscountActivity task = new TReceiveMaxDiscountActivity(this, monitor);
        
        Thread thread = new Thread(task);
        thread.start();
        
        try{
            monitor.await();
        }catch(ProgressException e) {
            // Only the stack trace is printed on a failed wait.
            e.printStackTrace();
        }
    }
    
    
    //Asks the CLPS server to refresh the discount cards from CLM
    final void refreshDiscountCards()
    {
        // Discount card refresh: same confirmation, client check, task thread and wait as the
        // methods above.
        boolean confirm = showConfirmDialog(
            Messages2.getBundle().getString("TMainAppFrame.Karty_rabatowe"),
            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_zlecic_teraz_serwerowi_CLPS_odswiezenie_kart_rabatowych_z_CLM"))
            != DialogResult.NO;
        
        if(!confirm) return;
        
        if(MainApplication.getClpsClient() == null) {
            //Nie można odświeżyć kart rabatowych.
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Karty_rabatowe"),
                Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_odswiezyc_kart_rabatowych"));
            return;
        }
        
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this, this);
        progressDialog.setTitle(Messages2.getBundle().getString("TMainAppFrame.Pobieranie_kart_rabatowych"));
        final ProgressMonitor monitor = new CashierUser(progressDialog, 100L, false, 0);
        // The task shares the monitor with this method, which blocks in await until the task
        // releases it or fails.
        TReceiveDiscountCardsActivity task = new TReceiveDiscountCardsActivity(this, monitor);
        
        Thread thread = new Thread(task);
        thread.start();
        
        try{
            monitor.await();
        }catch(ProgressException e) {
            e.printStackTrace();
        }
    }
    
    //Asks the CLPS server to refresh the message codes from CLM
    final void refreshMessageCodes()
    {
        // Message code refresh: only a NO answer cancels it.
        boolean confirm = showConfirmDialog(
            Messages2.getBundle().getString("TMainAppFrame.Kody_wiadomosci"),
            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_zlecic_teraz_serwerowi_CLPS_odswiezenie_kodow_wiadomosci_z_CLM"))
            != DialogResult.NO;
        
        if(!confirm) return;
        
        // Without a client the method returns with an error message.
        if(MainApplication.getClpsClient() == null) {
            //Nie można odświeżyć kodów wiadomości.
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Kody_wiadomosci"),
                Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_odswiezyc_kodow_wiadomosci_Funkcja_niedostępna"));
            return;
        }
        
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this, this);
        progressDialog.setTitle(Messages2.getBundle().getString("TMainAppFrame.Pobieranie_kodow_wiadomosci"));
        final ProgressMonitor monitor = new CashierUser(progressDialog, 100L, false, 0);
        // Task for the message codes, run on its own thread while this method waits.
        TReceiveMessageCodesActivity task = new TReceiveMessageCodesActivity(this, monitor);
        
        Thread thread = new Thread(task);
        thread.start();
        
        try{
            monitor.await();
        }catch(ProgressException e) {
            e.printStackTrace();
        }
    }
    
    
    
    //Opens product list editor
    final void openProductListEditor() {
        // The product list model is built from the product table plus groups, units, tax and VAT
        // rates, assortments and the product list context, then opened in the view factory's list
        // mode.
        try {
            
            ProductValidator validator =
                    DataSourceFactory.createProductValidator();
            
            ProductListModel dialog = ItemKindResolver.createProductList(
                DataSourceFactory.createSource(
                    MainApplication.getDatabase().getProducts()),
                    DataSourceFactory.getProductGroups(),
                    DataSourceFactory.getMeasureUnits(),
                    MainApplication.getLogger(),
                    validator,
                    DataSourceFactory.createSource(MainApplication.getDatabase().getTaxRates()), 
                    DataSourceFactory.createSource(MainApplication.getDatabase().getVatRates()), 
                    DataSourceFactory.getAssortments(),
                    MainApplication.getProductListContext());
            
            showWindow(AppConfig.getViewFactory().createProductListEditor(this, dialog, AppConfig.getViewFactory().getProductListMode(),
                MainApplication.getProductSearch(),
                new ProductEditorHandler(),
                MainApplication.getAppContext().getProductListConfig(),
                MainApplication.getBarcodeDecoder(),
                MainApplication.getEditorContext()
                ), 
                true);
            
        } catch (ModelCreationException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            
                    showError(
                        Messages2.getBundle().getString("TMainAppFrame.Blad"),
                        Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_produktow"), ex);
        }
    }

    
    
    //Opens assortment list editor
    final void openAssortmentEditor() {
        
        // The assortment editor is read-only unless the PCM72 exchange is used.
        final boolean readOnly = !(usesPcm72Exchange());

        try {
            
            AssortmentListModel itemKindResolver = ItemKindResolver.createAssortmentList(
                DataSourceFactory.getAssortments(), getLogger());
            
            showWindow(AppConfig.getViewFactory().createAssortmentEditor(this, itemKindResolver, readOnly,
                MainApplication.getEditorContext()), true);
            
            } catch (ModelCreationException ex) {
                MainApplication.getLogger().log(Level.INFO, "", ex);
                showError(
                    Messages2.getBundle().getString("TMainAppFrame.Blad"),
                    Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_asortymentow"),
                     ex);
            }
        
    }
    
    
    
    //Vat rate list editor
    final void openVatRateListEditor() {
        
        // Read-only unless the PCM72 exchange is used, as for assortments.
        final boolean readOnly = !(usesPcm72Exchange());

        try {
            // The second argument to createVatRateList is the literal false.
            VatRateListModel itemEditor = DataSourceFactory.createVatRateList(
                    MainApplication.getDatabase().getVatRates(),
                    false);
            
            showWindow(AppConfig.getViewFactory().createVatRateEditor(this, itemEditor, readOnly,
                    MainApplication.getEditorContext()), true);
            
        } catch (TableAccessException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Blad"),
                Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_stawek_vat"), ex);
        }
    }
    
    
    
    //Tax rate list editor
    final void openTaxRateListEditor() {
        
        // Tax rate editor, read-only unless the PCM72 exchange is used; a table access error shows
        // the message key of the VAT list.
        final boolean readOnly = !(usesPcm72Exchange());

        try {
            TaxRateListModel itemEditor = DataSourceFactory.createTaxRateList(
                    MainApplication.getDatabase().getTaxRates());
            
            showWindow(AppConfig.getViewFactory().createTaxRateEditor(this, itemEditor, readOnly,
                    MainApplication.getEditorContext()), true);
            
        } catch (TableAccessException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Blad"),
                Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_stawek_vat"), ex);
        }
    }
    


    //Opens currency list editor
    final void openCurrencyEditor() {

        // Currency editor with the same read-only rule as the other list editors.
        final boolean readOnly = !(usesPcm72Exchange());

        try {
            CurrencyListModel itemEditor = ArrayUtil.createCurrencyList(
                    MainApplication.getDatabase().getCurrencies());
            
            showWindow(AppConfig.getViewFactory().createCurrencyEditor(this, itemEditor, readOnly,
                    MainApplication.getEditorContext()), true);
            
        } catch (TableAccessException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Blad"),
                Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_walut"), ex);
        }
        
    }
    
    
    
    //Opens shop data editor
    final void openShopEditor() {
        try {
            // Shop data model; a CompanyDataException is logged and shown.
            CompanyDataModel itemEditor = DataSourceFactory.createShopData();
            
            showWindow(AppConfig.getViewFactory().createShopEditor(this, itemEditor), true);
            
        } catch (CompanyDataException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Blad"),
                Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_sklepu"), ex);
        }
    }
    
    
    
    //Opens company data editor
    final void openCompanyDataEditor() {
        try {
            // Company data model; a CompanyDataException is logged and shown.
            CompanyDataModel itemEditor = DataSourceFactory.createCompanyData();
            
            showWindow(AppConfig.getViewFactory().createCompanyEditor(this, itemEditor), true);
            
        } catch (CompanyDataException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Blad"),
                Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_danych_firmy"), ex);
        }
        
    }
    
    
    
    //Opens Pay In doc handler
    final void openPayInDocument() {
        // This and the following openers differ only in the receipt type passed to
        // createDocumentView; each passes true to showWindow.
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.PAY_IN, this), true);
    }
    
    //Opens Pay Out handler
    final void openPayOutDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.PAY_OUT, this), true);
    }
    
    //Opens creation of kitchen order
    final void openKitchenOrderDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.ZAM_KUCHENNE, this), true);
    }
    
    //Opens invoice for customer
    final void openCustomerInvoiceDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.INVOICE_FOR_CUSTUMER, this), true);
    }
    
    //Opens VAT invoice
    final void openVatInvoiceDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.INVOICE_VAT, this), true);
    }
    
    //Opens receipt refund document
    final void openReceiptRefundDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.RECEIPT_REFUND, this), true);
    }
    
    //Opens document internal delivery correction
    final void openInternalDeliveryCorrectionDocument() {
        // Internal delivery correction document.
        showWindow(AppConfig.getViewFactory().createDocumentView(
                ReceiptType.INTERNAL_DELIVERY_CORRECTION, this), true);
    }
    
    //Opens document of return to a supplier
    final void openSupplierReturnDocument() {
        // Document of return to a supplier, by the ZWROT_DO_DOSTAWCY type.
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.ZWROT_DO_DOSTAWCY, this), true);
    }
    
    //Opens domestic release document
    final void openDomesticReleaseDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.DOMESTIC_RELEASE, this), true);
    }
    
    //Opens inventory handling window
    final void openInventoryDocument() {
        // Inventory document view.
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.INVENTORY, this), true);
    }

    //Opens WasteDocument - used to handle disposed goods
    final void openWasteDocument() {
        // Waste document for disposed goods.
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.WASTE, this), true);
    }
    
    //Opens external delivery
    final void openExternalDeliveryDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.EXTERNAL_DELIVERY, this), true);
    }
    
    //Opens internal delivery
    final void openInternalDeliveryDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.INTERNAL_DELIVERY, this), true);
    }
    
    //Opens external order
    final void openExternalOrderDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.EXTERNAL_ORDER, this), true);
    }
    
    //Opens internal order
    final void openInternalOrderDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.INTERNAL_ORDER, this), true);
    }
    
    //Opens external issue
    final void openExternalIssueDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.EXTERNAL_ISSUE, this), true);
    }
    
    //Opens internal issue
    final void openInternalIssueDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.INTERNAL_ISSUE, this), true);
    }
    
    //Opens reclamation
    final void openReclamationDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.RECLAMATION, this), true);
    }
     
    //Opens transfer of marked-down goods
    final void openMarkdownTransferDocument() {
        // The marked-down goods transfer uses the PRZESUNIECIE_TOAWRU_PRZECENIONEGO type as it is
        // named.
        showWindow(AppConfig.getViewFactory().createDocumentView(
                ReceiptType.PRZESUNIECIE_TOAWRU_PRZECENIONEGO, this), true);
    }

    //Opens safe opening
    final void openSafeOpenDocument() {
        // The safe document openers use the SAFE_* receipt types with the same factory call.
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.SAFE_OPEN, this),true);
    }
    
    final void openSafeCloseDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.SAFE_CLOSE, this),true);
    }
    
    final void openSafePayInDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.SAFE_PAY_IN, this),true);
    }

    final void openSafePayOutDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.SAFE_PAY_OUT, this),true);
    }
    
    final void openSafeReleaseDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.SAFE_RELEASE, this),true);
    }
    
    final void openSafeAcceptanceDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.SAFE_ACCEPTATION, this),true);
    }
    
    final void openSafeInventoryDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.SAFE_INVENTORY, this),true);
    }
    
    
    //PaymentForms list editor
    final void openPaymentFormListEditor() {
        // The payment form editor is always opened read-only, unlike the list editors that depend
        // on the exchange format.
        final boolean readOnly = true;

        try {
            // The model gets the sales order print flag, the registered card payment services and
            // the payment terminal configurators with the payment form table.
            final boolean printSalesOrders =
                    MainApplication.getAppContext().isPrintSalesOrders();
            
             ICardPaymentServiceInfo [] cardPaymentProviders = 
                     MainApplication.getCardPayments().getRegisteredServices();
             
            final PaymentConfigurator [] configurators =
                    MainApplication.getPaymentTerminals().getConfigurators();
            
            
            PaymentFormListModel itemEditor = ArrayUtil.createPaymentFormList(
                    MainApplication.getDatabase().getPaymentForms(),
                    printSalesOrders,
                    cardPaymentProviders,
                    configurators);
            
            showWindow(AppConfig.getViewFactory().createPaymentFormEditor(this, itemEditor, readOnly,
                    MainApplication.getEditorContext()), true);
            
        } catch (TableAccessException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Blad"),
                Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_form_platnosci"), ex);
        }
        
    }   

    final void openOperatorListEditor() {
        // New operators are allowed only when the PCM72 exchange is not used.
        boolean newAllowed = !usesPcm72Exchange();
        try {
            ItemKinds kindProvider = ItemKindResolver.loadItemKinds(DataModules.getDeviceData(), this.getOwnerFrame());
            // The POS printer is optional: without a device context it stays null and the operator
            // list is built without it.
            PosDevice posPrinter = null;
            if (pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext() != null) {
                posPrinter = PosDeviceFactory.createDevice(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection(), pl.com.galnolix.pcpos7.application.main.MainApplication.getPosNumber(), PosType.PosPrinter, kindProvider);
            }
            // The operator list reads from the database operators table and is given the owner
            // frame and printer.
            OperatorList tableEditor = OperatorLists.create(new OperatorDataSource(pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getOperators()), super.getOwnerFrame(), posPrinter);
            showView(AppConfig.getViewFactory().createEditor(this, tableEditor, newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (OperatorListException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
        } catch (DeviceException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
        } catch (ItemKindException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
        }
    }

    final void openCardFormatEditor() {
        try {
            // Card formats are loaded from the card format data module; a customer data error is
            // logged and shown.
            CardFormatList editor = CustomerDataFactory.loadCardFormats(DataModules.getCardFormatData());
            showView(AppConfig.getViewFactory().createEditor(this, editor, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CustomerDataException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_formatow_kart"), e);
        }
    }

    final void openCustomerListEditor() {
        try {
            // Customers are loaded with the card format data, and the editor also gets the lookup
            // service.
            CustomerList newDeliveryEditor = CustomerDataFactory.loadCustomers(DataModules.getCustomerData(), DataModules.getCardFormatData());
            showView(AppConfig.getViewFactory().createEditor(this, newDeliveryEditor, AppConfig.getViewFactory().getLookupService(), pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CustomerDataException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_klientow"), e);
        }
    }

    final void openCodeFormatEditor() {
        // New code formats are allowed only without the PCM72 exchange.
        boolean newAllowed = !usesPcm72Exchange();
        try {
            CodeFormatList codeFormats = DataModules.getCodeFormats();
            showView(AppConfig.getViewFactory().createEditor(this, codeFormats, newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CodeFormatException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_formatow_kodow"), e);
        }
    }
    
    final void openCategoryEditor() {
        // Categories use the same new-entry rule and get a CategoryEditorSupport helper.
        boolean newAllowed = !usesPcm72Exchange();
        try {
            CategoryList catalog = ItemKindResolver.loadCategories(
                DataModules.getCategoryData(), pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger());
            showView(AppConfig.getViewFactory().createEditor(this, catalog, new CategoryEditorSupport(), newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CategoryException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_kategorii"), e);
        }
    }
    
    final void openExchangeImportEditor() {
        boolean newColumnAllowed = true;

        try {
            // New columns are blocked only when the PCM72 exchange is used and the import flag is
            // "Y". The non-short-circuit & reads the setting even when the exchange check is
            // false, and a read failure leaves the default true.
            newColumnAllowed = !(usesPcm72Exchange() & pl.com.galnolix.pcpos7.application.main.MainApplication.getSettingsStore().getValue("ExchangeEngine", "PCM72_ImportConfigParam").equals("Y"));
        } catch (SettingsException ex) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", ex);
        }

        // The cache is built on the database parameter store with no default image.
        ImageCache imageCache = ParamConfigs.create((ParamSource) new ParamConfigSource(
            pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getParamStore()), (BufferedImage) null, getOwnerFrame());
        showView(AppConfig.getViewFactory().createEditor(this, imageCache, newColumnAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
    }

    final void openDocumentEditor() {
        try {
            DocumentStudio studio = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocumentStudio();
            DocumentOwner owner = null;
            ValueTable storingData =  null;
            // Owner and value table depend on the variant; each listed variant takes the operators
            // value table, and variants not listed leave both null, which are passed on as null.
            switch (pl.com.galnolix.pcpos7.application.main.MainApplication.getVariant()) {
                case PcPos7:    
                    owner = DocumentOwners.PC_POS7; 
                    storingData = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getOperators().getValueTable();
                    break;
                case PcPos7Gastronom:
                    owner = DocumentOwners.GASTRONOM;
                    storingData = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getOperators().getValueTable();
                    break;
                case PcPos7GastronomNet:
                    owner = DocumentOwners.GASTRONOM_NET;
                    storingData = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getOperators().getValueTable();
                    break;
                case PcPos7Petrol:
                    owner = DocumentOwners.PETROL;
                    storingData = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getOperators().getValueTable();
                    break;
            }
            showView(DocumentEditors.createEditor(studio, this, owner, storingData, new DocumentEditorSupport()),true);
        } catch (ConfigException ex) {
            // A configuration error is logged only; no dialog is shown.
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", ex);
        }
    }

    public void openPaymentsView() {
        // Returns quietly when the PAYMENTS right is refused.
        if (!checkPermission(Permission.PAYMENTS, "")) {
            return;
        }
        showView(PaymentsViews.createView(this, ViewDefaults.DEFAULT_STYLE, ViewDefaults.HEADER_STYLE), true);
    }

    public void openStockView() {
        // Returns quietly when the STOCK right is refused; the view gets three styles.
        if (!checkPermission(Permission.STOCK, "")) {
            return;
        }
        showView(StockViews.createView(this, ViewDefaults.DEFAULT_STYLE, ViewDefaults.HEADER_STYLE, ViewDefaults.STOCK_STYLE), true);
    }

    final void openDeliveryEditor() {
        try {
            DeliveryList deliveryEditor = CustomerDataFactory.loadDeliveries(DataModules.getCustomerData());
            // New deliveries need both a non-PCM72 exchange and a writable delivery list.
            boolean newAllowed = !usesPcm72Exchange() && !deliveryEditor.isReadOnly();
            showView(AppConfig.getViewFactory().createEditor(this, deliveryEditor, newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CustomerDataException e) {
            // Load failures are shown as a warning with the exception message and an empty title.
            showWarning("", e.getMessage());
        }
    }

    final void openPrinterEditor() {
        try {
            ItemKinds itemKind = ItemKindResolver.loadItemKinds(DataModules.getDeviceData(), getOwnerFrame());
            // The printer device is created for this station's POS number on the device context
            // connection.
            PosDevice posPrinter = PosDeviceFactory.createDevice(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection(), pl.com.galnolix.pcpos7.application.main.MainApplication.getPosNumber(), PosType.PosPrinter, itemKind);
            showView(AppConfig.getViewFactory().createEditor(this, posPrinter), true);
        } catch (DeviceException e) {
            showWarning("", e.getMessage());
        } catch (ItemKindException e) {
            showWarning("", e.getMessage());
        }
    }

    final void openLabelScaleEditor() {
        try {
            ItemKinds itemKind = ItemKindResolver.loadItemKinds(DataModules.getDeviceData(), getOwnerFrame());
            // The label scale device is created with the fixed number 999 where the printer uses
            // the station number.
            PosDevice posLabelScale = PosDeviceFactory.createDevice(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection(), 999, PosType.LabelScale, itemKind);
            showView(AppConfig.getViewFactory().createEditor(this, posLabelScale), true);
        } catch (DeviceException e) {
            showWarning("", e.getMessage());
        } catch (ItemKindException e) {
            showWarning("", e.getMessage());
        }
    }

    final void openPrinterSettings() {
        try {
            // Printer settings come from the device context connection; a device error is shown as
            // a warning.
            PrinterSettings settings = PosDeviceFactory.createPrinterSettings(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection());
            showView(AppConfig.getViewFactory().createEditor(this, settings), true);
        } catch (DeviceException e) {
            showWarning("", e.getMessage());
        }
    }


    /**
     * Returns true as soon as any of the three prompt modes is one of the listed values; values
     * not listed leave the result unchanged. The two settings modes were captured when this frame
     * was built, so later settings changes are not seen here; the session mode is read on each call.
     */
    public boolean needsReceiptPrompt() {
        boolean appNew = false;

        // Modes not listed, such as NO, match no case and, with no default branch, leave appNew as
        // it was.
        switch (configProvider) {
            case YES_NO_RECEIPT:
                appNew = true;
                break;
            case YES_WITH_RECEIPT:
                appNew = true;
                break;
            case YES_NO_RECEIPT_DEF:
                appNew = true;
                break;
            case YES_ON_RECEIPT_TAB_DEF:
                appNew = true;
                break;
        }

        switch (appSettings) {
            case YES_NO_RECEIPT:
                appNew = true;
                break;
            case YES_WITH_RECEIPT:
                appNew = true;
                break;
            case YES_NO_RECEIPT_DEF:
                appNew = true;
                break;
            case YES_ON_RECEIPT_TAB_DEF:
                appNew = true;
                break;
        }

        // The session's mode counts only when the database is ready, the license is valid and the
        // receipt tabs right is AVAILABLE, and then only its two plain YES modes. Example: both
        // settings modes NO and session YES_WITH_RECEIPT with all three conditions met give true.
        if (pl.com.galnolix.pcpos7.application.main.MainApplication.isDatabaseReady() && pl.com.galnolix.pcpos7.application.main.MainApplication.isLicensed() && pl.com.galnolix.pcpos7.application.main.MainApplication.getRights().check(Permission.RECEIPT_TABS) == AvailabilityState.AVAILABLE) {
            switch (appSettings2.getReceiptPromptMode()) {
                case YES_NO_RECEIPT:
                    appNew = true;
                    break;
                case YES_WITH_RECEIPT:
                    appNew = true;
                    break;
            }
        }

        return appNew;
    }

    public EventHandler createEventHandler() {
        // A new event handler bound to this frame is made on each call.
        return new MainFrameEvents(this);
    }

    public void createReceipt(boolean isNew, CashierUser salesman) {
        // A second receipt (isNew false) is refused in online mode; a new receipt is allowed in
        // both modes.
        if (!isNew && !pl.com.galnolix.pcpos7.application.main.MainApplication.getWorkMode().isOffline()) {
            showMessage("", Messages2.getBundle().getString("TMainAppFrame.W_trybie_on_line_utworzenie_wielu_paragonow_jest_zakazane"));
            return;
        }
        try {
            
            // Receipt options are read fresh from the settings by buildReceiptModel.
            Receipt receipt = buildReceiptModel();
            
            // The panel gets false, false and -1 where createReceiptForTable passes true, false
            // and the table number.
            ReceiptPanel contentView = new ReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), salesman, AppConfig.getViewFactory().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalPrinter(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, false, false, -1, pl.com.galnolix.pcpos7.application.main.MainApplication.getCustomerDisplay());
            addView(contentView, true);
            // Quick start and extended start are checked separately, so both may run on the same
            // panel.
            if (pl.com.galnolix.pcpos7.application.main.MainApplication.isQuickStart()) {
                contentView.quickStart();
            }

            if (pl.com.galnolix.pcpos7.application.main.MainApplication.isExtendedStart()) {
                contentView.extendedStart();
            }

            refreshView();
        } catch (Exception ex) {
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
            exitProgram(true);
        }
    }

    public void createReceiptWithNote(String note, CashierUser salesman) {
        try {
            // Unlike createReceipt, there is no online check and no quick or extended start; the
            // note is set after the panel is added.
            Receipt receipt = buildReceiptModel();
            NoteReceiptPanel contentView = new NoteReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), salesman, AppConfig.getViewFactory().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalPrinter(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, false, false, -1, pl.com.galnolix.pcpos7.application.main.MainApplication.getCustomerDisplay());
            addView(contentView, true);
            contentView.setNote(note);
        } catch (Exception ex) {
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
            exitProgram(true);
        }

    }

    /**
     * Synchronized on the frame so a flag written from a worker thread is seen by isBusy.
     */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    final synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Returns the new panel, or null when the order receipt cannot be built or any later step
     * throws.
     */
    public ReceiptPanel createReceiptFromOrder(BillingModel order, Booking booking, int orderListType) {
        try {
            OrderReceipt receipt = buildReceiptFromOrder(order, booking, orderListType);
            // A null from buildReceiptFromOrder means that method has already shown its message.
            if (receipt == null) {
                return null;
            }
            // No salesman is given, unlike the other receipt creators.
            ReceiptPanel contentView = new ReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), null, AppConfig.getViewFactory().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalPrinter(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, false, false, -1, pl.com.galnolix.pcpos7.application.main.MainApplication.getCustomerDisplay());
            addView(contentView, true);
            if (pl.com.galnolix.pcpos7.application.main.MainApplication.isQuickStart()) {
                contentView.quickStart();
            }

            if (pl.com.galnolix.pcpos7.application.main.MainApplication.isExtendedStart()) {
                contentView.extendedStart();
            }

            refreshView();
            return contentView;
        } catch (Exception ex) {
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), "B\u0142\u0105d podczas tworzenia paragonu na podstawie zam\u00f3wienia", ex);
            return null;
        }
    }

    public OrderReceipt buildReceiptFromOrder(BillingModel order, Booking booking, int orderListType) {
        // Orders cannot be realised in online mode; a message is shown and null returned.
        if (!pl.com.galnolix.pcpos7.application.main.MainApplication.getWorkMode().isOffline()) {
            showMessage("", "W trybie on-line nie jest mo\u017cliwa realizacja zam\u00f3wienia");
            return null;
        }

        OrderReceipt receipt = null;
        try {
            // The built receipt is cast to OrderReceipt; a failing cast lands in the catch below.
            receipt = (OrderReceipt) buildReceiptModel();
            receipt.setTableNumber(order.getTableNumber());
            if (order.getCustomer() != null) {
                // Only the customer code is copied; the other two arguments are null and false.
                receipt.getCustomerData().assign(order.getCustomer().getCode(), null, false);
            }
            receipt.setOrderReference(order.getReference());
            // The order lines are imported with a progress dialog of 100 steps.
            receipt.importOrder(order, booking, AppConfig.getDialogs().createProgress(Messages2.getBundle().getString("TVEReceipt.Import_towarow_na_paragon"), 100, true, false, false, true));
            // When an order handler exists it is activated, locked and given a listener bound to
            // this receipt.
            if (receipt.getOrderHandler() != null) {
                receipt.getOrderHandler().setActive(true);
                receipt.getOrderHandler().setLocked(true);
                receipt.getOrderHandler().setListener(new OrderReceiptListener(receipt));
            }
            // orderListType 1, 9 and 14 set the customer, internet and wholesale order flags; any
            // other value sets none.
            switch (orderListType) {
                case 1:
                    receipt.setCustomerOrder(true);
                    break;
                case 9:
                    receipt.setInternetOrder(true);
                    break;
                case 14:
                    receipt.setWholesaleOrder(true);
                    break;
            }
            return receipt;
        } catch (Exception ex) {
            // On failure the partly built receipt is cancelled inside a beginUpdate and endUpdate
            // pair; a cancel failure is only printed, and null is returned either way.
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), "B\u0142\u0105d podczas tworzenia paragonu na podstawie zam\u00f3wienia od odbiorcy.", ex);
            ex.printStackTrace();
            if (receipt != null) {
                try {
                    receipt.beginUpdate();
                    receipt.cancel(true, null);
                    receipt.endUpdate();
                } catch (SafeDocumentException ex1) {
                    ex1.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Reads every receipt option from the settings on each call, so a settings change applies to
     * the next receipt built.
     */
    private Receipt buildReceiptModel() throws SafeDocumentException, ReceiptConfigException {
        boolean useVoucher = AppConfig.getSettings().useVoucher();
        boolean useVoucherAdd = AppConfig.getSettings().useVoucherAdd();
        boolean useAlchemyVoucher = AppConfig.getSettings().useAlchemyVoucher();
        boolean useDeliveryForDiscounts = AppConfig.getSettings().useDeliveryForDiscounts();
        boolean useDeliveryVoucher = AppConfig.getSettings().useDeliveryVoucher();
        boolean payAfterProcessing = AppConfig.getSettings().payAfterProcessing();
        boolean isNewCardCreationForAddVoucherAllowed = AppConfig.getSettings().isNewCardCreationForAddVoucherAllowed();
        boolean usesCardOffer = AppConfig.getSettings().usesCardOffer();
        boolean usesAnyBalanceVoucher = AppConfig.getSettings().usesAnyBalanceVoucher();
        boolean usesGettingVoucherFromVirtualCard = AppConfig.getSettings().usesGettingVoucherFromVirtualCard();
        CashbackAmount cashAmountLimit = AppConfig.getSettings().getCashAmountLimit();
        CashbackAmount cashAmountLimitPerUse = AppConfig.getSettings().getCashAmountLimitPerUse();
        boolean sellingWithOnlyVoucher = AppConfig.getSettings().isSellingWithOnlyVoucher();
        boolean sellingWithoutVoucher = AppConfig.getSettings().isSellingWithoutVoucher();
        boolean showGrossAmountOnDepositVoucher = AppConfig.getSettings().showGrossAmountOnDepositVoucher();
        // Rounding is shown only when the database is ready; otherwise false.
        boolean showRounding = pl.com.galnolix.pcpos7.application.main.MainApplication.isDatabaseReady() ? pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getParamStore().isRoundingShown() : false;
        boolean allowIndividualPriceForMultiPosition = AppConfig.getSettings().allowIndividualPriceForMultiPosition();
        boolean alchemyByCardNoCheck = false;
        // The card-number check flag is read only when that integration is enabled.
        if (pl.com.galnolix.pcpos7.application.main.MainApplication.isAlchemyEnabled()) {
            alchemyByCardNoCheck = AppConfig.getSettings().alchemyByCardNoCheck();
        }
        boolean settleForDeliveredCards = AppConfig.getSettings().settleForDeliveredCards();
        PriceGroup settingsPriceGroup = AppConfig.getSettings().getPriceGroup();
        int roundingLimit = AppConfig.getSettings().getRoundingLimit();
        // Item kind metadata applies only in the PcPos7 variant.
        boolean isItemKindMetadataEnabled = pl.com.galnolix.pcpos7.application.main.MainApplication.getVariant() == AppVariant.PcPos7 ? AppConfig.getSettings().isItemKindMetadataEnabled() : false;

        // Arguments are passed by position and not in the order the locals are declared
        // (useVoucherAdd goes fifteenth, for example); the fourth is the literal false and the
        // events object is bound to this frame.
        return ArrayUtil.createReceipt(useVoucher, useDeliveryForDiscounts, useAlchemyVoucher, false, useDeliveryVoucher, payAfterProcessing, isNewCardCreationForAddVoucherAllowed, new ReceiptEvents(this), usesCardOffer, usesAnyBalanceVoucher, usesGettingVoucherFromVirtualCard, cashAmountLimit, cashAmountLimitPerUse, sellingWithOnlyVoucher, useVoucherAdd, sellingWithoutVoucher, showGrossAmountOnDepositVoucher, showRounding, allowIndividualPriceForMultiPosition, alchemyByCardNoCheck, settleForDeliveredCards, settingsPriceGroup, roundingLimit, isItemKindMetadataEnabled);
    }

    public void createReceiptForTable(boolean isNew, CashierUser salesman, int tno) {
        // As in createReceipt, a second receipt is refused in online mode.
        if (!isNew && !pl.com.galnolix.pcpos7.application.main.MainApplication.getWorkMode().isOffline()) {
            showMessage("", Messages2.getBundle().getString("TMainAppFrame.W_trybie_on_line_utworzenie_wielu_paragonow_jest_zakazane"));
            return;
        }
        // The table dialog is built in every mode but shown only in gastronom mode; outside it
        // only the table number given here is used.
        TableDialog s = new TableDialog(this, this.createEventHandler(), AppConfig.getViewFactory().getLookupService());
        s.setTableNumber(tno);

        boolean isGastronom = AppConfig.getSettings().isGastronom();
        if (isGastronom) {
            showView(s, true);
            // An unconfirmed dialog in gastronom mode cancels the whole call.
            if (!s.isConfirmed()) {
                return;
            }
        }

        boolean foundTab = false;
        int foundTabIndex = -1;
        DocumentTabs tabs = getDocumentTabs();

        // The loop stops at the first match. The first available ReceiptPanel gets the table
        // number and, in gastronom mode, the dialog's description and customer, and it is
        // activated. Other receipt tabs are not changed. Unavailable
        // tabs and tabs of other types are left untouched.
        for (int i = 0; !foundTab && i < getTabCount(); i++) {
            ContentView contentView = tabs.getView(i);
            if (contentView instanceof ReceiptPanel) {
                ReceiptPanel receiptPanel = (ReceiptPanel) contentView;
                if (!receiptPanel.isAvailable()) {
                    continue;
                }

                Receipt receipt = receiptPanel.getReceipt();
                // The table number is set before the gastronom branch, which may replace it with
                // the number from the dialog.
                receipt.setTableNumber(tno);
                try {
                    if (isGastronom) {
                        // The description is cut to 255 by ByteUtils.truncate before it is stored.
                        receipt.getExtension(ReceiptPrintType.RECEIPT_GASTRO).setDescription(ByteUtils.truncate(s.getDescription(), 255));
                        receipt.setTableNumber(s.getTableNumber());
                        // The customer is assigned only when the dialog has one with a non-empty
                        // code; the amount is parsed from an empty string.
                        if (s.getCustomer() != null && s.getCustomer().getCode() != null && !s.getCustomer().getCode().isEmpty()) {
                            receipt.getCustomerData().assign(s.getCustomer().getCode(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser().parse(""));
                        }
                        // Description and table number are logged with the transaction UUID so
                        // they can be matched to the receipt.
                        String message = String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", s.getDescription(), receipt.getTransactionUuid());
                        pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
                        message = String.format("Zapisano numer stolika: %s (TransactionUUID: %s)", s.getTableNumber(), receipt.getTransactionUuid());
                        pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
                    }
                    foundTab = true;
                    foundTabIndex = i;
                    // The found tab is activated and the view refreshed.
                    activateTab(foundTabIndex);

                    refreshView();
                } catch (Exception ex) {
                    // A failure here is fatal, as in createReceipt.
                    MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
                    exitProgram(true);
                }
            }
        }
        // A reused tab ends the call; no new receipt is built.
        if (foundTab) {
            return;
        }

        // The same options as buildReceiptModel, except that the events object is
        // TableReceiptEvents and the last flag is the literal false.
        boolean useVoucher = AppConfig.getSettings().useVoucher();
        boolean useVoucherAdd = AppConfig.getSettings().useVoucherAdd();
        boolean useAlchemyVoucher = AppConfig.getSettings().useAlchemyVoucher();
        boolean useDeliveryForDiscounts = AppConfig.getSettings().useDeliveryForDiscounts();
        boolean useDeliveryVoucher = AppConfig.getSettings().useDeliveryVoucher();
        boolean payAfterProcessing = AppConfig.getSettings().payAfterProcessing();
        boolean isNewCardCreationForAddVoucherAllowed = AppConfig.getSettings().isNewCardCreationForAddVoucherAllowed();
        boolean usesCardOffer = AppConfig.getSettings().usesCardOffer();
        boolean usesAnyBalanceVoucher = AppConfig.getSettings().usesAnyBalanceVoucher();
        boolean usesGettingVoucherFromVirtualCard = AppConfig.getSettings().usesGettingVoucherFromVirtualCard();
        CashbackAmount cashAmountLimit = AppConfig.getSettings().getCashAmountLimit();
        CashbackAmount cashAmountLimitPerUse = AppConfig.getSettings().getCashAmountLimitPerUse();
        boolean sellingWithOnlyVoucher = AppConfig.getSettings().isSellingWithOnlyVoucher();
        boolean sellingWithoutVoucher = AppConfig.getSettings().isSellingWithoutVoucher();
        boolean showGrossAmountOnDepositVoucher = AppConfig.getSettings().showGrossAmountOnDepositVoucher();
        boolean showRounding = pl.com.galnolix.pcpos7.application.main.MainApplication.isDatabaseReady() ? pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getParamStore().isRoundingShown() : false;
        boolean allowIndividualPriceForMultiPosition = AppConfig.getSettings().allowIndividualPriceForMultiPosition();
        boolean alchemyByCardNoCheck = false;
        if (pl.com.galnolix.pcpos7.application.main.MainApplication.isAlchemyEnabled()) {
            alchemyByCardNoCheck = AppConfig.getSettings().alchemyByCardNoCheck();
        }
        boolean settleForDeliveredCards = AppConfig.getSettings().settleForDeliveredCards();
        PriceGroup settingsPriceGroup = AppConfig.getSettings().getPriceGroup();
        int roundingLimit = AppConfig.getSettings().getRoundingLimit();

        try {
            Receipt receipt = ArrayUtil.createReceipt(useVoucher, useDeliveryForDiscounts, useAlchemyVoucher, false, useDeliveryVoucher, payAfterProcessing, isNewCardCreationForAddVoucherAllowed, new TableReceiptEvents(this), usesCardOffer, usesAnyBalanceVoucher, usesGettingVoucherFromVirtualCard, cashAmountLimit, cashAmountLimitPerUse, sellingWithOnlyVoucher, useVoucherAdd, sellingWithoutVoucher, showGrossAmountOnDepositVoucher, showRounding, allowIndividualPriceForMultiPosition, alchemyByCardNoCheck, settleForDeliveredCards, settingsPriceGroup, roundingLimit, false);
            if (isGastronom) {
                // Gastronom data is set on the new receipt as on a reused tab: truncated
                // description, the dialog's table number and an optional customer.
                receipt.getExtension(ReceiptPrintType.RECEIPT_GASTRO).setDescription(ByteUtils.truncate(s.getDescription(), 255));
                receipt.setTableNumber(s.getTableNumber());
                if (s.getCustomer() != null && s.getCustomer().getCode() != null && !s.getCustomer().getCode().isEmpty()) {
                    receipt.getCustomerData().assign(s.getCustomer().getCode(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser().parse(""));
                }
                String message = String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", s.getDescription(), receipt.getTransactionUuid());
                pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
                message = String.format("Zapisano numer stolika: %s (TransactionUUID: %s)", s.getTableNumber(), receipt.getTransactionUuid());
                pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
            }
            // The new panel gets true and tno, the table number passed in, even where the dialog
            // changed the receipt's number.
            ReceiptPanel contentView = new ReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), salesman, AppConfig.getViewFactory().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalPrinter(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, true, false, tno, pl.com.galnolix.pcpos7.application.main.MainApplication.getCustomerDisplay());
            addView(contentView, true);

            refreshView();
        } catch (Exception ex) {
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
            exitProgram(true);
        }
    }

   public void createReceipt(boolean allowInOnlineMode, CashierUser cashier, String description) {
      // Allowed when the caller permits online mode or the fiscal printer allows several receipts,
      // and then only with the extra module purchased.
      if (allowInOnlineMode || MainApplication.getFiscalPrinter().isMultiReceiptAllowed()) {
         if (!MainApplication.isExtraModulePurchased()) {
            this.showMessage(Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"), Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"));
         } else {
            try {
               int tabIndex = -1;
               boolean described = false;
               DocumentTabs tabs = this.getDocumentTabs();

               // Each tab whose panel reports isCurrent is turned into an open multi-receipt and
               // described; cancelling the dialog returns at once.
               for(int index = 0; index < this.getTabCount(); ++index) {
                  ContentView view = tabs.getView(index);
                  if (view instanceof ReceiptPanel) {
                     ReceiptPanel panel = (ReceiptPanel)view;
                     if (!panel.isCurrent()) {
                        continue;
                     }

                     Receipt receipt = panel.getReceipt();
                     // The receipt is marked before the dialog shows, so a cancel returns with
                     // these marks already set.
                     receipt.setTableIndex(-1);
                     receipt.setMultiReceipt(true);
                     receipt.setOpen(true);
                     receipt.getDescription().setEditable(true);
                     ReceiptDescriptionDialog dialog = new ReceiptDescriptionDialog(this, new DialogFlags(true, false, false), AppConfig.getTheme().getDescriptionDialogStyle(), receipt.getDescription(), InputSettings.of(DocumentHelper.getInputLocale(), DocumentHelper.getInputMode()), MainApplication.getKeypadMode(), AppConfig.getTheme().getKeyboardStyle());
                     if (description != null) {
                        // A given description fills the dialog in advance.
                        dialog.setText(description);
                     }

                     this.showDialog(dialog, true);
                     if (!dialog.isConfirmed()) {
                        return;
                     }

                     // The confirmed text, cut to 255, goes into the gastro section's note.
                     receipt.getSection(ReceiptPrintType.RECEIPT_GASTRO).setNote(ByteUtils.truncate(dialog.getText(), 255));
                     MainApplication.getLogger().log(Level.INFO, String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", dialog.getText(), receipt.getTransactionUuid()));
                     tabIndex = index;
                     described = true;
                     // The tab is closed and the background worker started after the receipt is
                     // described.
                     this.closeTab(tabIndex);
                     this.startBackgroundTask();
                  }
               }

               // When no current tab was found, a new receipt is built and goes through the same
               // description step before it is added.
               if (!described) {
                  // This call passes price, quantity and discount modes and edit flags, a
                  // different set from buildReceiptModel; central pricing counts only on a server
                  // instance, external discounts only in a restaurant.
                  Receipt receipt = ArrayUtil.createReceipt(AppConfig.getSettings().getPriceMode(), AppConfig.getSettings().getQuantityMode(), AppConfig.getSettings().getDiscountMode(), false, AppConfig.getSettings().isItemMergingEnabled(), AppConfig.getSettings().isNegativeItemsAllowed(), AppConfig.getSettings().isZeroPriceAllowed(), new ReceiptEvents(this), AppConfig.getSettings().isPriceEditAllowed(), AppConfig.getSettings().isQuantityEditAllowed(), AppConfig.getSettings().isItemVoidAllowed(), AppConfig.getSettings().isCustomerRequired(), AppConfig.getSettings().isPromotionsEnabled(), AppConfig.getSettings().isLoyaltyEnabled(), AppConfig.getSettings().getRoundingMode(), AppConfig.getSettings().isDepositItemsEnabled(), AppConfig.getSettings().isWeightItemsEnabled(), MainApplication.isServerInstance() ? MainApplication.getDatabase().getStoreOptions().isCentralPricingEnabled() : false, AppConfig.getSettings().isSetItemsEnabled(), MainApplication.isRestaurant() ? AppConfig.getSettings().isExternalDiscountsEnabled() : false, AppConfig.getSettings().isServiceChargeEnabled(), AppConfig.getSettings().isTipEnabled(), AppConfig.getSettings().isCourseNumberingEnabled(), false);
                  receipt.setMultiReceipt(true);
                  receipt.setTableIndex(-1);
                  receipt.setOpen(true);
                  receipt.getDescription().setEditable(true);
                  ReceiptDescriptionDialog dialog = new ReceiptDescriptionDialog(this, new DialogFlags(true, false, false), AppConfig.getTheme().getDescriptionDialogStyle(), receipt.getDescription(), InputSettings.of(DocumentHelper.getInputLocale(), DocumentHelper.getInputMode()), MainApplication.getKeypadMode(), AppConfig.getTheme().getKeyboardStyle());
                  if (description != null) {
                     dialog.setText(description);
                  }

                  this.showDialog(dialog, true);
                  if (!dialog.isConfirmed()) {
                     return;
                  }

                  receipt.getSection(ReceiptPrintType.RECEIPT_GASTRO).setNote(ByteUtils.truncate(dialog.getText(), 255));
                  MainApplication.getLogger().log(Level.INFO, String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", dialog.getText(), receipt.getTransactionUuid()));
                  // The new tab gets the table flag true and -1.
                  this.addTab(new ReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), cashier, AppConfig.getViewFactory().getInputHandler(), MainApplication.getFiscalPrinter(), MainApplication.getValueParser(), this.active, true, false, -1, MainApplication.getCustomerDisplay()), true);
                  this.startBackgroundTask();
               }
            } catch (Exception e) {
               // As elsewhere, a failure while building the receipt ends the program.
               MainApplication.showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), e);
               this.exitProgram(true);
            }
         }
      } else {
         // Refused: neither online permission nor multiple receipts.
         this.showWarning("", Messages.getBundle().getString("TMainAppFrame.W_trybie_on_line_utworzenie_wielu_paragonow_jest_zakazane"));
      }
   }

   // Starts the background worker once, as a daemon thread.
   void startBackgroundTask() {
      // Skipped in training mode, when receipt sync is off, or while a worker already exists.
      if (!MainApplication.getPosOptions().isTrainingMode() && AppConfig.getSettings().isReceiptSyncEnabled() && this.activeDialog == null) {
         this.activeDialog = new NavigationPanel(this);
	      Thread thread = new Thread(this.activeDialog);
	      // A daemon thread does not keep the JVM running once the other threads end.
	      thread.setDaemon(true);
	      thread.start();
      }
   }

   public void resetReceiptFlags() {
      try {
         // Every current receipt panel is refreshed with true; a throwable stops the loop and is
         // printed, and the caller goes on.
         DocumentTabs tabs = this.getDocumentTabs();

         for(int index = 0; index < this.getTabCount(); ++index) {
            ContentView view = tabs.getView(index);
            if (view instanceof ReceiptPanel) {
               ReceiptPanel panel = (ReceiptPanel)view;
               if (panel.isCurrent()) {
                  panel.refresh(true);
               }
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * Case-insensitive match on the UUID text; returns the first matching panel, or null.
    */
   public ContentView findReceiptByUuid(String transactionUuid) {
      ReceiptPanel found = null;
      DocumentTabs tabs = this.getDocumentTabs();

      for(int index = 0; index < this.getTabCount(); ++index) {
         ContentView view = tabs.getView(index);
         if (view instanceof ReceiptPanel) {
            ReceiptPanel panel = (ReceiptPanel)view;
            if (panel.getReceipt().getTransactionUuid().toString().equalsIgnoreCase(transactionUuid)) {
               found = panel;
               break;
            }
         }
      }

      return found;
   }

   public void loadReceiptFromRequest(ReceiptRequest request, CashierUser cashier) {
      try {
         // A request for a receipt already open in a tab closes that tab and clears the pending
         // flag instead of loading.
         int openIndex = -1;
         DocumentTabs tabs = this.getDocumentTabs();
         
         for(int index = 0; index < this.getTabCount(); ++index) {
            ContentView view = tabs.getView(index);
            if (view instanceof ReceiptPanel && ((ReceiptPanel)view).getReceipt().getTransactionUuid().toString().equalsIgnoreCase(request.getTransactionUuid())) {
               openIndex = index;
               break;
            }
         }

         if (openIndex != -1) {
            this.closeTab(openIndex);
            request.setPending(false);
            return;
         }

         // The stored receipt is loaded, and the fiscal printer status is refreshed before the
         // checks below.
         Receipt receipt = MainApplication.getDatabase().getReceiptStore().loadReceipt(request.getReceiptId(), false);
         MainApplication.getFiscalPrinter().refreshStatus();
         // a receipt that does not match the current shift opens in the details dialog
         if (receipt.getHeader().getShift().getCashierId().compareWith(MainApplication.getShiftManager().getCurrentShift().getCashierId()) != 0) {
	         ReceiptDetailsRequest detailsRequest = new ReceiptDetailsRequest();
	         detailsRequest.setReceiptId(request.getReceiptId());
	         JLabel label = new JLabel(Messages.getBundle().getString("TMainAppFrame.Szczegoly_rachunku"));
	         Font baseFont = AppConfig.getSettings().getBaseFont();
	         // Style 1 is Font.BOLD; the title font keeps the base font's name at size 18.
	         Font titleFont = new Font(baseFont.getName(), 1, 18);
	         label.setFont(titleFont);
	         ReceiptDetailsDialog detailsDialog = new ReceiptDetailsDialog(this, detailsRequest, DialogOptions.RECEIPT_DETAILS, label);
	         this.showDialog(detailsDialog, true);
	         // The pending flag is cleared after the details dialog closes.
	         request.setPending(false);
            return;
         }

         boolean replaced = false;
         DocumentTabs currentTabs = this.getDocumentTabs();

         int index;
         // Each current panel receives the loaded receipt and its tab is then closed.
         for(index = 0; index < this.getTabCount(); ++index) {
            ContentView view = currentTabs.getView(index);
            if (view instanceof ReceiptPanel) {
               ReceiptPanel panel = (ReceiptPanel)view;
               if (panel.isCurrent()) {
                  panel.setReceipt(receipt);
                  int tabIndex = index;
                  replaced = true;
                  this.closeTab(tabIndex);
               }
            }
         }

         if (!replaced) {
            // When no current panel took the receipt, it opens in a new tab with the table flag
            // true and -1.
            this.addTab(new ReceiptPanel(this, receipt, ArrayUtil.getItemCatalog(), cashier, AppConfig.getViewFactory().getInputHandler(), MainApplication.getFiscalPrinter(), MainApplication.getValueParser(), this.active, true, false, -1, MainApplication.getCustomerDisplay()), true);
         }

         request.setPending(false);
         // A reservation on the receipt is released after the tab is set up.
         if (!receipt.getReservation().isEmpty()) {
            ArrayUtil.getInstance().getReservationService().release(receipt.getReservation());
         }
         
         return;
      } catch (Exception e) {
         // On failure the error is shown and the pending flag stays as it was.
         MainApplication.showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), e);
      }
   }

   int handleReceiptTab(boolean reload, CashierUser cashier) {
      // currentView is replaced on each call, even when no tab is added.
      this.currentView = this.createReceiptList(cashier);
      // Returns the new tab index, or -1 when the list mode is YES_ON_RECEIPT_TAB and the POS
      // option is neither YES_NO_RECEIPT nor YES_WITH_RECEIPT.
      if (AppConfig.getSettings().getReceiptListMode() == ReceiptPromptMode.YES_ON_RECEIPT_TAB) {
	      if (MainApplication.getPosOptions().getReceiptListOption() != ReceiptPromptMode.YES_NO_RECEIPT && MainApplication.getPosOptions().getReceiptListOption() != ReceiptPromptMode.YES_WITH_RECEIPT) {
		         return -1;
	      } else {
		         return this.addTab(this.currentView, true);
	      }
      } else {
         return this.addTab(this.currentView, true);
      }
   }

   public ReceiptListView createReceiptList(CashierUser cashier) {
      // The list's confirm action carries the handover confirmation title.
      return new ReceiptListView(this, cashier, AppConfig.getTheme().getReceiptListStyle(), new ReceiptConfirmAction(this, Messages.getBundle().getString("TMainAppFrame.Potwierdz_przekazanie_rachunkow")));
   }

   public ReceiptListView getReceiptList() {
      return this.currentView;
   }

   public ImageCache<String, BufferedImage> getCachedImage(ImageKey key) {
      // Returns null for a key that was never filled, such as GastroRooms outside the gastro
      // variants.
      return this.imageCache.get(key);
   }

   public boolean closeShift(ShiftCloseAction action, boolean showLogin) {
      try {
         // Returns false with a message when a receipt is open or when receipt tabs still hold
         // sales.
         if (!this.isNoReceiptOpen()) {
            return false;
         }

         if (!this.canCloseOperator()) {
            return false;
         }

         // The worker is stopped first, so it is not running during the close.
         this.closeActiveDialog();
         // With an action the shift closes synchronously; with null it closes asynchronously,
         // bounded by the logout timeout, and the callback receives showLogin.
         if (action != null) {
            MainApplication.getShiftManager().closeShift(action, true);
         } else {
            MainApplication.getShiftManager().closeShiftAsync(new ShiftCloseCallback(this, showLogin), MainApplication.getPosOptions().getLogoutTimeout());
         }
      } catch (ShiftCloseException e) {
         // Both flags are checked, so an exception can show a warning and an error.
         if (e.isShiftNotOpen()) {
            this.showWarning(Messages.getBundle().getString("TMainAppFrame.Zamkniecie_zmiany_kasjera"), Messages.getBundle().getString("TMainAppFrame.Nie_mozna_zamknac_zmiany_Zmiana_nie_jest_otwarta"));
         }

         if (e.isFailure()) {
            MainApplication.getLogger().log(Level.SEVERE, e.getMessage(), e);
            this.showError("", Messages.getBundle().getString("TMainAppFrame.Blad_podczas_wylogowania_kasjera"), e);
         }

         return false;
      }

      // Returns true after a close was started; the program may also be closed if an update is
      // pending.
      this.closeAppAfterUpdate();
      return true;
   }

   private void closeAppAfterUpdate() {
      // Closes later on the event thread only when an update message is pending, the setting asks
      // for it, and no modal dialog is open.
      if (pendingMessage != null && this.config.getBoolean("SoftwareUpdate", "CloseAppAfterDownload", false) && modalDialog == null) {
	      AppCloseRunnable closeTask = new AppCloseRunnable(this);
	      EventQueue.invokeLater(closeTask);
      }

   }

   @Override
   public void printDailyFiscalReport(boolean askConfirmation, boolean checkPermission) {
      MainApplication.getLogger().log(Level.INFO, Messages.getBundle().getString("TMainAppFrame.Raport_fiskalny_start"));
      // The permission is checked only when checkPermission is true.
      if (!checkPermission || this.checkPermission(Permission.DAILY_FISCAL_REPORT, Messages.getBundle().getString("TMainAppFrame.Raport_dobowy_fiskalny"))) {
         if (this.isNoReceiptOpen()) {
            try {
               // The report object wraps the fiscal printer.
               FiscalReport report = ArrayUtil.createFiscalReport(MainApplication.getFiscalPrinter());
               DialogResult answer;
               // Without askConfirmation the answer is taken as YES.
               if (askConfirmation) {
	               answer = MainApplication.askQuestion(Messages.getBundle().getString("TMainAppFrame.Pytanie"), Messages.getBundle().getString("TMainAppFrame.Czy_na_pewno_chcesz_wykonac_raport_dobowy_fiskalny"));
               } else {
                  answer = DialogResult.YES;
               }

               if (answer == DialogResult.YES) {
	               // The report printer name defaults to FiscalPrinter; with either document
	               // printer the zero-sales check is skipped, otherwise empty counters stop the
	               // report.
	               String reportPrinter = MainApplication.getIniFile().getString("Printers", "CashierReportPrinter", "FiscalPrinter");
                  boolean documentPrinter = reportPrinter.equalsIgnoreCase("DocumentPrinter1") || reportPrinter.equalsIgnoreCase("DocumentPrinter2");
                  if (!documentPrinter && !report.hasSales()) {
                     MainApplication.showInfo(Messages.getBundle().getString("TMainAppFrame.Raport_dobowy"), Messages.getBundle().getString("TMainAppFrame.Liczniki_sprzedazy_na_drukarce_sa_zerowe_Nie_mozna_wykonac_raportu_dobowego"));
                     return;
                  }

                  int index;
                  // The safe acceptance document is written only on a server instance or in
                  // PosAdmin, and only in the SumOfPayInShiftClose cash mode.
                  if (MainApplication.isServerInstance() || MainApplication.getAppMode() == AppMode.PosAdmin) {
                     if (MainApplication.getPosOptions().getShiftCloseCashMode() == ShiftCloseCashMode.SumOfPayInShiftClose) {
                        try {
                           DialogResult useLast;
                           DataRecord shiftClose;
                           try {
                              // Today's shift close document is tried first; if there is none, the
                              // user may take the last available one.
                              shiftClose = MainApplication.getDatabase().getShiftCloseStore().findShiftCloseDocument(true);
                           } catch (DocumentNotFoundException e) {
                              useLast = MainApplication.askQuestion("", Messages.getBundle().getString("TMainAppFrame.Brak_dokumentu_zamkniecia_zmiany_kasjera_w_dzisiejszym_dniu.Czy_wykorzystac_ostatni_dostepny_dokument"));
                              if (useLast == DialogResult.YES) {
                                 shiftClose = MainApplication.getDatabase().getShiftCloseStore().findShiftCloseDocument(false);
                              } else {
                                 shiftClose = null;
                              }
                           }

                           // Declining the last available document cancels the daily report.
                           if (shiftClose == null) return;

                           // Today's pay-ins for this station are read for the totals below.
                           RecordArray payIns = MainApplication.getDatabase().getShiftCloseStore().findPayIns(ChangeSetFactory.now(), MainApplication.getDatabase().getStationId());
                           // pay-in totals keyed by "paymentFormId:currencyId"
                           HashMap payInTotals = new HashMap();

                           for(index = 0; index < payIns.size(); ++index) {
                              DataRecord payIn = (DataRecord)payIns.get(index);
                              // Example: pay-ins of 100 and 50 under payment form 3 and currency 1
                              // both use key "3:1" and give 150 there.
                              String payInKey = payIn.getField("PaymentFormId").getValue() + ":" + payIn.getField("CurrencyId").getValue();
                              // A repeated key adds to the earlier value, so each form and
                              // currency holds the sum of its pay-ins.
                              CashbackAmount payInAmount = Amount.of(payIn.getDecimal("valueInCurrency"));
                              if (payInTotals.containsKey(payInKey)) {
                                 payInAmount = ((CashbackAmount)payInTotals.get(payInKey)).add(payInAmount);
                              }
                              payInTotals.put(payInKey, payInAmount);
                           }

                           // A new safe acceptance document for the configured storage; the
                           // payment amounts are filled in below.
                           SafeDocument safeDocument = DocumentHelper.createDocument(ReceiptType.SAFE_ACCEPTATION, MainApplication.getDocumentService(), AppConfig.getSettings().getSafeStorageId(), true, true);
                           boolean payInsInCashierTotals = MainApplication.getPosOptions().isPayInsInCashierTotals();
                           SafeValueMode valueMode = MainApplication.getPosOptions().getSafeValueMode();
                           RecordArray currencies = shiftClose.getArray("CurrencyInfo");

                           // Loops match the shift close data to the document by currency id, then
                           // payment form id; only CASH entries get an amount.
                           for(int currencyIndex = 0; currencyIndex < currencies.size(); ++currencyIndex) {
                              DataRecord currencyInfo = (DataRecord)currencies.get(currencyIndex);
                              RecordArray paymentForms = currencyInfo.getArray("PaymentForms");

                              for(int formIndex = 0; formIndex < paymentForms.size(); ++formIndex) {
                                 DataRecord paymentForm = (DataRecord)paymentForms.get(formIndex);

                                 for(int entryIndex = 0; entryIndex < safeDocument.getCurrencyCount(); ++entryIndex) {
                                    if (safeDocument.getCurrencyEntry(entryIndex).getCurrency().getId().compareWith(currencyInfo.getField("CurrencyId")) == 0) {
                                       for(int paymentIndex = 0; paymentIndex < safeDocument.getCurrencyEntry(entryIndex).getPaymentCount(); ++paymentIndex) {
                                          if (safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getKind() == PaymentKind.CASH && safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getId().compareWith(paymentForm.getField("PaymentFormId")) == 0) {
                                             String totalKey;
                                             CashbackAmount amount;
                                             switch(valueMode) {
                                             case WITH_CASHIER_VALUES:
                                                // WITH_CASHIER_VALUES takes TotalCashier and
                                                // subtracts the pay-ins when they are counted in
                                                // cashier totals. Example: 1000 less a 150 pay-in
                                                // total gives 850.
                                                amount = Amount.of(paymentForm.getDecimal("TotalCashier"));
                                                if (payInsInCashierTotals && payInTotals.containsKey(totalKey = safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getId().getValue() + ":" + safeDocument.getCurrencyEntry(entryIndex).getCurrency().getId().getValue())) {
                                                   amount = amount.subtract((CashbackAmount)payInTotals.get(totalKey));
                                                }

                                                safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).setAmount(amount);
                                                break;
                                             case WITH_REAL_VALUES:
                                                // WITH_REAL_VALUES takes Total and subtracts the
                                                // pay-ins when they are not counted in cashier
                                                // totals; other modes leave the amount unset.
                                                amount = Amount.of(paymentForm.getDecimal("Total"));
                                                if (!payInsInCashierTotals && payInTotals.containsKey(totalKey = safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).getPaymentForm().getId().getValue() + ":" + safeDocument.getCurrencyEntry(entryIndex).getCurrency().getId().getValue())) {
                                                   amount = amount.subtract((CashbackAmount)payInTotals.get(totalKey));
                                                }

                                                safeDocument.getCurrencyEntry(entryIndex).getPaymentEntry(paymentIndex).setAmount(amount);
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }

                           // The document is saved and its number logged.
                           safeDocument.save();
                           MainApplication.getLogger().log(Level.INFO, Messages.getBundle().getString("TMainAppFrame.Zapisano_do_bazy_dokument_przyjecia_gotowki_do_sejfu_o_numerze") + safeDocument.getNumber());
                        } catch (ConfigException e) {
                           // Each failure type is logged and the user decides whether the report
                           // goes on without the safe document.
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_w_konfiguracji_zamkniecia_zmiany"));
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        } catch (SafeDocumentException e) {
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        } catch (MissingFieldException e) {
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_w_konfiguracji_zamkniecia_zmiany"));
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        } catch (Exception e) {
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_w_konfiguracji_zamkniecia_zmiany_lub_brak_modulu_rozliczenia_kasjerow"));
                           MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_do_bazy_dokumentu_przyjecia_gotowki_do_sejfu"));
                           if (!this.confirmReportWithoutSafeDocument()) {
                              return;
                           }
                        }
                     }
                  }

                  // Printing happens after the safe step, whether it succeeded or the user chose
                  // to go on.
                  report.print();
                  boolean needsConfirmation;
                  try {
                     needsConfirmation = report.needsConfirmation();
                  } catch (FiscalReportException e) {
                     MainApplication.getLogger().log(Level.SEVERE, e.getMessage(), e);
                     // When the printer cannot tell whether confirmation is needed, the user is
                     // asked anyway.
                     needsConfirmation = true;
                  }

                  if (needsConfirmation && MainApplication.askQuestion(Messages.getBundle().getString("TMainAppFrame.Raport_dobowy"), Messages.getBundle().getString("TMainAppFrame.Czy_raport_dobowy_zostal_poprawnie_wydrukowany_na_drukarce")) == DialogResult.NO) {
                     // A NO answer becomes a verify error handled below, so finish and the shift
                     // mark are skipped.
                     throw new FiscalReportException(FiscalReportErrorCode.FISCAL_REPORT_VERIFY_ERROR);
                  }

                  // finish runs only after the print was confirmed or needed no confirmation.
                  report.finish();
	               try {
		               MainApplication.getDocumentService().markShiftReported(MainApplication.getShiftManager().getCurrentShift().getId());
	               } catch (ShiftUpdateException e) {
		               // the report is already done, a failed shift update is ignored
	               }
	            }
	         } catch (FiscalReportException e) {
		         // An empty-database calculation error is shown as information; other errors are
		         // logged with the stack and shown as errors.
		         if (e.getErrorCode() == FiscalReportErrorCode.FISCAL_REPORT_CALCULATE_ON_DB_EMPTY) {
			         MainApplication.getLogger().log(Level.SEVERE, e.getDescription());
			         MainApplication.showInfo(Messages.getBundle().getString("TMainAppFrame.Blad_wykonania_raportu_dobowego"), e.getDescription());
		         } else {
			         MainApplication.getLogger().log(Level.SEVERE, Messages.getBundle().getString("TMainAppFrame.Blad_wykonania_raportu_dobowego"), e);
			         MainApplication.showError(Messages.getBundle().getString("TMainAppFrame.Raport_dobowy"), Messages.getBundle().getString("TMainAppFrame.Blad_wykonania_raportu_dobowego"), e);
		         }
               
	         }
	      }
      }
   }

   private boolean confirmReportWithoutSafeDocument() {
      // Only YES continues; any other answer cancels the report.
      DialogResult answer = MainApplication.askQuestion(Messages.getBundle().getString("TMainAppFrame.Blad_zapisu_dokumentu_sejfowego"), Messages.getBundle().getString("TMainAppFrame.Czy_kontynuowac_raport_bez_zapisu_dokumentu_sejfowego"));
      if (answer != DialogResult.YES) {
	      return false;
      } else {
	      return true;
      }
   }

    public void printPeriodicReport() {
        // Needs the periodic report right and no open receipt.
        if (!checkPermission(Permission.PERIODIC_FISCAL_REPORT, Messages2.getBundle().getString("TMainAppFrame.Raport_fiskalny_okresowy")))
            return;

        if (!isNoReceiptOpen()) return;

        // A font size of 0 is rejected before the parameter dialog is built.
        if (AppConfig.getSettings().getReportParameterFont().getSize() == 0)
        {
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_wykonywania_raportu_okresowego"),
                    Messages2.getBundle().getString("TMainAppFrame.Rozmiar_fontu_dla_parametrow_raportu_nie_moze_byc_0"));
            return;
        }
                        ArrayList<ReportParameter> parameters = new ArrayList<ReportParameter>();

                        // Three parameters in grid column 0, rows 0 to 2: start date, end date and
                        // the short report yes/no choice.
                        ReportParameter tp = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_poczatkowa"), ParameterType.DATE, 0, 0);
                        tp.setLabelWidth(50);
                        tp.setHeight(25);
                        tp.setInsets(2, 5, 2, 5);
                        parameters.add(tp);

                        ReportParameter endTp = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_koncowa"), ParameterType.DATE, 0, 1);
                        endTp.setHeight(25);
                        endTp.setLabelWidth(68);
                        endTp.setInsets(2, 5, 2, 5);
                        parameters.add(endTp);

                        ReportParameter shortCopy = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Raport_skrocony"), ParameterType.NO_YES_COMBO, 0, 2);
                        shortCopy.setHeight(25);
                        shortCopy.setInsets(2, 5, 2, 5);
                        parameters.add(shortCopy);
                        
                        showDialog(new ParametersDialog(
                                MainAppFrame.this,
                                parameters,
                                Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_parametrow_dla_raportu_sprzedazy"),
                                false,
                                AppConfig.getSettings().getReportParameterFont(),
                                Colors.DIALOG_BACKGROUND,
                                Colors.TEXT,
                                Colors.BACKGROUND,
                                Colors.INPUT_BACKGROUND,
                                Colors.INPUT_TEXT,
                                Colors.BUTTON_BACKGROUND,
                                Colors.BUTTON_TEXT), true);

                        //startDate endDate showShort
                        if (tp.getValue() == null || endTp.getValue() == null || shortCopy.getValue() == null)
                            return;

                        // A null start, end or short flag above ends the call without printing;
                        // the short flag picks SHORT, otherwise FULL.
                        FiscalPrinter reportService = MainApplication.getFiscalPrinter();

                        try {
                            FiscalReportType reportType = FiscalReportType.FULL;

                            if (shortCopy.isYes())
                                reportType = FiscalReportType.SHORT;

                            reportService.printPeriodicReport(tp.getDate(), endTp.getDate(), reportType);
                        } catch (Exception ex) {
                            // Any print failure is shown with its message.
                            showError(Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_wykonywania_raportu_okresowego"), ex.getMessage(), ex);
                        }
    }

    public void runCashOperation(ReceiptType rt) {
        // Refused while a receipt is open.
        if (!isNoReceiptOpen()) return;

        try
        {
            // A closed shift stops the operation with a pay-in title for PAY_IN and a pay-out
            // title for any other type.
            if (!MainApplication.getCashierContext().getCurrentShift().isOpen())
            {
                String msg = "";
                if (rt == ReceiptType.PAY_IN)
                    msg = Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_wykonac_wplaty");
                else
                    msg = Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_wykonac_wyplaty");
                showWarning(msg, Messages2.getBundle().getString("TMainAppFrame.Zmiana_kasjera_nie_jest_otwarta"));
                return;
            }

            // Only SAFE_CLOSE and SAFE_OPEN are built as safe documents.
            boolean isSafeDoc = (rt == ReceiptType.SAFE_CLOSE || rt == ReceiptType.SAFE_OPEN);

            SafeDocument payDoc = Services.createCashDocument(rt, MainApplication.getDocumentStore(), AppConfig.getSettings().getCashDocumentSettings(), isSafeDoc, false);

            boolean printReq = true;
            switch (rt) {
                case SAFE_ACCEPTATION:
                case SAFE_CLOSE:
                case SAFE_INVENTORY:
                case SAFE_PAY_IN:
                case SAFE_PAY_OUT:
                case SAFE_RELEASE:
                    printReq = true;
                    break;
                default:
                    break;
            }

            // The document view is shown as a dialog with the print flag and true.
            showDialog(AppConfig.getViewFactory().createDocumentView(this, payDoc, printReq, true), true);
        } catch (Exception ex)
        {
            // Any failure is logged at INFO and shown.
            MainApplication.getLogger().log(Level.INFO, "", ex);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
                    Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_edycji_dokumentu_wplaty_wyplaty"), ex);
        }
    }

    public void openCashDrawer() {
        // Opens through both the fiscal printer and the configured cash drawer, then records the
        // opening for the current shift's cashier; a failed record is only logged.
        if (checkPermission(Permission.OPEN_DRAWER, Messages2.getBundle().getString("TMainAppFrame.Otwarcie_szuflady")))
        {
            MainApplication.getFiscalPrinter().openDrawer();
            MainApplication.getConfiguration().getCashDrawer().open();
            try {
                MainApplication.getDocumentStore().registerDrawerOpening(MainApplication.getCashierContext().getCurrentShift().getCashierId());
            } catch (StoreException ex) {
                MainApplication.getLogger().log(Level.INFO, Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_zapisu_zdarzenia_otwarcia_szuflady"), ex);
            }
        }
    }

    public void openCrmContracts() {
        try
        {
            CardPanel[] cardPanels = null;
            CardPanelContainer cmp = null;
        
            // Four card panels in fixed slots: 0 client table, 1 client editor, 2 contract, 3
            // receipt.
            int panelsCount = 4;
            cardPanels = new CardPanel[panelsCount];

            ClientService carownikService = ClientServices.create(
                                    Services.getCrmDatabase(),
                                    Services.getCrmSchema());

            // The table model gets the session information captured when the frame was built.
            ClientTableModel klientContextView = new ClientTableModel(carownikService, Services.getCrmDatabase(), getAppSettings2());

            ClientTablePanel klientTablePanel = new ClientTablePanel(
                    klientContextView,
                    this,
                    PanelColors.TABLE,
                    new TableOptions(true, true, false),
                    AppConfig.getViewFactory().getClientTableLayout(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT,
                    AppConfig.getSettings().getClientTableSettings());

            cardPanels[0] = klientTablePanel;

            // The editor starts on a new empty client record.
            ClientRecordModel klientModel = new ClientRecordModel(getAppSettings2(), new ClientRecord());
            ClientEditPanel klientEditPanel = new ClientEditPanel(
                    klientModel,
                    this,
                    PanelColors.EDIT,
                    AppConfig.getTheme(),
                    AppConfig.getSettings().getPanelFont(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT,
                    Colors.BACKGROUND,
                    PanelColors.HEADER_BACKGROUND,
                    Colors.TEXT, PanelColors.HEADER_TEXT,
                    AppConfig.getSettings().getEditPanelFont(),
                    AppConfig.getSettings().getButtonFont());

            cardPanels[1] = klientEditPanel;

            String ooProg = MainApplication.getIniSettings().getString("Crm", "OoProgram", "");
            String ooIp = MainApplication.getIniSettings().getString("Crm", "OoIp", "127.0.0.1");
            int ooPort = MainApplication.getIniSettings().getInt("Crm", "OoPort", 8001);

            ArrayList<String> ooUmowaFiles = new ArrayList<String>();
            // File names are read as PlikUmowy, PlikUmowy1 up to PlikUmowy99; the first blank name
            // ends the list. Example: PlikUmowy and PlikUmowy1 set, PlikUmowy2 blank gives two
            // files.
            for (int i = 0; i < 100; i++)
            {
                String plik = MainApplication.getIniSettings().getString("Crm", "PlikUmowy" + (i == 0 ? "" : Integer.toString(i)), "");

                if (plik.trim().length() == 0) break;

                ooUmowaFiles.add(plik);
            }

            String[] ooUmowaFilesArr = new String[ooUmowaFiles.size()];
            for (int i = 0; i < ooUmowaFiles.size(); i++)
                ooUmowaFilesArr[i] = ooUmowaFiles.get(i);

            String ooUmowaPath = MainApplication.getIniSettings().getString("Crm", "KatalogUmow", "");
            
            String ooDrukarka = MainApplication.getIniSettings().getString("Crm", "NazwaDrukarki", "");

            // The contract model also gets the current shift's cashier.
            ContractModel klientContractModel = new ContractModel(
                    getAppSettings2(),
                    ooProg,
                    ooIp,
                    ooPort,
                    ooUmowaFilesArr,
                    ooUmowaPath,
                    ooDrukarka,
                    MainApplication.getCashierContext().getCurrentShift().getCashier()
                    );
            ContractPanel klientContractPanel = new ContractPanel(
                    klientContractModel,
                    this,
                    PanelColors.CONTRACT,
                    AppConfig.getTheme(),
                    AppConfig.getSettings().getPanelFont(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT);
            // Both the table selection and the edited record notify listeners bound to the
            // contract model.
            klientContextView.addSelectionListener(new CrmContractClientListener(this, klientContractModel));
            klientModel.addListener(new CrmContractClientListener(this, klientContractModel));
            cardPanels[2] = klientContractPanel;

            boolean hasTicketButtonsOnScreen = AppConfig.getSettings().hasTicketButtonsOnScreen();

            boolean printTicketOnSell = AppConfig.getSettings().isPrintTicketOnSell();

            boolean showPrintTicketButton = AppConfig.getSettings().isShowPrintTicketButton();

            boolean showAnulujButton = AppConfig.getSettings().isShowAnulujButton();

            boolean showPaymentButton = AppConfig.getSettings().isShowPaymentButton();

            boolean showDepsitAndWithdrawalButton = AppConfig.getSettings().isShowDepositAndWithdrawalButton();

            boolean showDisplayStatusButton = AppConfig.getSettings().isShowDisplayStatusButton();

            boolean showOpenCashDrawerButton = AppConfig.getSettings().isShowOpenCashDrawerButton();

            boolean showFeedButton = AppConfig.getSettings().isShowFeedButton();

            boolean showOpenNoSaleButton = AppConfig.getSettings().isShowOpenNoSaleButton();

            CashbackAmount cashbackListAAmounts = AppConfig.getSettings().getCashbackListAAmounts();

            CashbackAmount cashbackListBAmounts = AppConfig.getSettings().getCashbackListBAmounts();

            boolean showParagonFiskalnyButton = AppConfig.getSettings().isShowParagonFiskalnyButton();

            boolean canHasKasjerConfig = AppConfig.getSettings().canHaveKasjerConfig();

            boolean ignoreCenaUlgowa = AppConfig.getSettings().isIgnoreCenaUlgowa();

            // Multi-payment needs the feature available and enabled; services need the module
            // enabled.
            boolean multiPayments = MainApplication.isMultiPaymentAvailable() ? MainApplication.getConfiguration().getPaymentSettings().isMultiPaymentEnabled() : false;

            boolean isConfigured = AppConfig.getSettings().isConfigured();
            
            boolean canDodajUslugi = MainApplication.isServicesModuleEnabled() ? AppConfig.getSettings().canDodajUslugi() : false;
            
            boolean isConfiguredPrintFinanceOnPayment = AppConfig.getSettings().isConfiguredPrintFinanceOnPayment();

            PriceGroup settingsPriceGroup = AppConfig.getSettings().getPriceGroup();

            int ulgaKodEc = AppConfig.getSettings().getUlgaKod();
            
            Receipt receipt = null;

            try
            {
                // Here the receipt options are screen button flags; the fourth argument is false
                // and the events object is CrmReceiptHandler.
                receipt = ArrayUtil.createReceipt(
                        hasTicketButtonsOnScreen,
                        showAnulujButton,
                        showPrintTicketButton,
                        false,
                        showPaymentButton,
                        showDepsitAndWithdrawalButton,
                        showDisplayStatusButton,
                        new CrmReceiptHandler(this),
                        showOpenCashDrawerButton,
                        showFeedButton,
                        showOpenNoSaleButton,
                        cashbackListAAmounts,
                        cashbackListBAmounts,
                        showParagonFiskalnyButton,
                        printTicketOnSell,
                        canHasKasjerConfig,
                        ignoreCenaUlgowa,
                        multiPayments,
                        isConfigured,
                        canDodajUslugi,
                        isConfiguredPrintFinanceOnPayment,
                        settingsPriceGroup,
                        ulgaKodEc,
                        false
                        );

                receipt.getHeader().setCashier(MainApplication.getCashierContext().getCurrentShift().getCashier());
                // The receipt model gets false where the RTV screen passes true.
                ReceiptModel receiptModel = new ReceiptModel(receipt, false, getAppSettings2());
                CrmReceiptPanel receiptViewPanel = new CrmReceiptPanel(
                        receiptModel,
                        this,
                        PanelColors.RECEIPT,
                        AppConfig.getTheme(),
                        AppConfig.getSettings().getPanelFont(),
                        PanelColors.SELECTION_BACKGROUND,
                        PanelColors.SELECTION_TEXT);
                cardPanels[3] = receiptViewPanel;

                // The record model also notifies a listener bound to the receipt model.
                klientModel.addListener(new CrmReceiptRecordListener(this, receiptModel));
            }catch(Exception ex)
            {
                // The error is shown and rethrown, so the outer catch prints it and the container
                // is never shown.
                MainApplication.showErrorDialog(Messages2.getBundle().getString("TMainAppFrame.Blad"),
                                    Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
                throw ex;
            }

            cmp = new CardPanelContainer(
                    cardPanels,
                    this,
                    PanelColors.EDIT,
                    PanelColors.HEADER_TEXT,
                    Colors.TEXT,
                    Messages2.getBundle().getString("TMainAppFrame.Umowa_z_klientem"),
                    AppConfig.getSettings().getTabFont(),
                    AppConfig.getSettings().getButtonFont(),
                    AppConfig.getTheme());

            showPanel(cmp, true);
        } catch (Exception ex) {
            // Failures outside the receipt step are only printed.
            ex.printStackTrace();
        }
    }

    public void openRtvSale() {
        try
        {
            String separator = System.getProperty("file.separator");

            CardPanel[] cardPanels = null;
            CardPanelContainer cmp = null;
        
            // Six panels: 0 and 1 item tables, 2 warranty editor, 3 client table, 4 warranty
            // contract, 5 receipt.
            int panelsCount = 6;
            cardPanels = new CardPanel[panelsCount];

            CachedClientService carownikCachedService = null;
            ItemDataService entityDataService = null;

            carownikCachedService = Services.getCachedClientService();

            // The layout file is dataDir/cardPanels/rtvpanels1.xml with the system separator; the
            // char '1' is appended as text.
            String fileName1 = MainApplication.getPaths().getDataDirectory() + separator + "cardPanels" + separator + "rtvpanels" + '1' + ".xml";

            // The item data service is built from the item, price and stock databases and the
            // cached client service.
            entityDataService = ItemKindResolver.create(
                                Services.openDatabase(MainApplication.getConfiguration().getItemDatabase()),
                                                            Services.getItemService(),
                                                            Services.getPriceService(),
                                                            MainApplication.getLogger(),
                                                            carownikCachedService,
                                                            Services.openDatabase(
                                                                MainApplication.getConfiguration().getPriceDatabase()),
                                                            Services.openDatabase(
                                                                MainApplication.getConfiguration().getStockDatabase()),
                                                            Services.getStockService(),
                                                            MainApplication.getPriceSettings());

            ItemTableModel carownikRTVTableModel1 = new ItemTableModel(
                    entityDataService,
                    Services.openDatabase(MainApplication.getConfiguration().getItemDatabase()),
                    Services.getItemService(),
                    Services.getPriceService(),
                    getAppSettings2());

            boolean panelAllowsEdit = true;

            cardPanels[0] = new ItemTablePanel(
                    carownikRTVTableModel1,
                    this,
                    PanelColors.TABLE,
                    AppConfig.getViewFactory().getItemTableLayout(),
                    new ItemTableOptions(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT,
                    panelAllowsEdit,
                    fileName1,
                    MainApplication.getCardPanelContext());

            String fileName2 = MainApplication.getPaths().getDataDirectory() + separator + "cardPanels" + separator + "rtvpanels" + '2' + ".xml";

            // A new service instance is built for the second table, with its own rtvpanels2.xml
            // layout.
            entityDataService = ItemKindResolver.create(
                                Services.openDatabase(MainApplication.getConfiguration().getItemDatabase()),
                                                            Services.getItemService(),
                                                            Services.getPriceService(),
                                                            MainApplication.getLogger(),
                                                            carownikCachedService,
                                                            Services.openDatabase(
                                                                MainApplication.getConfiguration().getPriceDatabase()),
                                                            Services.openDatabase(
                                                                MainApplication.getConfiguration().getStockDatabase()),
                                                            Services.getStockService(),
                                                            MainApplication.getPriceSettings());

            ItemTableModel carownikRTVTableModel2 = new ItemTableModel(
                    entityDataService,
                    Services.openDatabase(MainApplication.getConfiguration().getItemDatabase()),
                    Services.getItemService(),
                    Services.getPriceService(),
                    getAppSettings2());

            cardPanels[1] = new ItemTablePanel(
                    carownikRTVTableModel2,
                    this,
                    PanelColors.TABLE,
                    AppConfig.getViewFactory().getItemTableLayout(),
                    new ItemTableOptions(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT,
                    panelAllowsEdit,
                    fileName2,
                    MainApplication.getCardPanelContext());

            // The warranty editor starts on a new empty record.
            WarrantyModel warrantyModel = new WarrantyModel(getAppSettings2(), new WarrantyRecord());

            WarrantyPanel warrantyPanel = new WarrantyPanel(
                    warrantyModel,
                    this,
                    PanelColors.EDIT,
                    AppConfig.getTheme(),
                    AppConfig.getSettings().getPanelFont(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT,
                    Colors.BACKGROUND,
                    PanelColors.HEADER_BACKGROUND,
                    Colors.TEXT, PanelColors.HEADER_TEXT,
                    AppConfig.getSettings().getEditPanelFont(),
                    AppConfig.getSettings().getButtonFont());

            cardPanels[2] = warrantyPanel;

            ClientService carownikService = ClientServices.create(
                                    Services.getCrmDatabase(),
                                    Services.getCrmSchema());

            ClientTableModel warrantyContextView = new ClientTableModel(carownikService, Services.getCrmDatabase(), getAppSettings2());

            ClientTablePanel warrantyTablePanel = new ClientTablePanel(
                    warrantyContextView,
                    this,
                    PanelColors.TABLE,
                    new TableOptions(true, true, false),
                    AppConfig.getViewFactory().getClientTableLayout(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT,
                    AppConfig.getSettings().getClientTableSettings());

            cardPanels[3] = warrantyTablePanel;

            String ooProg = MainApplication.getIniSettings().getString("Crm", "OoProgram", "");
            String ooIp = MainApplication.getIniSettings().getString("Crm", "OoIp", "127.0.0.1");
            int ooPort = MainApplication.getIniSettings().getInt("Crm", "OoPort", 8001);

            ArrayList<String> ooUmowaFiles = new ArrayList<String>();
            for (int i = 0; i < 100; i++)
            {
                // Warranty files use PlikGwarancji, PlikGwarancji1 and so on, stopping at the
                // first blank name as for contracts.
                String plik = MainApplication.getIniSettings().getString("Crm", "PlikGwarancji" + (i == 0 ? "" : Integer.toString(i)), "");

                if (plik.trim().length() == 0) break;

                ooUmowaFiles.add(plik);
            }

            String[] ooUmowaFilesArr = new String[ooUmowaFiles.size()];
            for (int i = 0; i < ooUmowaFiles.size(); i++)
                ooUmowaFilesArr[i] = ooUmowaFiles.get(i);

            // The contract folder and printer use the same KatalogUmow and NazwaDrukarki keys as
            // the CRM screen.
            String ooUmowaPath = MainApplication.getIniSettings().getString("Crm", "KatalogUmow", "");
            
            String ooDrukarka = MainApplication.getIniSettings().getString("Crm", "NazwaDrukarki", "");

            WarrantyContractModel warrantyContractModel = new WarrantyContractModel(
                    getAppSettings2(),
                    ooProg,
                    ooIp,
                    ooPort,
                    ooUmowaFilesArr,
                    ooUmowaPath,
                    ooDrukarka,
                    MainApplication.getCashierContext().getCurrentShift().getCashier()
                    );
            WarrantyContractPanel warrantyContractPanel = new WarrantyContractPanel(
                    warrantyContractModel,
                    this,
                    PanelColors.CONTRACT,
                    AppConfig.getTheme(),
                    AppConfig.getSettings().getPanelFont(),
                    PanelColors.SELECTION_BACKGROUND,
                    PanelColors.SELECTION_TEXT);
            warrantyContextView.addSelectionListener(new CrmContractClientListener(this, warrantyContractModel));
            // The warranty record listener also gets the client table model.
            warrantyModel.addListener(new RtvContractRecordListener(this, warrantyContractModel, warrantyContextView));
            cardPanels[4] = warrantyContractPanel;

            boolean hasTicketButtonsOnScreen = AppConfig.getSettings().hasTicketButtonsOnScreen();

            boolean printTicketOnSell = AppConfig.getSettings().isPrintTicketOnSell();

            boolean showPrintTicketButton = AppConfig.getSettings().isShowPrintTicketButton();

            boolean showAnulujButton = AppConfig.getSettings().isShowAnulujButton();

            boolean showPaymentButton = AppConfig.getSettings().isShowPaymentButton();

            boolean showDepsitAndWithdrawalButton = AppConfig.getSettings().isShowDepositAndWithdrawalButton();

            boolean showDisplayStatusButton = AppConfig.getSettings().isShowDisplayStatusButton();

            boolean showOpenCashDrawerButton = AppConfig.getSettings().isShowOpenCashDrawerButton();

            boolean showFeedButton = AppConfig.getSettings().isShowFeedButton();

            boolean showOpenNoSaleButton = AppConfig.getSettings().isShowOpenNoSaleButton();

            CashbackAmount cashbackListAAmounts = AppConfig.getSettings().getCashbackListAAmounts();

            CashbackAmount cashbackListBAmounts = AppConfig.getSettings().getCashbackListBAmounts();

            boolean showParagonFiskalnyButton = AppConfig.getSettings().isShowParagonFiskalnyButton();

            boolean canHasKasjerConfig = AppConfig.getSettings().canHaveKasjerConfig();

            boolean ignoreCenaUlgowa = AppConfig.getSettings().isIgnoreCenaUlgowa();

            boolean multiPayments = MainApplication.isMultiPaymentAvailable() ? MainApplication.getConfiguration().getPaymentSettings().isMultiPaymentEnabled() : false;

            boolean isConfigured = AppConfig.getSettings().isConfigured();
            
            boolean canDodajUslugi = MainApplication.isServicesModuleEnabled() ? AppConfig.getSettings().canDodajUslugi() : false;
            
            boolean isConfiguredPrintFinanceOnPayment = AppConfig.getSettings().isConfiguredPrintFinanceOnPayment();

            PriceGroup settingsPriceGroup = AppConfig.getSettings().getPriceGroup();

            int ulgaKodEc = AppConfig.getSettings().getUlgaKod();
            
            Receipt receipt = null;

            try
            {
                // Receipt options as on the CRM screen, with RtvReceiptHandler as the events
                // object.
                receipt = ArrayUtil.createReceipt(
                        hasTicketButtonsOnScreen,
                        showAnulujButton,
                        showPrintTicketButton,
                        false,
                        showPaymentButton,
                        showDepsitAndWithdrawalButton,
                        showDisplayStatusButton,
                        new RtvReceiptHandler(this),
                        showOpenCashDrawerButton,
                        showFeedButton,
                        showOpenNoSaleButton,
                        cashbackListAAmounts,
                        cashbackListBAmounts,
                        showParagonFiskalnyButton,
                        printTicketOnSell,
                        canHasKasjerConfig,
                        ignoreCenaUlgowa,
                        multiPayments,
                        isConfigured,
                        canDodajUslugi,
                        isConfiguredPrintFinanceOnPayment,
                        settingsPriceGroup,
                        ulgaKodEc,
                        false
                        );

                receipt.getHeader().setCashier(MainApplication.getCashierContext().getCurrentShift().getCashier());
                // true here, false on the CRM screen.
                ReceiptModel receiptModel = new ReceiptModel(receipt, true, getAppSettings2());
                CrmReceiptPanel receiptViewPanel = new CrmReceiptPanel(
                        receiptModel,
                        this,
                        PanelColors.RECEIPT,
                        AppConfig.getTheme(),
                        AppConfig.getSettings().getPanelFont(),
                        PanelColors.SELECTION_BACKGROUND,
                        PanelColors.SELECTION_TEXT);
                cardPanels[5] = receiptViewPanel;

                // Both item tables feed the same receipt model.
                carownikRTVTableModel1.addItemListener(new RtvFirstItemTableListener(this, receiptModel));
                carownikRTVTableModel2.addItemListener(new RtvFirstItemTableListener(this, receiptModel));
            }catch(Exception ex)
            {
                // Shown and rethrown, as on the CRM screen, so no container is shown.
                MainApplication.showErrorDialog(Messages2.getBundle().getString("TMainAppFrame.Blad"),
                                    Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
                throw ex;
            }

            cmp = new CardPanelContainer(
                    cardPanels,
                    this,
                    PanelColors.EDIT,
                    PanelColors.HEADER_TEXT,
                    Colors.TEXT,
                    Messages2.getBundle().getString("TMainAppFrame.Sprzeda\u017c_rtv"),
                AppConfig.getSettings().getTabFont(),
                    AppConfig.getSettings().getButtonFont(),
                    AppConfig.getTheme());

            showPanel(cmp, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void feedPaper()
    {
        try {
            // Feeds five lines; a printer error is logged and shown.
            MainApplication.getFiscalPrinter().feedLines(5);
        } catch (PrinterException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Nie_udaje_sie_wysunac_papieru"), ex);
        }
    }

    public void openCashDialog(boolean openOrClose) {
        try
        {
            // The cash count panel gets the drawer document for the open or close case and
            // matching options.
            showDialog(CashCountPanelFactory.create(
                                MainAppFrame.this,
                                MainApplication.getCashDrawerDocument(openOrClose),
                                new CashCountOptions(openOrClose)), true);
        } catch (Exception ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), "", ex);
        }
    }

    void showRtvPrintError() {
        // Builds a chained exception only to show an error dialog with fixed texts; nothing is
        // thrown.
        Exception ex = new Exception(Messages2.getBundle().getString("TMainAppFrame.Wyjatek"));
        PrinterException ex2 = new PrinterException(Messages2.getBundle().getString("TMainAppFrame.Komunikat_msg"), ex);
        MainApplication.showErrorDialog(Messages2.getBundle().getString("TVEReceiptPayment.Blad_podczas_wydruku_paragonu_na_drukarce"),
                Messages2.getBundle().getString("TMainAppFrame.String_jakis"), ex2);
    }

   void printXmlGraphicTemplate() {
    try {
      // The chooser and folder are set up only once; later calls keep the last folder chosen.
      if (fileChooser == null) {
        fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Messages2.getBundle().getString("TMainAppFrame.Wskaz_plik_XML_z_szablonem_graficznym"));
        // The data directory and "printFormats" are joined without a separator, so the data
        // directory must end with one; mkdir creates only the last level.
        File printFormats = new File(MainApplication.getPaths().getDataDirectory() + "printFormats");
        if (!printFormats.exists()) {
          printFormats.mkdir();
        } 
        fileChooser.setCurrentDirectory(printFormats);
      } 
      // 0 is JFileChooser.APPROVE_OPTION; a cancel or error prints nothing.
      if (fileChooser.showOpenDialog(null) == 0) {
        String selectedFileName = fileChooser.getSelectedFile().getPath();
        CashierUser progressDialog = openProgressDialog(Messages2.getBundle().getString("TMainAppFrame.Drukowanie"), 100, true, false, true, true);
        SpanLookup formatter = ElementFactory.createLookup();
        // The graphic template is loaded from the chosen file and printed with a fresh lookup and
        // true.
        MainApplication.getPrintManager().printGraphic(ElementFactory.load(selectedFileName), formatter, true, progressDialog);
      } 
    } catch (PrintFormatException ex) {
      // A format error is only printed here, while the text template shows it to the user.
      ex.printStackTrace();
    } 
   }
   
   void printXmlTextTemplate() {
     try {
       if (fileChooser == null) {
         fileChooser = new JFileChooser();
         fileChooser.setDialogTitle(Messages2.getBundle().getString("TMainAppFrame.Wskaz_plik_XML_z_szablonem_tekstowym"));
         File printFormats = new File(MainApplication.getPaths().getDataDirectory() + "printFormats");
         if (!printFormats.exists()) {
           printFormats.mkdir();
         } 
         fileChooser.setCurrentDirectory(printFormats);
       } 
       // Same approval check as the graphic template.
       if (fileChooser.showOpenDialog(null) == 0) {
         String selectedFileName = fileChooser.getSelectedFile().getPath();
         PrintManager printService = MainApplication.getPrintManager();
         CashierUser progressDialog = openProgressDialog(Messages2.getBundle().getString("TMainAppFrame.Drukowanie"), 100, true, false, true, true);
         SpanLookup formatter = ElementFactory.createLookup();
         // The text template is loaded and printed with a fresh lookup and the progress dialog.
         printService.printText(TextElementFactory.load(selectedFileName), formatter, progressDialog);
       } 
     } catch (PrintFormatException ex) {
       MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad_wydruku"), ex.getMessage(), ex);
     }
   }
   
   void openDocumentDialog() {
      // The document view is built without a type.
      ContentView documentDialog = AppConfig.getViewFactory().createDocumentView(this);
      showView(documentDialog, true);
   }
   
   public void backupDatabase(String location) {
      try {
         // The progress dialog is opened with a maximum of 0 for the backup.
         CashierUser progressTracker = openProgressDialog(Messages2.getBundle().getString("TMainAppFrame.Trwa_backup_bazy_danych"), 0, true, false, false, true);
         // The backup goes to the given location with an empty name argument and false.
         MainApplication.getDatabase().backup(progressTracker, location, "", false);
         getLogger().log(Level.INFO, Messages2.getBundle().getString("TMainAppFrame.Backup_bazy_danych_zakonczony"));
      } catch (OperationException ex) {
         // A backup failure is logged as SEVERE and shown; exitProgram still goes on after it.
         getLogger().log(Level.SEVERE, Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_Backupu_bazy_danych"), ex);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_Backupu_bazy_danych"), ex);
      } 
   }
   
   public void exitProgram(boolean bForce) {
      boolean bOK = true;
      
      // Without force: tabs must be closable, the user must confirm, the exit right must pass, and
      // a backup runs when a path is set. With force all of this is skipped.
      if (!bForce) {
         if (!canCloseOperator()) return;
         //odpowiedz pozytywna musi wystapic zarowno dla komunikatu ...
         bOK = (showConfirmDialog(Messages2.getBundle().getString("TMainAppFrame.Pytanie"), Messages2.getBundle().getString("TMainAppFrame.Czy_chcesz_zakonczyc_dzialanie_aplikacji")) == DialogResult.YES);
         if (!bOK) return;
         
         //... jak i dla kontroli uprawnien
         if (!checkPermission(Permission.EXIT_PROGRAM, Messages2.getBundle().getString("TMainAppFrame.Wyjscie_z_programu")))
            return;
         
         //Jesli okreslono jest sciezka katalogu backupowego, to
         //wykonaj backup bazy danych
         String strBackupPath = TextHelper.toText(MainApplication.getBackupPath()).trim();
         // A blank path after trimming means no backup.
         if (strBackupPath.length() > 0) {
            backupDatabase(strBackupPath);
         }
      }
      
      // Set before the list closes, so that close already sees the exit in progress.
      closeRequested = true;
      
      try {
         if (currentView != null) {
             // The receipt list closes first; a failure logs, resets closeRequested and abandons
             // the exit.
             currentView.close(bForce);         
         }
      } catch (java.lang.Throwable t) {
         getLogger().log(Level.SEVERE, "[TMainAppFrame.funExitProgram()] ", t);      
         closeRequested = false;
         return;
      }

      // The session closes and the application shuts down before System.exit ends the JVM.
      MainApplication.getSessionManager().close();
      MainApplication.shutdown();
      
      System.exit(0);
   }
   
   public void lockSession() {
      lockSessionWithOptions(false);
   }

   public void lockSessionWithOptions(boolean bForce) {
      // Refused while a receipt is open or tabs hold sales.
      if (!isNoReceiptOpen()) return;
      if (!canCloseOperator()) return;
      
      try {
         boolean lock = false;
         // A forced lock skips the access check; a refused check leaves the session unlocked with
         // no message here.
         if (bForce || 
            AppConfig.getAccessControl().check(Permission.LOCK_SESSION, Messages2.getBundle().getString("TMainAppFrame.Czy_zablokowac_sesje")))
            lock = true;
         
         if (lock) {
            // The worker stops, the session locks, and a pending update may then close the
            // program.
            closeActiveDialog();
            MainApplication.getSessionManager().lock();
            closeAppAfterUpdate();
         }
      } catch (ConfigException e) {
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), e.getMessage(), e);
      }
   }

   public void openCashierWindow() {
      if (!isNoReceiptOpen()) return;

      try {
         // The main view is closed and reopened for the current operator's user in full cashier
         // mode.
         getMainView().close(true);
         Operator operator = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
         getMainView().show(operator.getUser(true), ViewMode.CASHIER_FULL);
      } catch (Exception e) {
         // Any failure is shown with its message.
         showError("Nie udało się otworzyć okna startowego SCO ", e.getMessage(), e);
      }
   }

   public void changeOperator() {
      if (!isNoReceiptOpen()) return;
      if (!canCloseOperator()) return;
      
      try {
         closeActiveDialog();
         // The lock carries the operator change cause and a handler bound to this frame.
         MainApplication.getSessionManager().lock(LockDialogCause.LDC_OperatorChange, new OperatorChangeHandler(this));
      } catch (ConfigException e) {
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), e.getMessage(), e);
      } catch (OperatorChangeException e) {
         // A cancelled change is silent; other failures are shown.
         if (!e.isCancelled()) { showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), e.getMessage(), e); }
      } 
         
   }

   void cardPaymentSale() {
      // A card sale needs no open receipt.
      if (!isNoReceiptOpen()) return;
      ContentView cpEditor = AppConfig.getViewFactory().createCardPaymentView(this, ICardPaymentEditor.CP_Direction.CPD_Sale);
      showView(cpEditor, true);
   }

   void cardPaymentRefund() {
      if (!isNoReceiptOpen()) return;
      // A refund also needs the CARD_REFUND right through access control.
      if (!AppConfig.getAccessControl().check(Permission.CARD_REFUND, "Zwrot na kartę płatniczą")) return;
      ContentView cpEditor = AppConfig.getViewFactory().createCardPaymentView(this, ICardPaymentEditor.CP_Direction.CPD_Refund);
      showView(cpEditor, true);
   }

   public void checkCashStatus() {
      ContentView cashDeskStateEditor = null;
      // A null view from the factory is not shown.
      if (checkPermission(Permission.CASH_STATE_CONTROL, Messages2.getBundle().getString("TMainAppFrame.Kontrola_stanu_kasy"))) {
         try {
            cashDeskStateEditor = AppConfig.getViewFactory().createCashStateView(this, MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getId());
            if (cashDeskStateEditor != null) {
               showView(cashDeskStateEditor, true);
            }
         } catch (Exception e) {
            MainApplication.getLogger().log(Level.INFO, "", e);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
         } 
      }
   }

   void openInventory() {
      if (!checkPermission(Permission.INVENTORY, Messages2.getBundle().getString("TMainAppFrame.Inwentaryzacja")))
         return;
      
      // The inventory document uses the configured warehouse.
      InventoryDocument cr = InventoryFactory.create(AppConfig.getSettings().getWarehouse(), MainApplication.getDatabase());
      
      // replaceView is used here, where the other openers use showView.
      replaceView(AppConfig.getViewFactory().createInventoryView(this, cr), true);
   }

   void showAboutInfo() {
      // The backend name stays empty when the database cannot report it.
      String dbBackendName = "";
      try {
         dbBackendName = MainApplication.getDatabase().getBackendName();
      } catch (DatabaseException e) {
         e.printStackTrace();
      } 
      showAboutDialog(ProductInfo.NAME, Colors.BACKGROUND, 
            MainApplication.getVersion(), 
            dbBackendName, 
            System.getProperty("java.version"), 
            MainApplication.getBuildDate());
   }

   // Towary na magazynie

   void showStockReport() {
      // Refused quietly without the STOCK_REPORT right.
      if(!checkPermission(Permission.STOCK_REPORT, " ")) return;
      
      try {
         ArrayList<ReportParameter> fields = new ArrayList<>();
         ReportParameter fld;

         String str;

         // Four yes/no parameters at grid rows 2, 3, 5 and 4; hidden items, prepaids and services
         // start at "1", and zero rows have no start value.
         str = new String(Messages2.getBundle().getString("TMainAppFrame.Pokaz_pozycje_zerowe"));
         // The round trip through UTF-8 bytes gives back the same text, and it is what can raise
         // the UnsupportedEncodingException caught below.
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ReportParameter(str, ParameterType.NO_YES_COMBO, 0, 2);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fields.add(fld);

         str = new String(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_towary_ukryte"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ReportParameter(str, ParameterType.NO_YES_COMBO, 0, 3);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setValue("1");
         fields.add(fld);

         str = new String(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_prepaidy"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ReportParameter(str, ParameterType.NO_YES_COMBO, 0, 5);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setValue("1");
         fields.add(fld);

         str = new String(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_uslugi"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ReportParameter(str, ParameterType.NO_YES_COMBO, 0, 4);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setValue("1");
         fields.add(fld);

         ParametersDialog m = new ParametersDialog(this, fields, Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_parametrow_dla_raportu_stanow_magazynowych"), false, AppConfig.getSettings().getReportParameterFont(),
                 Colors.DIALOG_BACKGROUND, Colors.PANEL_BACKGROUND, Colors.BACKGROUND, Colors.BUTTON_BACKGROUND, Colors.BUTTON_TEXT, Colors.TEXT, Colors.HIGHLIGHT);
         showView(m, true);
         if (!m.isConfirmed()) return;

         // One summary slot per parameter; a null value leaves its slot null.
         FormField[] summary = new FormField[fields.size()];
         // Defaults used when a value is null: zero rows, services and prepaids off, hidden items
         // on.
         boolean nullValues = false, allServices = false, withPrepaids = false, hiddenItems = true;
         String yes_no = "";

         // "1" means yes; any other non-null value means no and takes the No label.
         if (fields.get(0).getValue() != null){
            nullValues = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(0).getValue().equals("1")) {
               nullValues = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak"); 
            }
            summary[0] = LabelFactory.createLabel(fields.get(0).getLabel(), yes_no);
         }

         if (fields.get(1).getValue() != null){
            hiddenItems = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(1).getValue().equals("1")) {
               hiddenItems = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak");
            }
            summary[1] = LabelFactory.createLabel(fields.get(1).getLabel(), yes_no);
         }

         if (fields.get(2).getValue() != null){
            withPrepaids = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(2).getValue().equals("1")) {
               withPrepaids = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak");
            }
            summary[2] = LabelFactory.createLabel(fields.get(2).getLabel(), yes_no);
         }

         if (fields.get(3).getValue() != null){
            allServices = false;
            yes_no = Messages2.getBundle().getString("TMainAppFrame.Nie");
            if (fields.get(3).getValue().equals("1")) {
               allServices = true; yes_no = Messages2.getBundle().getString("TMainAppFrame.Tak");
            }
            summary[3] = LabelFactory.createLabel(fields.get(3).getLabel(), yes_no);
         }

         // The query receives services, prepaids and hidden items in that order; zero rows are
         // handled by the view.
         DeviceIterator stockEditor = MainApplication.getDatabase().getReports().getStockQuantities(allServices, withPrepaids, hiddenItems);

         ReportModel rpt = ReportFactory.createReport(ReportType.ReportQuantity, true);
         showView(ReportViewFactory.createView(this, stockEditor, Messages2.getBundle().getString("TMainAppFrame.Stany_towaru_na_magazynie"), nullValues, rpt, null, ReportType.ReportQuantity, summary), true);

      } catch (DatabaseException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_stanow_towarow"), e);
      } catch (MissingFieldException e) {
       MainApplication.getLogger().log(Level.INFO, "", e);
       showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_stanow_towarow"), e);
      } catch (UnsupportedEncodingException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_stanow_towarow"), e);
      }
   }

   /**
    * uruchamia okno analizy remanentu
    * @param stocktakeDoc dokument magazynowy, dla którego ma zostać przeprowadzona analiza
    */
   public void showStocktakeAnalysis(DataRecord stocktakeDoc) {
      // Needs the STOCKTAKE_ANALYSIS right; the view gets two empty arrays.
      if(!checkPermission(Permission.STOCKTAKE_ANALYSIS, "Analiza remanentu")) return;
      
      try {
         showView(AppConfig.getViewFactory().createStocktakeAnalysisView(this, stocktakeDoc, new String[0], new String[0], Messages2.getBundle().getString("TMainAppFrame.Analiza_remanentu_Spis_z_natury")), true);
      } catch (MissingFieldException e) {
         e.printStackTrace();
      }
   }

   public void showOperationHistory() {
      try {
         ArrayList<ReportParameter> fields = new ArrayList<>();
         ReportParameter fld;
         
         String str;
         
         str = new String(Messages2.getBundle().getString("TMainAppFrame.Data_poczatkowa"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         // Start and end dates at rows 2 and 3 with date offsets 0 and 1.
         fld = new ReportParameter(str, ParameterType.DATE, 0, 2);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setDateOffset(0);
         fields.add(fld);
         
         str = new String(Messages2.getBundle().getString("TMainAppFrame.Data_koncowa"));
         str = new String(str.getBytes("UTF-8"), "UTF-8");
         fld = new ReportParameter(str, ParameterType.DATE, 0, 3);
         fld.setColumns(25);
         fld.setInsets(5, 5, 5, 5);
         fld.setDateOffset(1);
         fields.add(fld);
         
         ParametersDialog m = new ParametersDialog(this, fields,
               Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_parametrow_dla_raportu_historii_operacji"), 
               false, AppConfig.getSettings().getReportParameterFont(),
               Colors.DIALOG_BACKGROUND, Colors.PANEL_BACKGROUND, Colors.BACKGROUND, Colors.BUTTON_BACKGROUND, Colors.BUTTON_TEXT, Colors.TEXT, Colors.HIGHLIGHT);
         showView(m, true);
         
         if (!m.isConfirmed())
            return;

         // Two summary slots match the two date fields.
         FormField[] summary = new FormField[2];
         for (int i = 0; i < fields.size(); ++i) {
            summary[i] = LabelFactory.createLabel(fields.get(i).getLabel(), fields.get(i).getValue());
         }
         
         // The safe tab is not shown.
         boolean showSafeTab = false;
         ChangeSet c = fields.get(0).getDateEditor().getDate();
         ChangeSet d = fields.get(1).getDateEditor().getDate();
         // The end moves one day and one second forward. Example: an end at 00:00:00 becomes
         // 00:00:01 of the following day.
         d.addDays(1);
         d.addSeconds(1);
         
         DeviceIterator del = MainApplication.getDatabase().getReports().getSafeOperations(c, d);
         
            showView(AppConfig.getViewFactory().createSafeHistoryView(this, del, Messages2.getBundle().getString("TMainAppFrame.Historia_operacji_na_sejfie"), showSafeTab, summary), true);
         
      } catch (DatabaseException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (MissingFieldException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (UnsupportedEncodingException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (SafeClosedException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      } catch (DataFormatException e) {
         MainApplication.getLogger().log(Level.INFO, "", e);
         showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_historii_operacji"), e);
      }
   }
   
   /**
    * uruchamia okno raportu z zawartości sejfu
    */
   void showClosedSafeReport() {
      try {
         // A closed safe shows an error instead of the report.
         showView(new SafeReportView(this, Colors.PANEL_BACKGROUND), true); 
      } catch (SafeClosedException e) {
         showError(Messages2.getBundle().getString("TMainAppFrame.Sejf_jest_zamkniety"), 
                 Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_utworzyc_raportu_poniewaz_sejf_jest_zamkniety"));
      }
   }

	void showSalesReport()
	{
		// Uses hasPermission, where most other reports use checkPermission.
		if (!hasPermission(Permission.SALES_REPORT, " "))
			return;

		try
		{
			// Defaults cover today: from the start of the day to 23:59:59.
			ChangeSet dataOD = ChangeSetFactory.now().startOfDay();
			ChangeSet dataDO = ChangeSetFactory.copy(dataOD);
			dataDO.setTime(23, 59, 59);

			List<ReportParameter> params = new ArrayList();

			ReportParameter param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_poczatkowa"), ParameterType.DATE_TIME, 0, 0);
			param.setHeight(25);
			param.setWidth(40);
			param.setInsets(5, 0, 0, 20);
			param.setDate(dataOD);
			params.add(param);

			param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_koncowa"), ParameterType.DATE_TIME, 2, 0);
			param.setHeight(25);
			param.setInsets(5, 0, 0, 0);
			param.setDate(dataDO);
			params.add(param);

			param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Numer_karty_klienta"), ParameterType.TEXT, 0, 3);
			param.setWidth(75);
			param.setHeight(25);
			param.setInsets(5, 20, 0, 20);

			params.add(param);

			param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Wybrany_kasjer"), ParameterType.CASHIERPANEL, 0, 2);
			param.setHeight(25);
			param.setInsets(5, 0, 0, 20);
			params.add(param);

			// The dialog gets its own button set, from PRINT to CLOSE.
			ParametersDialog dialog = new ParametersDialog(this, params, Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_parametrow_dla_raportu_sprzedazy"), true, AppConfig.getSettings().getReportParameterFont(),
																	 DialogButton.PRINT, DialogButton.CANCEL, DialogButton.OK, DialogButton.PREVIEW, DialogButton.SAVE, DialogButton.EXPORT, DialogButton.CLOSE);
			showDialog(dialog, true);
			if (!dialog.isConfirmed())
			{
				return;
			}

			// Only the two dates are required.
			if (((ReportParameter) params.get(0)).getValue() == null
				|| ((ReportParameter) params.get(1)).getValue() == null)
			{
				return;
			}

			// Nine summary fields: slot 2 shows the cashier parameter (index 3) and slot 8 the
			// card number (index 2).
			FormField fields[] = new FormField[9];

			fields[0] = LabelFactory.createLabel(((ReportParameter) params.get(0)).getLabel(), ((ReportParameter) params.get(0)).getValue());
			fields[1] = LabelFactory.createLabel(((ReportParameter) params.get(1)).getLabel(), ((ReportParameter) params.get(1)).getValue());
			fields[2] = LabelFactory.createLabel(((ReportParameter) params.get(3)).getLabel(), ((ReportParameter) params.get(3)).getValue(), FieldOption.CashierSelected);
			fields[3] = LabelFactory.createComboBox(Messages2.getBundle().getString("TMainAppFrame.Pokaz_pozycje_zerowe"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.SkipZeros);

			fields[4] = LabelFactory.createComboBox(Messages2.getBundle().getString("TMainAppFrame.Czy_pomijac_opakowania"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.SkipPackages);

			// The cashier type combo maps its three labels to 0, 1 and 2.
			fields[5] = LabelFactory.createComboBox(Messages2.getBundle().getString("TMainAppFrame.Sprzedaz_wedlug"), new String[]
									   {
										   Messages2.getBundle().getString("TMainAppFrame.Kasjerow_glownych"),
										   Messages2.getBundle().getString("TMainAppFrame.Kasjerow_dodatkowych"),
										   Messages2.getBundle().getString("TMainAppFrame.Glownych_i_dodatkowych")
									   }, new Object[]
								 {
									 new Integer(0),
									 new Integer(1),
									 new Integer(2)
								 }, FieldOption.CashierType);

			fields[6] = LabelFactory.createComboBox(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_zwroty"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.IncludeRefund);

			fields[7] = LabelFactory.createComboBox(Messages2.getBundle().getString("TMainAppFrame.Czy_uwzgledniac_faktury"), new String[]
									   {
										   Messages2.getBundle().getString("TVEFormEditor.Nie"),
										   Messages2.getBundle().getString("TVEFormEditor.Tak")
									   }, new Object[]
								 {
									 new Boolean(false),
									 new Boolean(true)
								 }, FieldOption.IncludeInvoiceVAT);

			fields[8] = LabelFactory.createLabel(((ReportParameter) params.get(2)).getLabel(), ((ReportParameter) params.get(2)).getValue());

			ChangeSet dataPocz = ((ReportParameter) params.get(0)).getDate();
			ChangeSet dataKonc = ((ReportParameter) params.get(1)).getDate();

			// an end time on a full minute takes in the whole of that minute
			if (dataKonc.getSecond() == 0 && dataKonc.getMillisecond() == 0)
			{
				// Example: an end of 23:59:00.000 becomes 23:59:59.999, that is 59000 plus 999 ms
				// later.
				dataKonc = ChangeSetFactory.of(dataKonc.toDate().getTime() + 59000 + 999);
			}

			// These filters are fixed here and not read from the dialog: no card number, no
			// invoices, and false for the other two flags; the card field only goes into the
			// summary.
			boolean pokazKupionych = false;
			boolean i_pN = false;
			boolean uwzgledniajFaktury = false;
			String numerKarty = null;
			List kasjerIds = ((ReportParameter) params.get(3)).getSelectedCashiers();
			DeviceIterator paragony = MainApplication.getDatabase().getReports().getReceipts(dataPocz, dataKonc, uwzgledniajFaktury, kasjerIds, numerKarty, i_pN);

			// Eco fees are included when that permission is AVAILABLE.
			boolean uzwgEco = getAvailability(Permission.ECO_FEES) == AvailabilityState.AVAILABLE;

			ReportModel config = ReportFactory.createReport(ReportType.ReportSale, uzwgEco);
			showDialog(ReportViewFactory.createView(this, paragony, Messages2.getBundle().getString("TMainAppFrame.Wykaz_sprzedanych_towarow_za_okres"), pokazKupionych, config, ((ReportParameter) params.get(3)).getSelectionInfo(), ReportType.ReportSale, fields), true);

		} catch (DataAccessException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		} catch (ConfigException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		} catch (MissingFieldException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		} catch (DataFormatException ex)
		{
			MainApplication.getLogger().log(Level.SEVERE,
								   Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_raportu_sprzedazy_towarow"), ex);
		}
	} //showSalesReport()

	String[] readCommentTexts(DataRecord config)
	{
		RecordArray tmpTexts = null;
		String[] commentTexts = null;

		try
		{
			// A missing Texts field falls back to an empty array, so the result has no entries.
			tmpTexts = config.getArray("Texts");
		} catch (MissingFieldException e)
		{
			tmpTexts = new ArrayValue(ColumnType.STRING);
		}

		commentTexts = new String[tmpTexts.size()];
		for (int i = 0; i < tmpTexts.size(); i++)
		{
			commentTexts[i] = (String) tmpTexts.get(i);
		}
		return commentTexts;
	}

	public void invoiceToReceipt()
	{
		// Needs the invoice-for-receipt right.
		if (!checkPermission(Permission.INVOICE_FOR_RECEIPT,
			   Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu")))
			return;

		DataRecord config = null;
		try
		{
			// A settings read failure is logged and nothing opens.
			config = MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException ce)
		{
			MainApplication.getLogger().log(Level.SEVERE, "TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu");
			return;
		}

		String[] commentTexts = readCommentTexts(config);
		boolean isDefined = false;

		try
		{
			// A missing CommentObligatory field leaves the comment optional.
			if (config.has("CommentObligatory"))
			{
				isDefined = config.getBoolean("CommentObligatory");
			}
		} catch (MissingFieldException ex)
		{
		}

		Invoice receipt = ArrayUtil.createInvoice(commentTexts, isDefined);

		// Print, copy and edit flags go to the panel with an empty customer id.
		boolean b1 = MainApplication.getInvoiceSettings().isPrintEnabled();
		boolean b2 = MainApplication.getInvoiceSettings().isCopyEnabled();
		boolean b3 = MainApplication.getInvoiceSettings().isEditEnabled();

		InvoicePanel ip = new InvoicePanel(this, receipt, null, b1, b2, null, false, b3, PosCacheFactory.getInstance().emptyId());
		showDialog(ip, true);
	}

	public void invoiceForSeveralReceipts()
	{
		if (!checkPermission(Permission.INVOICE_FOR_RECEIPT,
			   Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu")))
			return;

		// The multi-receipt invoice starts with one empty comment.
		String[] commentTexts =
			{
				""
			};
		Invoice receipt = ArrayUtil.createInvoice(commentTexts, false);
		InvoiceWindow iw = new InvoiceWindow(this, receipt, "Faktura do wielu paragonów", Boolean.FALSE.booleanValue());
		showDialog(iw, true);
		if (!iw.isAccepted())
		{
			return;
		}

		// The receipt list covers the customer and date range from the window; a null list shows
		// nothing.
		ListWindow reportL = DocumentListFactory.createReceiptList(this, MainApplication.getParams(), MainApplication.getLogger(),
												   iw.getCustomerId(), iw.getDateFrom(), iw.getDateTo());
		if (reportL != null)
		{
			showWindow(reportL, true);
		}
	}

	public void changePaymentForReceipt(StoredReceipt item, PosCache posCache, ChangeSet openDayDate)
		throws Exception
	{
		if (item != null)
		{
			ReceiptDialog rd = null;
			DocumentId id = item.getId();

			// split returns the parts of the id; element 1 is the receipt number shown to the
			// user.
			int paragonNr = posCache.split(id)[1];

			// A payment can be changed only once per receipt.
			if (ArrayUtil.getDatabase().getDocuments().getPaymentChangeCount(id) > 0)
			{
				showInfo(Messages2.getBundle().getString("TMainAppFrame.Info"), "Forma płatności dla paragonu nr(" + paragonNr + ") była już zmieniana. Zmiany formy płatności można dokonać tylko raz.");
				return;
			}

			ChangeSet paragonDate = ArrayUtil.getDatabase().getDocuments().getDocumentDate(id);

			// A receipt dated before openDayDate is refused.
			if (paragonDate.compareTo(openDayDate) < 0)
			{
				showInfo(Messages2.getBundle().getString("TMainAppFrame.Info"), "Zmiana formy płatności dla paragonu możliwa jest wyłącznie w dniu jego wystawienia, przed wykonaniem raportu dobowego."
																 + "Zmiana formy płatności dla wskazanego paragonu (nr " + paragonNr + ") nie jest możliwa.");
				return;
			}

			// The receipt is rebuilt from the stored one with fixed flags, zero cash amounts and
			// OptionFlag.NO.
			Receipt receipt = ArrayUtil.createReceipt(item, true, true, true, true, true, true, true, null, true, true, true, Amount.ZERO, Amount.ZERO,
										  Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(),
										  Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(),
										  Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue(),
										  OptionFlag.NO, 0);

			// The action history is added only when receipt actions are enabled.
			ReceiptAction history = null;
			if (AppConfig.getSettings().isReceiptActionEnabled())
			{
				history = new ReceiptAction(this);
			}
			rd = (ReceiptDialog) AppConfig.getWindowFactory().createPaymentDialog(this, receipt, history, null, Boolean.TRUE.booleanValue(), paragonNr);
			showWindow(rd, true);
			if (!rd.isAccepted())
				return;

			DocumentSource ds = receipt.getPayments();

			// The new payments are saved only after the dialog is accepted.
			ArrayUtil.getDatabase().getDocuments().changePayments(ds, id);
			showInfo(Messages2.getBundle().getString("TMainAppFrame.Info"), Messages2.getBundle().getString("TMainAppFrame.Platnosci_dla_paragonu_nr") +
				  paragonNr + Messages2.getBundle().getString("TMainAppFrame.Zostaly_poprawnie_zmienione"));

			// When the receipt has an invoice, the user may open it to fix its payment too.
			if (item.getInvoice() != null)
			{
				if (showConfirmDialog(Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura"),
							   Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura")
							   + ": " + item.getInvoice().getNumber()
							   + ". \n "
							   + Messages2.getBundle().getString("TVEReceiptRefund.Czy_chcesz_poprawic_forme_platnosci_na_fakturze")) == DialogResult.YES)
				{
					openInvoiceDocument(item.getInvoice().getDocumentId(), this, false, true);
				}
			}
		}
	}

	@Override
	public void changePayment(final Integer id, boolean lastSold)
	{
		int paragonNr = -1;

		// A null id means any receipt, chosen through the invoice selection dialog; otherwise id
		// is the receipt index at this cash desk and lastSold picks the right checked.
		PosCache posCache = PosCacheFactory.getInstance();

		try
		{

			int cashdeskNr = posCache.getCashDeskNumber(MainApplication.getDatabase().getCashDesk());

			// The lower bound starts as today at 00:00:01 and moves to the last report date when
			// that is later. Example: a report at 06:00 today gives 06:00. If the lookup throws,
			// the bound stays at the current time.
			ChangeSet openDayData = ChangeSetFactory.now();
			ChangeSet additionalData = null;
			ChangeSet data30dni = ChangeSetFactory.now();
			try
			{
				ChangeSet dayStart = ChangeSetFactory.of(
					openDayData.getYear(),
					openDayData.getMonth(),
					openDayData.getDay(),
					0,
					0,
					1
					);
				additionalData = ArrayUtil.getDatabase().getDocuments().getLastReportDate(cashdeskNr);
				data30dni = dayStart;
				if (additionalData != null && additionalData.compareTo(dayStart) > 0)
				{
					data30dni = additionalData;
				}
			} catch (ConfigException ce)
			{
			} catch (DataAccessException dae)
			{
			}

			StoredReceipt paragon = null;
			if (id == null)
			{
				if (!hasPermission(Permission.CHANGE_PAYMENT_ANY_RECEIPT,
					   Messages2.getBundle().getString("TMainAppFrame.Zmiana_platnosci_dla_dowolnego_paragonu_dla_dowolnego_paragonu")))
					return;

				Invoice invoice = selectInvoiceData(data30dni);
				if (invoice == null)
				{
					return;
				}
				paragon = invoice.getSourceReceipts().getFirst();

			} else
			{
				if (lastSold && !hasPermission(Permission.CHANGE_PAYMENT_LAST_RECEIPT,
								   Messages2.getBundle().getString("TMainAppFrame.Zmiana_platnosci_dla_ostatniego_paragonu")))
				{
					return;
				}
				if (!lastSold
					&& !hasPermission(Permission.CHANGE_PAYMENT_ANY_RECEIPT,
						  Messages2.getBundle().getString("TMainAppFrame.Zmiana_platnosci_dla_dowolnego_paragonu_dla_dowolnego_paragonu")))
				{
					return;
				}

				// The document id is made from the cash desk number and the receipt index.
				int paragonIndex = id.intValue();

				DocumentId docId = posCache.fromParts(cashdeskNr, paragonIndex);

				paragon = MainApplication.getDatabase().getDocuments().loadReceipt(docId,
													 Boolean.FALSE.booleanValue());

				// A receipt paid with either of the two listed coupon services, matched ignoring
				// case, is refused.
				ReceiptLine[] lines = paragon.getLines();
				for (int i = 0; i < lines.length; i++)
				{
					for (PaymentLine pl : lines[i].getPayments())
					{
						if (pl.getPaymentForm().getKind() == PaymentKind.COUPON)
						{
							if (pl.getPaymentForm().getServiceName().equalsIgnoreCase("PCLPointsPmtService"))
							{
								showError("Nie można zmienić formy płatności",
										 "Nie można zmienić formy płatności dla paragonu który był płacony punktami serwisu PC-Loyalty.");
								return;
							}

							if (pl.getPaymentForm().getServiceName().equalsIgnoreCase("PCLCouponsPmtService"))
							{
								showError("Nie można zmienić formy płatności",
										 "Nie można zmienić formy płatności dla paragonu który był płacony bonem z serwisu PC-Loyalty.");
								return;
							}
						}
						pl.getPaymentForm().getServiceName();
					}
				}
			}

			if (paragon == null)
				return;
			// Kept for the error message; it stays -1 when the failure came earlier.
			paragonNr = posCache.split(paragon.getId())[1];

			changePaymentForReceipt(paragon, posCache, data30dni);

		} catch (Exception de)
		{
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
			  Messages2.getBundle().getString("TMainAppFrame.Platnosci_dla_paragonu_nr") +
				  paragonNr + Messages2.getBundle().getString("TMainAppFrame.Nie_zostaly_zmienione"));
		}
	}

	private Invoice selectInvoiceData(ChangeSet openDayData)
	{
		DataRecord config = null;
		try
		{
			// A settings read failure is logged and null returned.
			config = MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException ce)
		{
			MainApplication.getLogger().log(Level.SEVERE, "TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu");
			return null;
		}

		String[] commentTexts = readCommentTexts(config);
		boolean isDefined = false;

		try
		{
			if (config.has("CommentObligatory"))
			{
				isDefined = config.getBoolean("CommentObligatory");
			}
		} catch (MissingFieldException ex)
		{
		}

		Invoice receipt = ArrayUtil.createInvoice(commentTexts, isDefined);

		InvoiceFormModel invForm = new InvoiceFormModel(this, receipt);

		boolean printSystemNo = MainApplication.getParams().getBoolean("PrimaryFiscalPrinterParams", "PrintBarcodeSystemNo", false);

		CustomerDisplay cd = MainApplication.getCustomerDisplay();
		DatabaseMode dbm = MainApplication.getDatabase().getDatabaseMode();
		boolean offlineInvoice = AppConfig.getSettings().isOfflineInvoice();
		// The offline status needs the flag and a non-empty folder; the non-short-circuit & reads
		// the folder even when the flag is off.
		boolean offlineInvoiceStatus = offlineInvoice
									   & (AppConfig.getSettings().getOfflineInvoiceDir()
										  .length() > 0);

		InvoiceSettingsDialog iis = new InvoiceSettingsDialog(this, invForm, MainApplication.getDatabase().getDocuments(), DialogButton.OK, DialogButton.CANCEL, printSystemNo, cd, dbm, Boolean.FALSE.booleanValue(),
															  AppConfig.getSettings().getInvoiceOption(),
															  offlineInvoice, offlineInvoiceStatus);

		showDialog(iis, true);
		// The saved flag is read before the cancel check; a cancel returns null.
		boolean saveFormData = invForm.isFormDataSaved();
		if (iis.isCancelled())
			return null;

		if (saveFormData)
		{
			return receipt;
		} else
		{
			InvoiceFormModel invoiceModel = new InvoiceFormModel(this, receipt);

			// Basket list under key "1"; it is saved back after the dialog, whether or not it was
			// accepted.
			ArrayList list = ListUtil.loadBasketList("1", Boolean.FALSE.booleanValue(), null);
			ListContext basketListModel = ListUtil.createBasketContext(this, list, 1, Boolean.FALSE.booleanValue());
			SelectionModel selectedRows = new SelectionModel(list);
			showDialog(AppConfig.getWindowFactory().createInvoiceDialog(this, invoiceModel, openDayData, basketListModel, selectedRows), true);
			try
			{
				ListUtil.saveBasketList(basketListModel, list, "1");
			} catch (ApplicationException e1)
			{
				e1.printStackTrace();
			}
			// Returns the invoice only when the second form was saved.
			boolean accepted = invoiceModel.isFormDataSaved();
			if (accepted)
			{
				return receipt;
			}
		}
		return null;
	}

	public void addReceiptsToInvoice(DocumentId customerid, StoredReceipt... paragony)
	{
		if (!checkPermission(Permission.INVOICE_FOR_RECEIPT,
			   Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu")))
			return;

		String title = "";
		int pozycji = 0;
		DataRecord config = null;

		try
		{
			config = MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException ce)
		{
			MainApplication.getLogger().log(Level.SEVERE, "TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu");
			return;
		}

		String[] commentTexts = readCommentTexts(config);
		boolean isDefined = false;

		try
		{
			if (config.has("CommentObligatory"))
			{
				isDefined = config.getBoolean("CommentObligatory");
			}
		} catch (MissingFieldException ex)
		{
		}

		Invoice invoice = ArrayUtil.createInvoice(commentTexts, isDefined);

		invoice.setDate(ChangeSetFactory.now());

		// Receipts already invoiced are skipped with an offer to print a duplicate; the rest are
		// added and their descriptions joined into the title with no separator.
		for (StoredReceipt paragon : paragony)
		{
			if (paragon.getInvoice() != null)
			{
				InvoiceRef invoiceInfo = paragon.getInvoice();

				String st = Messages2.getBundle().getString("TVEInvoice.Do_tego_paragonu_juz_zostala_wystawiona_faktura");

				st += "\n " + paragon.getDescription();
				st += "\n " + paragon.getInvoice().getNumber();
				st += "\n " + Messages2.getBundle().getString("TMainAppFrame.Wydrukowac_duplikat");
				DialogResult result = showConfirmDialog(Messages2.getBundle().getString("TMainAppFrame.Pytanie"), st);
				if (DialogResult.YES == result)
				{
					openInvoiceDocument(invoiceInfo.getDocumentId(), this, true, false);
				}
			} else
			{
				pozycji++;
				invoice.addReceipt(paragon);
				title += paragon.getDescription();
			}
		}

		// The panel opens only when at least one receipt was added.
		if (pozycji > 0)
		{
			boolean b1 = MainApplication.getInvoiceSettings().isPrintEnabled();
			boolean b2 = MainApplication.getInvoiceSettings().isCopyEnabled();
			boolean b3 = MainApplication.getInvoiceSettings().isEditEnabled();

			InvoicePanel ip = new InvoicePanel(this, invoice, title, b1, b2, null, Boolean.FALSE.booleanValue(), b3, customerid);
			ip.setFromReceipts(true);
			showDialog(ip, true);
		}
	}

	public void transportOrderInvoice()
	{
		// No comments and no obligatory flag.
		Invoice receipt = ArrayUtil.createInvoice(new String[0], false);

		boolean b1 = MainApplication.getInvoiceSettings().isPrintEnabled();
		boolean b2 = MainApplication.getInvoiceSettings().isCopyEnabled();
		boolean b3 = MainApplication.getInvoiceSettings().isEditEnabled();

		InvoicePanel ip = new InvoicePanel(this, receipt, null, b1, b2, "Zlecenie Transportu", Boolean.FALSE.booleanValue(), b3, PosCacheFactory.getInstance().emptyId());
		showDialog(ip, true);
	}

	public void issueRefundInvoice() {
		// Needs the RECEIPT_REFUND right; a settings read failure is logged and nothing opens.
		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permission.RECEIPT_REFUND, Messages2.getBundle().getString("TMainAppFrame.Zwrot_do_paragonu"))) {
			return;
		}
		Invoice invcoiceForReceipt = null;
		DataRecord reason;
		try {
			reason = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.RECEIPT_REFUND);
		} catch (ConfigException configException) {
			pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.SEVERE, "TMainAppFrame --> funInvoiceToReceipt() błąd odczytu sa do dokumentu");
			return;
		}
		String comments[] = this.readCommentTexts(reason);
		boolean isCommentObligatory = false;
		try {
			if (reason.has("CommentObligatory")) {
				isCommentObligatory = reason.getBoolean("CommentObligatory");
			}
		}
		catch (MissingFieldException ex) {
			// a missing flag means the comment is optional
		}
		invcoiceForReceipt = ArrayUtil.createInvoice(
				comments, isCommentObligatory);
		InvoiceWindow mf = new InvoiceWindow(this, invcoiceForReceipt,
				AppConfig.getWindowFactory().getDefaults());
		showPanel(mf, true);
	}

	public void issueInvoiceForReceipt(Receipt that) throws SafeDocumentException {

		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permission.RECEIPT_REFUND, Messages2.getBundle().getString("TMainAppFrame.Zwrot_do_paragonu"))) {
			return;
		}

		// When an invoice exists the user is asked; only NO stops.
		if (that.getInvoice() != null) {
			if (showConfirmDialog(Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura"),
					Messages2.getBundle().getString("TVEReceiptRefund.Do_tego_paragonu_jest_wystawiona_faktura") + ": " + that.getInvoice().getNumber() + ". \n " + Messages2.getBundle().getString("TVEReceiptRefund.Czy_na_pewno_chcesz_wystawic_zwrot")) == DialogResult.NO) {
				return;
			}
		}

		Invoice invcoiceForReceipt = null;
		DataRecord reason;
		try {
			reason = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.RECEIPT_REFUND);
		} catch (ConfigException configException) {
			pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.SEVERE, "TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu");
			return;
		}
		String comments[] = this.readCommentTexts(reason);
		boolean isCommentObligatory = false;
		try {
			if (reason.has("CommentObligatory")) {
				isCommentObligatory = reason.getBoolean("CommentObligatory");
			}
		}
		catch (MissingFieldException ex) {
			// a missing flag means the comment is optional
		}
		invcoiceForReceipt = ArrayUtil.createInvoice(
				comments, isCommentObligatory);
		InvoiceWindow mf = new InvoiceWindow(this, invcoiceForReceipt,
				AppConfig.getWindowFactory().getDefaults());
		// The window receives the receipt before it is shown.
		mf.setReceipt(that);
		showPanel(mf, true);
	}

	public void printShiftReport() {
		// Source over the whole database; the frame shows the six columns defined below.
		ShiftReportSource shiftReportSource = new ShiftReportSource(pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase());
		String[] columnNames = { Messages2.getBundle().getString("TMainAppFrame.Poczatek_zmiany"), Messages2.getBundle().getString("TMainAppFrame.Koniec_zmiany"), Messages2.getBundle().getString("TMainAppFrame.Kasjer"), "Typ", "Przyjęto", "Wydano" };
		// The names, types and widths arrays are parallel to the six field names. All four must
		// keep the same length and order.
		int[] columnTypes = { 2, 2, 2, 2, 2, 2 };

		int[] columnWidths = { 150, 150, 100, 100, 100, 100 };

		List columns = ColumnDefinition.create(new String[] { "ShiftStartDate", "ShiftEndDate", "OperatorName", "TypeName", "TotalCashIn", "TotalCashOut" }, columnTypes,
				columnWidths, columnNames);

		TableDisplayOptions displayOptions = new TableDisplayOptions(
				columns);

		showPanel(AppConfig.getWindowFactory().createListFrame(this, new ShiftReportHandler(this,
				shiftReportSource), false, null, null,
				null, true, null, null,
				displayOptions), true);

	}

	public void openCashierReport() {
		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permission.CASHIER_REPORT, " ")) {
			return;
		}

		try {
			CashierReportDialog cashierReportDialog = new CashierReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(cashierReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	public void openPosAdminReport() {
		// Allowed only in MiniMarket or for the PosAdmin role.
		if (!(pl.com.galnolix.pcpos7.application.main.MainApplication.isMiniMarket() || pl.com.galnolix.pcpos7.application.main.MainApplication.getOperatorRole() == pl.com.galnolix.pcpos7.application.main.OperatorRole.PosAdmin)) {
			showInfo(Messages2.getBundle().getString("TMainAppFrame.Informacja"), Messages2.getBundle().getString("TMainAppFrame.Raport_dostepny_tylko_dla_PosAdmina_lub_Minimarketa"));
			return;
		}

		try {
			PosAdminReportDialog salesReportDialog = new PosAdminReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(salesReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	void openSalesReport() {
		try {
			// The right is checked only in MiniMarket; other variants open the dialog directly.
			if (pl.com.galnolix.pcpos7.application.main.MainApplication.isMiniMarket() && !checkPermission(pl.com.galnolix.pcpos7.application.main.Permission.SALES_REPORT, " ")) {
				return;
			}
			SalesReportDialog salesReportDialog = new SalesReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(salesReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	void openPaymentsReport() {
		try {
			// Same rule as the sales report.
			if (pl.com.galnolix.pcpos7.application.main.MainApplication.isMiniMarket() && !checkPermission(pl.com.galnolix.pcpos7.application.main.Permission.PAYMENTS_REPORT, " ")) {
				return;
			}
			PaymentsReportDialog paymentsReportDialog = new PaymentsReportDialog(this,
					AppConfig.getDataAccess().getConnection(), false);
			showPanel(paymentsReportDialog, true);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_okna_raportu"),
					exception);
		}
	}

	public void reprintCorrection(DocumentId id) {
		try {
			OrderDocument printed = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getCorrection(id);

			// the correction is still printed when the customer cannot be read
			Customer customer = null;
			try {
				// Customer read errors are ignored, and the correction is printed with a null
				// customer.
				customer = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getCustomers().getCustomer(
						CustomerUtil.toCustomerId(printed.getCustomerKey(),
								pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingScale(), pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingMode()));
			}
			catch (ConfigException ex) {
			}
			catch (CustomerDataException ex) {
			}
			catch (DocumentDataException ex) {
			}

			PrintContext printContext = new PrintContext();
			try {
				ArrayUtil.printCorrection(printed, customer, printContext);
				showInfo("", Messages2.getBundle().getString("TMainAppFrame.Korekta_do_paragonu_zostala_ponownie_wydrukowana"));
			}
			catch (PrintException ex) {
				ex.printStackTrace();
			}
			catch (ConfigException ex) {
				ex.printStackTrace();
			}

		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}



	public void reprintInvoice(DocumentId id) {
		try {
			Invoice that = buildInvoiceForReceipt(id);

			DialogResult answer = showConfirmDialog(Messages2.getBundle().getString("TMainAppFrame.Pytanie")
					, Messages2.getBundle().getString("TMainAppFrame.Wydrukowac_jako_duplikat"));
			// YES prints as a duplicate; VAT payer status comes from the customer record and
			// document date.
			if (DialogResult.YES == answer) {
				that.setDuplicate(true);
			}
			boolean inVat = (CustomerUtil.isVatPayer(that.getCustomerRecord(), that.getDocumentDate(), this));
			that.print(
					AppConfig.getDialogs().createProgress(
							Messages2.getBundle().getString("TReceiptListSelectionAccepter.Wystawianie_faktury_do_paragonu"),
							100,
							true,
							false,
							false,
							false),
					that.getNumber(),
					inVat);
		} catch (Exception exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void reprintCorrectionInvoice(DocumentId id) {
		try {
			// The attempt and the reprint are logged with the document id.
			getLogger().log(Level.INFO, "Proba ponownego wydruku faktury korygujacej: id=" + id.toString());
			OrderDocument printed = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getCorrectionInvoice(id);

			PrintContext printContext = new PrintContext();
			try {
				ArrayUtil.printCorrectionInvoice(printed, printContext);
				getLogger().log(Level.INFO, "Ponowny wydruk faktury korygujacej: nr=" + printed.getNumber() + " id=" + printed.getId().toString());
				showInfo("", Messages2.getBundle().getString("TMainAppFrame.Faktura_do_korekty_zostala_ponownie_wydrukowana"));
			}
			catch (PrintException ex) {
				ex.printStackTrace();
			}
			catch (ConfigException ex) {
				ex.printStackTrace();
			}

		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void openPaymentsList() {

		// Needs the PAYMENT_LIST right.
		if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permission.PAYMENT_LIST, "Lista wpłat i wypłat")) {
			return;
		}

		try {
			PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getPaymentSource();

			DocumentPrinter documentPrinter = pl.com.galnolix.pcpos7.application.main.MainApplication.getDocumentPrinter();
			PaymentListSource paymentListSource = new PaymentListSource(pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase());
			PaymentListHandler paymentList = new PaymentListHandler(this, paymentListSource);

			// The operations list is read under key "3" and the selection saved back under it
			// after the frame is shown.
			ArrayList suitableOperations = OperationPermissions.getOperations("3", false, null);
			CashierUser allowOperator = OperationPermissions.selectOperator(this, suitableOperations, 3, false);
			TableDisplayOptions displayOptions = new TableDisplayOptions(
					suitableOperations);
			ColumnTypeTransform renderModelTransform = new ColumnTypeTransform(
					pl.com.galnolix.pos72db.ColumnTypes.DEFAULT);
			showPanel(AppConfig.getWindowFactory().createListFrame(this,
					paymentList, false, null, null,
					null, allowOperator, renderModelTransform, documentPrinter,
					paymentSource, true,
					displayOptions), true);
			OperationPermissions.saveSelection(allowOperator, suitableOperations, "3");

		} catch (MissingFieldException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (pl.com.galnolix.pcpos7.application.main.ApplicationException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void openDailyReportsList() {

		try {
			if (!checkPermission(pl.com.galnolix.pcpos7.application.main.Permission.DAILY_REPORT_LIST, "Brak uprawnienia na odczyt listy raportów dobowych")) {
				return;
			}

			PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getPaymentSource();

			DocumentPrinter documentPrinter = pl.com.galnolix.pcpos7.application.main.MainApplication.getDocumentPrinter();
			DailyReportSource dailyReportSource = new DailyReportSource(pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase());
			DailyReportHandler dailyReportList = new DailyReportHandler(this,
					dailyReportSource);
			// Same pattern under key "1998".
			ArrayList suitableOperations = OperationPermissions.getOperations("1998", false, null);
			CashierUser allowOperator = OperationPermissions.selectOperator(this, suitableOperations);
			TableDisplayOptions displayOptions = new TableDisplayOptions(
					suitableOperations);
			ColumnTypeTransform renderModelTransform = new ColumnTypeTransform(
					pl.com.galnolix.pos72db.ColumnTypes.DEFAULT);
			showPanel(AppConfig.getWindowFactory().createListFrame(this,
					dailyReportList, false, null, null,
					null, allowOperator, renderModelTransform, documentPrinter,
					paymentSource, true,
					displayOptions), true);
			OperationPermissions.saveSelection(allowOperator, suitableOperations, "1998");
		} catch (MissingFieldException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (pl.com.galnolix.pcpos7.application.main.ApplicationException ex) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					ex.getMessage(), ex);
		} catch (ConfigException exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void printCashMovement(DocumentId id) {
		DocumentPrinter printer = pl.com.galnolix.pcpos7.application.main.MainApplication.getDocumentPrinter();

		try {
			PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getPaymentSource();

			CashMovement changeSet = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getCashMovement(id);
			String operatorName = changeSet.getOperatorName();
			String changeSetName = "";
			if (changeSet.getType() == ReceiptType.PAY_IN) {
				changeSetName = Messages2.getBundle().getString("TMainAppFrame.Wplata");
			} else {
				changeSetName = Messages2.getBundle().getString("TMainAppFrame.Wyplata");
			}
			changeSetName += " " + changeSet.getNumber();

			ReportTemplate report = null;
			// Document kind 19 selects the invoice payment template; others use the plain payment
			// template.
			if (changeSet.getDocumentKind() == 19) {
				report = printer.loadReport(
						"PosDocPaymentInoiceVat",
						ReportDefinitions.invoicePayment());
			} else {
				report = printer.loadReport(
						"PosDocPayment",
						ReportDefinitions.payment());
			}

			final CashMovementPrintData cashMovementPrinter = new CashMovementPrintData(
					changeSet,
					paymentSource,
					changeSetName,
					operatorName,
					changeSet.getAmount().format());

			printer.print(report, cashMovementPrinter, false, new PrintContext());
		} catch (Exception exception) {

			// Print failures are only printed.
			exception.printStackTrace();
		}

	}

	public void reprintWz(ButtonFactory bf, DocumentId id, int type) {
		try {
			Receipt receipt = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getReceipt(id, false);
			PrintableDocument printedReceipt = ArrayUtil.createPrintout(receipt,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					null,
					true,
					true,
					true,
					Amount.ZERO,
					Amount.ZERO,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					OptionFlag.NO,
					0);

			ReceiptPrintType receiptType = null;

			// A printout with a card or vehicle text uses the petrol type.
			if (printedReceipt.getPetrolCard().length() != 0
					|| printedReceipt.getPetrolVehicle().length() != 0) {
				receiptType = ReceiptPrintType.WZ_PETROL;
			} else {
				receiptType = ReceiptPrintType.WZ_STANDARD;
			}

			showPanel(new WzPrintPanel(bf, printedReceipt, receiptType,
					"Ponowny wydruk WZ", false, null), true);

		} catch (Exception exception) {

			exception.printStackTrace();
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void reprintDocument(DocumentId id, int type) {
		try {
			Receipt receipt = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getReceipt(id, false);
			PrintableDocument printedReceipt = ArrayUtil.createPrintout(receipt,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					null,
					true,
					true,
					true,
					Amount.ZERO,
					Amount.ZERO,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					OptionFlag.NO,
					0);

			String typeName = "";
			// 1 gives the receipt label and type; 13 and 14 the WZ label with petrol or standard
			// type; 15 the RW label and type; others an empty label with the WZ type.
			switch (type) {
			case 1:
				typeName = Messages2.getBundle().getString("TMainAppFrame.Paragonu");
				break;
			case 13:
			case 14:
				typeName = Messages2.getBundle().getString("TMainAppFrame.WZ");
				break;
			case 15:
				typeName = Messages2.getBundle().getString("TMainAppFrame.RW");
				break;
			}

			ProgressMonitor cashier = createProgress(
					Messages2.getBundle().getString("TMainAppFrame.Ponowny_wydruk_dokumentu") + typeName,
					0,
					true,
					true,
					true,
					true);

			ReceiptPrintType receiptType = null;
			if (receipt.getPetrolInfo().length() == 0) {
				receiptType = ReceiptPrintType.WZ_STANDARD;
			} else {
				receiptType = ReceiptPrintType.WZ_PETROL;
			}

			if (type == 15) {
				receiptType = ReceiptPrintType.RW;
			} else if (type == 1) {
				receiptType = ReceiptPrintType.RECEIPT;
			}

			printedReceipt.print(cashier, receiptType, true, true);
			showInfo("", Messages2.getBundle().getString("TMainAppFrame.Dokument") + typeName + Messages2.getBundle().getString("TMainAppFrame.Zostal_ponownie_wydrukowany"));
		} catch (Exception exception) {

			exception.printStackTrace();
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	public void reprintInvoiceForReceipt(DocumentId id,
			ButtonFactory buttonFactory, boolean sendEmailWithInvoicePDF, boolean hasUser) {
		try {
			Invoice tempInvoice = buildInvoiceForReceipt(id);

			// Always printed as a duplicate; the title shows the number or a space.
			tempInvoice.setDuplicate(true);
			boolean saveToFile = pl.com.galnolix.pcpos7.application.main.MainApplication.getConfig().isSaveToFile();
			boolean envoiceBook = pl.com.galnolix.pcpos7.application.main.MainApplication.getConfig().isInvoiceBook();
			boolean printInvoice = pl.com.galnolix.pcpos7.application.main.MainApplication.getConfig().isPrintInvoice();
			String tytul = Messages2.getBundle().getString("TMainAppFrame.Ponowny_wydruk_faktury_do_paragonu") + (" [" + (tempInvoice.getNumber() != null?tempInvoice.getNumber() : " ")+"]");

			InvoicePanel mp = new InvoicePanel(this, tempInvoice, "", saveToFile, envoiceBook, tytul, true, printInvoice, InvoiceOptions.getInstance().getDefaults());
			mp.setHasUser(hasUser);
			showPanel(mp, true);
		} catch (Exception exception) {

			exception.printStackTrace();
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);
		}
	}

	private Invoice buildInvoiceForReceipt(DocumentId id) throws ItemException, DataAccessException, ConfigException, RecordException, MissingFieldException {
		DataRecord receipt = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getInvoiceRecord(id);
		// The payment date defaults to the issue date and takes PaymentToDate when it is present
		// and not null.
		ChangeSet paymentToDate = ChangeSetFactory.fromDate(receipt.getDate("Date"));

		if (receipt.has("PaymentToDate")
				&& receipt.getDate("PaymentToDate") != null) {
			paymentToDate = ChangeSetFactory.fromDate(receipt
					.getDate("PaymentToDate"));
		}

		Customer customer = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getCustomers().getCustomer(receipt.getId("customerId"));

		CashierClearing cashier = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getOperators()
				.getOperator(receipt.getId("operatorId"));

		String invoiceNo = receipt.getString("DocNumber");

		// An empty document number falls back to the database's current number.
		if (invoiceNo.length() == 0) {
			invoiceNo = "" + pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getCurrentNumber();
		}
		ChangeSet issueDate = ChangeSetFactory.fromDate(receipt.getDate("Date"));
		PaymentSource paymentSource = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getPaymentSource();

		String posNumber = receipt.getString("PosNumber");

		CompositeReceipt tempReceipt =
				new CompositeReceipt(receipt,
						false,
						pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingScale(), pl.com.galnolix.pcpos7.application.main.AppSettings.getRoundingMode());
		// Each base receipt is converted and added to the composite.
		if (receipt.has("BaseReceipt")) {
			RecordArray baseReceipts = receipt.getArray("BaseReceipt");
			for (int i = 0; i < baseReceipts.size(); i++) {
				DataRecord baseReceipt = (DataRecord) baseReceipts.get(i);

				OrderDocument tempDocument = ArrayUtil.toOrderDocument(baseReceipt);
				tempReceipt.addBaseDocument(tempDocument);
			}
		}
		// A settings read failure is logged and the invoice gets no comments.
		DataRecord reason = null;
		try {
			reason = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.INVOICE_FOR_CUSTUMER);
		} catch (ConfigException configException) {
			pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.SEVERE,
					"TMainAppFrame --> funInvoiceToReceipt() błąd odczytu komentarza do dokumentu");
		}
		String comments[] = reason != null ? this.readCommentTexts(reason) : new String[0];
		boolean isCommentObligatory = false;
		try {
			if (reason != null && reason.has("CommentObligatory")) {
				isCommentObligatory = reason.getBoolean("CommentObligatory");
			}
		}
		catch (MissingFieldException ex) {
			// a missing flag means the comment is optional
		}
		Invoice tempInvoice = ArrayUtil.createInvoice(
				tempReceipt, customer, posNumber, cashier, invoiceNo,
				issueDate, paymentSource, paymentToDate, comments, isCommentObligatory);
		return tempInvoice;
	}

	public void openInvoiceList() {
		try {
			InvoiceListSource invoicesListSource = new InvoiceListSource(pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase());
			InvoiceListHandler invoicesListHandler = new InvoiceListHandler(this, invoicesListSource);

			// Same operation pattern under key "8".
			ArrayList suitableOperations = OperationPermissions.getOperations("8", false, null);
			CashierUser allowOperator = OperationPermissions.selectOperator(this, suitableOperations, 8, false);
			TableDisplayOptions displayOptions = new TableDisplayOptions(
					suitableOperations);
			showPanel(AppConfig.getWindowFactory().createListFrame(this,
					invoicesListHandler, false, null,
					null, null, allowOperator, null, null, null, true,
					displayOptions), true);
			OperationPermissions.saveSelection(allowOperator, suitableOperations, "8");
		} catch (Exception exception) {
			showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
					exception.getMessage(), exception);

		}
	}

    void clearDatabase() {
        // A confirmed dialog with a date is needed before anything else.
        CleanDatabaseDialog dlg = new CleanDatabaseDialog(this, getBodyFont());
        showDialog(dlg, true);
        if (!dlg.isConfirmed()) {
            return;
        }
        CleanDatabaseSettings settings = dlg.getSettings();
        if (settings.getDate() == null) {
            return;
        }

        String msg;
        msg = "" + Messages.getBundle().getString("TMainAppFrame.Ta_operacja_usunie_wszystkie_dane_z_bazy");
        // The warning names the back-office, fuel station, MiniMarket (not in PcPos7GastronomNet)
        // or standard variant.
        if (MainApplication.isBackOffice()) {
            msg += " POSAdmin ";
        } else {
            if (MainApplication.isFuelStation()) {
                msg += " PC-Petrol ";
            } else if (MainApplication.isMiniMarket() && MainApplication.getVariant() != AppVariant.PcPos7GastronomNet) {
                msg += " Mini-Market ";
            } else {
                msg += " PC-POS ";
            }
        }
        msg += Messages.getBundle().getString("TMainAppFrame.Ta_operacja_usunie_wszystkie_dane_z_bazy_dokumenty_do_dnia");
        msg += ": " + settings.getDate().format("dd.MM.yyyy");
        msg += "\r\n\r\n";
        msg += Messages.getBundle().getString("TMainAppFrame.Ta_operacja_usunie_wszystkie_dane_z_bazy_pc_posa_Czy_potwierdzasz2");

        // A second confirmation with the date; anything but YES cancels.
        if (showConfirmDialog("", msg) != DialogResult.YES) {
            return;
        }
        CashierUser dialog = openProgressDialog(Messages.getBundle().getString("TMainAppFrame.Czyszczenie_bazy"), 0, true, true, true, true);
        
        CleanDatabaseTask task = new CleanDatabaseTask(this, dialog, settings);

        // The cleaning runs on a named daemon thread while this method waits on the monitor.
        Thread cleaningThread = new Thread(task);
        cleaningThread.setDaemon(true);
        cleaningThread.setName("CleanDatabaseThread");
        cleaningThread.start();

        try {
            dialog.await();
        } catch (ProgressException ex) {
            getLogger().log(Level.SEVERE, "Blad podczas czyszczenia bazy: " + ex.getMessage(), ex);
        }

        // Backups before and after, and the cleaning itself, are logged separately.
        boolean success = task.isBackupBeforeDone();
        if (success) {
            String info = "";
            if (settings.isCompressBackupBefore()) {
                info = " (z  kompresj\u0105 ZIP) ";
            }
            getLogger().log(Level.INFO, "Wykonano backup bazy danych " + info + " przed czyszczeniem z dnia: " + settings.getDate().format("yyyy.MM.dd"));
        }

        if (task.isCleaned()) {
            showInfo("", Messages.getBundle().getString("TMainAppFrame.Czyszczenie_bazy_zakonczone_pomyslnie"));
            getLogger().log(Level.INFO, "Wykonano czyszczenie bazy do dnia: " + settings.getDate().format("yyyy.MM.dd"));
        }
        success = task.isBackupAfterDone();
        if (success) {
            String info = "";
            if (settings.isCompressBackupAfter()) {
                info = " (z  kompresj\u0105 ZIP) ";
            }
            getLogger().log(Level.INFO, "Wykonano backup bazy danych " + info + " po czyszczeniu z dnia: " + settings.getDate().format("yyyy.MM.dd"));
        }
    }

    void showCashierChangesPreview(CashierClearing clearing, CashierUser user) {
        CashierChangesView page = null;
        try {
            boolean isLive = true;
            CashierContext context;
            // Archive mode uses the archive cashier context and isLive false.
            if (getMainView().isArchiveMode()) {
                context = MainApplication.getArchiveCashierContext();
                isLive = false;
            } else {
                context = MainApplication.getCashierContext();
            }
            page = new CashierChangesView(this, config, context, isLive, clearing, user, MainApplication.getDocumentPrinter());
        } catch (Exception ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Blad_utworzenia_widoku_podgladu_stanu_zmian_kasjerow"), ex);
        }
        // The page is shown only when it was built.
        if (page != null) {
            showPage(page, false);
        }
    }

    void printCollectedCardReceipts() {
        ProgressMonitor dialog = openProgressDialog(Messages.getBundle().getString("TMainAppFrame.Drukowanie"), 100, true, false, true, true);

        // The print task runs on its own named thread while this method waits.
        Thread t = new Thread(new PrintCardReceiptsTask(this, dialog), "TMainAppFrame.funPrintCollectedCardReceipts");
        t.start();

        try {
            dialog.await();
        } catch (ProgressException e) {
            e.printStackTrace();
        }

        // An error left by the task is shown after the wait.
        if (cardPaymentError != null) {
            showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_wydruku_pokwitowan"), cardPaymentError.getMessage(), cardPaymentError);
        }
    }

    void runServiceDataExchange() {
        // Only NO cancels.
        if (showConfirmDialog("", Messages.getBundle().getString("TMainAppFrame.Operacja_ta_moze_potencjalnie_powodowac_zmiany_w_bazie_PC_Marketa")) == DialogResult.NO) {
            return;
        }
        ServiceDataExchange func = new ServiceDataExchange(this);
        try {
            // The dialog appears only when prepare returns true.
            if (func.prepare()) {
                showDialog(new ServiceDataExchangeDialog(func.getData(), this, getBodyFont()), true);
            }
        } catch (Exception ex) {
            showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Serwisowa_wymiana_danych"), ex);
        }
    }

    void repairStockLevels() {
        // Only NO cancels.
        if (showConfirmDialog("", Messages.getBundle().getString("TMainAppFrame.Czy_chcesz_przeprowadzic_naprawe_stanow_towarow_w_bazie")) == DialogResult.NO) {
            return;
        }

        DownloadProgressDialog optionsDlg = new DownloadProgressDialog(this, this);
        optionsDlg.setTitle(Messages.getBundle().getString("TMainAppFrame.Naprawa_stanow_towarowych"));
        CashierUser pleaseWait = new CashierUser(optionsDlg, 100, true, 0);
        try {
            ((StockLevelRepairer) MainApplication.getDatabaseController()).repairStockLevels(pleaseWait);
            showInfo(Messages.getBundle().getString("TMainAppFrame.Stany_towarowe_zostaly_naprawione"), Messages.getBundle().getString("TMainAppFrame.Stany_towarowe_zostaly_naprawione"));
        } catch (RepairException e) {
            e.printStackTrace();
            showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_naprawy_stanow_towarowych"), e.getLocalizedMessage());
        }

    }

    void showProfileList() {
        try {
            if (false) {
                throw (ProfileException) null;
            }
            // Shows the profiles of the profile manager.
            ProfileTools.showProfiles(this, MainApplication.getProfileManager());
        } catch (ProfileException ex) {
            ex.printStackTrace();
            showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_wyswietlania_listy_profili"), ex.getLocalizedMessage());
        }
    }

    void loadPrepaidList() {
        PrepaidService prepaidService;

        prepaidService = MainApplication.getPrepaidService();
        try {
            DownloadProgressDialog dlg = new DownloadProgressDialog(this, this);
            dlg.setTitle(Messages.getBundle().getString("TMainAppFrame.Ladowanie_listy_prepaid"));
            // Monitor with 10 steps; the task runs on its own thread while this method waits.
            ProgressMonitor pleaseWait = new CashierUser(dlg, 10, true, 0);
            Thread tt = new Thread(new LoadPrepaidListTask(this, prepaidService, pleaseWait, this));
            tt.start();
            pleaseWait.await();
        } catch (Exception ex) {
            showError("", ex.getMessage(), ex);
        }
    }

    void updateDispenserPrices(boolean writeToHead) {
        // Returns when there is no dispenser panel.
        PanelSource panel = getDialogHelper();
        if (panel == null) {
            return;
        }
        try {
            ProductRepository iis = MainApplication.getDatabaseController().getProductRepository();
            DispenserPrice[] prices = panel.getPrices();

            // Each price gets the current price of the first product with its code; a missing
            // product or lookup error is logged and that price keeps its old value.
            for (DispenserPrice price : prices) {
                try {
                    Product[] products = iis.findByCode(price.getProductCode());
                    if (products.length == 0) {
                        throw new Exception(Messages.getBundle().getString("TMainAppFrame.Nie_ma_towaru_o_kodzie") + price.getProductCode());
                    }
                    price.setPrice(iis.getPrice(products[0]).getValue());
                } catch (Exception ex) {
                    MainApplication.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Aktualizacja_cen_na_dystrybutorach") + ex.getMessage());
                }
            }
            boolean ok = true;
            // Writing to the heads needs the prices confirmed first; without writeToHead no
            // question is asked.
            if (writeToHead) {
                ok = Session.getUi().confirmPrices(this, prices);
            }
            if (ok) {
                // Programming also needs the dispenser price right.
                if (hasPermission(Permission.PROGRAM_DISPENSER_PRICES, Messages.getBundle().getString("TMainAppFrame.Programowanie_cen_na_dystrybutorach"))) {
                    panel.programPrices(prices, writeToHead);
                }
            }
        } catch (Exception ex) {
            MainApplication.getLogger().log(Level.SEVERE, Messages.getBundle().getString("TMainAppFrame.Blad_podczas_aktualizacji_cen_na_dystrybutorach"), ex);
            // Errors are shown only when writing to the heads.
            if (writeToHead) {
                showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_aktualizacji_cen_na_dystrybutorach"), ex.getMessage(), ex);
            }
        }
    }

    public void syncStationState(boolean downloadFromDispensers, ProgressMonitor progress, ProgressMonitor barrier) throws StationStateException {
        PetrolServer sitePc = MainApplication.getPetrolServer();
        AppLogger logger = MainApplication.getLogger();
        StationStateDao docDao = MainApplication.getDatabaseController().getStationStateDao();

        final StationStateReader stationClient = StationStateFactory.create(sitePc, docDao, logger);

        // Needs an active server connection.
        if (sitePc.getState() != ConnectionState.ACTIVE) {
            showInfo(
                    Messages.getBundle().getString("TMainAppFrame.Brak_serwera_automatyki"),
                    Messages.getBundle().getString("TMainAppFrame.Brak_skonfigurowanego_polaczenia_z_Petrol_Serverem"));
            return;
        }

        // With downloadFromDispensers: progress, user confirmation, the right and a second
        // question when documents exist; otherwise the given monitors are used with no dialogs.
        if (downloadFromDispensers) {
            stationClient.readState(showProgress(Messages.getBundle().getString("TMainAppFrame.Odczyt_stanu_stacji"), 100, true, false, true, true));
            if (Session.getUi().confirmStationState(this, stationClient)) {
                if (hasPermission(Permission.SAVE_STATION_STATE, Messages.getBundle().getString("TMainAppFrame.Zapis_stanu_stacji"))) {
                    DialogResult ret = DialogResult.YES;
                    if (docDao.hasDocuments()) {
                        ret = showConfirmDialog(Messages.getBundle().getString("TMainAppFrame.Dokument_Stan_Stacji"), Messages.getBundle().getString("TMainAppFrame.Istnieje_juz_co_najmniej_jeden_dokument_Stan_Stacji_zapisany_w_"));
                    }
                    if (ret == DialogResult.YES) {
                        stationClient.saveState(showProgress(Messages.getBundle().getString("TMainAppFrame.Zapis_dokumentu_Stan_Stacji"), 100, true, false, true, true));
                        showInfo("", Messages.getBundle().getString("TMainAppFrame.Zapisano_dokument_Stan_Stacji"));
                    }
                }
            }
        } else {
            stationClient.readState(progress);
            stationClient.saveState(barrier);
        }
    }

    public void registerBesListener() {
        // Registers only when the object exists.
        if (MainApplication.getBest() != null) {
            Best best = MainApplication.getBest();
            Session.getUi().register(best, this);
        }
    }

    public void unregisterBesListener() {
        if (MainApplication.getBest() != null) {
            Best best = MainApplication.getBest();
            Session.getUi().unregister(best, this);
        }
    }

    final void openMainView() {
        // The main view receives the active flag and the document service.
        showDialog(MainViewFactory.create(this, active, MainApplication.getDatabaseController().getDocumentService()), true);
    }

    void openDialog(ContentPanel panel, String caption) {
        // Uses the session's panel style and the layout panel size.
        openDialog(panel, caption, Session.getSettings().getPanelStyle(), Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
    }

    public void showDocumentList(DocumentFilter document) {
        // Every refusal, including a missing right, shows the missing-module message.
        if (!MainApplication.isMiniMarket() || !MainApplication.isExtraModulePurchased()
                || !Session.getPermissions().hasPermission(Permission.DOCUMENT_LIST, Messages.getBundle().getString("TMainAppFrame.Lista_dokumentow"))) {
            showError(Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"), Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"));
            return;
        }
        DocumentListSource cs = new DocumentListSource(MainApplication.getDatabaseController().getProductRepository(), MainApplication.getDatabaseController().getCustomerRepository(), MainApplication.getLogger());
        showDialog(new DocumentListView(
                document,
                cs,
                MainApplication.getDocumentTypes(),
                null,
                this,
                Session.getSettings().getListSettings()),
                true);
    }

    public void showPremiumView() {
        try {
            // Any failure is only printed.
            DocumentRepository drepo = PremiumRepositories.create(MainApplication.getPremiumConnection(), MainApplication.getLogger(), IdFactory.getInstance());
            PremiumView view = new PremiumView(this, this.getBodyFont(), drepo);
            this.showDialog(view, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void forceReloadInventories() {
        // Needs the right, then a confirmation; only YES acts.
        if (!hasPermission(Permission.FORCE_RELOAD_INVENTORIES, Messages.getBundle().getString("TVEReceiptForceReloadInventories.Nazwa"))) {
            return;
        }

        DialogResult ret = showConfirmDialog(Messages.getBundle().getString("TVEReceiptForceReloadInventories.Nazwa"), Messages.getBundle().getString("TVEReceiptForceReloadInventories.Pytanie"));
        if (ret == DialogResult.NO) {
            return;
        } else if (ret == DialogResult.YES) {
            try {
                // Resets the engine if it exists, sets UpdateAllProduct, resets the sync state and
                // sets the web rule time from ChangeSetFactory.of(1L).
                if (MainApplication.getExchangeEngine() != null) {
                    MainApplication.getExchangeEngine().reset();
                }
                this.config.setBoolean("ExchangeEngine", "UpdateAllProduct", true);
                SyncActions.resetSyncState();
                MainApplication.getDatabaseController().getProperties().setValue("DataExchangeProperties", "czasModWebRule", ChangeSetFactory.of(1L).format("yyyy-MM-dd HH:mm:ss.SSS"), false);
                showInfo("", Messages.getBundle().getString("TVEReceiptForceReloadInventories.Sukces"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    void repairReturnInvoices() {
        if (showConfirmDialog("", Messages.getBundle().getString("TMainAppFrame.Czy_chcesz_przeprowadzic_naprawe_dokumentow_faktur_do_zwrotow")) == DialogResult.NO) {
            return;
        }

        // The repair runs on a thread; the count is shown after the wait.
        CashierUser pleaseWait = openProgressDialog(Messages.getBundle().getString("TMainAppFrame.Naprawa_dokumentow"), 0, true, true, true, true);
        ReturnInvoiceRepairTask task = new ReturnInvoiceRepairTask(pleaseWait);
        new Thread(task).start();

        try {
            pleaseWait.await();
            String msg = String.format(Messages.getBundle().getString("TMainAppFrame.Znaleziono_i_zmieniono"), task.getChangedCount());
            showMessage(Messages.getBundle().getString("TMainAppFrame.Naprawa_dokumentow"), msg);
        } catch (ProgressException ex) {
            showError(Messages.getBundle().getString("TMainAppFrame.Naprawa_dokumentow"), Messages.getBundle().getString("TMainAppFrame.Operacja_nie_zostala_wykonana"), ex);
        }
    }

    public void showColumnConfiguration() {
        try {
            if (false) {
                throw (ConfigurationException) null;
            }
            // The document type filter gets the listed type numbers.
            DocumentTypeFilter set = new DocumentTypeFilter(MainApplication.getDatabaseController(), new int[]{1, 31, 9, 14, 8, 12, 15}, null, null);
            ArrayList values = ProfileTools.getColumnNames();
            ColumnCollector collector = ColumnConfigurator.create(this, values, values, "Konfiguracja kolumn");
            ColumnResources resources = new ColumnResources(values);
            ColumnTableModel pt = new ColumnTableModel(this, set, this);
            ContractorList contractors = MainApplication.getDatabaseController().getDocumentService().getContractors();
            CountryList countries = MainApplication.getCountries();
            PaymentMethodList paymentMethods = new PaymentMethodList(this);
            CardList cards = Session.getUi().getCards();
            BankList bank = Session.getUi().getBanks();
            ColumnConfigDialog dlg = new ColumnConfigDialog(this, pt, true, false, null, null, null, collector, null, resources, countries, contractors, paymentMethods, cards, bank, false);
            this.showDialog(dlg, true);
        } catch (ConfigurationException e) {
            showError(Messages.getBundle().getString("TMiniMarketFunctions.Blad"), e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showChangeReport() {
    	DocumentService sf = MainApplication.getDatabaseController().getDocumentService(); 
        ChangeReport tc = new ChangeReport(sf, this);
        ChangeSet option = ChangeSetFactory.now();
        // Both ends start at the current time, and only the start of the range is moved back by
        // one day.
        ChangeSet filters = ChangeSetFactory.now();
        filters.addDays(-1);
        tc.setFrom(filters);
        tc.setTo(option);
        tc.load();
        Session.getUi().showReport(this, tc);
    }

    /**
     * The row height, fonts, fullscreen, grid gap and refresh flags below come from the session;
     * the menu is never enabled.
     */
    @Override
    protected int getRowHeight() {
        return Session.getRowHeight();
    }

    @Override
    protected Font getHeaderFont() {
        return Session.getHeaderFont();
    }

    @Override
    protected Font getBodyFont() {
        return Session.getBodyFont();
    }

    @Override
    protected Font getFooterFont() {
        return Session.getFooterFont();
    }

    @Override
    protected DeviceConfig getPrinter() {
        return deviceConfig;
    }

    @Override
    protected boolean isFullscreenEnabled() {
        return Session.isFullscreenEnabled();
    }

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    @Override
    protected int getGridGap() {
        return Session.getGridGap();
    }

    @Override
    protected boolean isAutoRefresh() {
        return Session.isAutoRefresh();
    }

    @Override
    protected ImageIcon getLogoIcon() {
        String res = "";
        // The logo depends on the variant; unlisted variants get pos_7_4.png.
        switch (MainApplication.getVariant()) {
            case PcPos7Gastronom:
            case PcPos7GastronomNet:
                res = "gastro_7_4.png";
                break;
            case PcPos7Petrol:
                res = "petrol_7_4.png";
                break;
            case MiniMarket:
                res = "mm_7_4.png";
                break;
            default:
                res = "pos_7_4.png";
        }
        return new ImageIcon(Session.class.getResource(resourcePath + res));
    }

    /**
     * Teoretycznie powinno się to zawsze załadować poprawnie, ale lepiej
     * zabezpieczyć się przed sytuacją, kiedy tak nie będzie.
     *
     * @return w razie niepowodzenia zwraca null
     */
    Image loadSplashImage() {
        Image splash = null;
        if (splash == null) {
            //wczytanie splashy
            String confBP = config.getString("LocalResources", "UserConfigPath", "");
            String extImgBP = "confsplash.";
            String splashPath;
            if (confBP.endsWith("\\") || confBP.endsWith("/")) {
                splashPath = confBP + "";
            } else {
                splashPath = confBP + "\\";
            }
            BufferedImage splashImage;
            File src = null;
            src = new File(splashPath + extImgBP + "jpg");
            if (src.exists()) {
                try {
                    splashImage = ImageIO.read(src);
                    splash = splashImage;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                //sprawdzenie alternatywnego rozszerzenia bmp
                src = new File(splashPath + extImgBP + "bmp");
                if (src.exists()) {
                    try {
                        splashImage = ImageIO.read(src);
                        splash = splashImage;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // The fallback is the variant wallpaper from the classpath; any failure is swallowed and
        // null returned.
        if (splash == null) {
            try {
                BufferedImage splashImage = ImageIO.read(Session.class.getResource(resourcePath + getWallpaperName()));
                splash = splashImage;
            } catch (Throwable irie) {
            }
        }
        return splash;
    }

    /**
     * @return nazwa pliku z grafiką dla splasha
     */
    private String getWallpaperName() {
        return resolveWallpaperName();
    }

    private String resolveWallpaperName() {
        String ret;
        // PosAdmin and the default share the standard wallpaper.
        switch (MainApplication.getVariant()) {
            case PcPos7:
                ret = "galnolix_pcpos_tapeta_1920x1080.png";
                break;
            case PcPos7Gastronom:
            case PcPos7GastronomNet:
                ret = "galnolix_pcgastronom_tapeta_1920x1080.png";
                break;
            case PcPos7Petrol:
                ret = "galnolix_pcpetrol_tapeta_1920x1080.png";
                break;
            case MiniMarket:
                ret = "galnolix_minimarket_tapeta_1920x1080.png";
                break;
            case PosAdmin:
                ret = "galnolix_pcpos_tapeta_1920x1080.png";
                break;
            default:
                ret = "galnolix_pcpos_tapeta_1920x1080.png";
        }
        return ret;
    }
    
    private String getGradientName() {
    	String ret;
    	// Each variant has its own gradient; the default is the standard one.
    	switch (MainApplication.getVariant()) {
	        case PcPos7:
	            ret = "galnolix_pcpos_gradient.png";
	            break;
	        case PcPos7Gastronom:
	        	ret = "galnolix_pcgastronom_gradient.png";
	        	break;
	        case PcPos7GastronomNet:
	        	ret = "galnolix_pcgastronomnet_gradient.png";
	        	break;
	        case PcPos7Petrol:
	        	ret = "galnolix_pcpetrol_gradient.png";
	        	break;
	        case MiniMarket:
	        	ret = "galnolix_minimarket_gradient.png";
	        	break;
	        case PosAdmin:
	        	ret = "galnolix_posadmin_gradient.png";
	        	break;
	        default:
	        	ret = "galnolix_pcpos_gradient.png";
    	}
    	return ret;
    }
    
    private Image loadGradientImage() {
    	Image gradient = null;
    	// Any failure is swallowed and null returned.
    	try {
    		BufferedImage gradientImage = ImageIO.read(Session.class.getResource(resourcePath + getGradientName()));
    		gradient = gradientImage;
    	} catch (Throwable irie) {
    		
    	}
    	return gradient;
    }

    private Image loadSplashImage2() {
        BufferedImage result = null;
        if (result == null) {
            // Same search as loadSplashImage, with splash.jpg and splash.bmp.
            String configPath = this.config.getString(
                    "LocalResources",
                    "UserConfigPath", "");
            String splashFileName = "splash.";
            String pathName = "";
            if (!configPath.endsWith("\\") && !configPath.endsWith("/")) {
                pathName = configPath + "\\";
            } else {
                pathName = configPath + "";
            }
            File f = null;
            f = new File(pathName + splashFileName + "jpg");
            if (f.exists()) {
                try {
                    result = ImageIO.read(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                f = new File(pathName + splashFileName + "bmp");
                if (f.exists()) {
                    try {
                        result = ImageIO.read(f);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (result == null) {
            try {
                result = ImageIO.read(AppConfig.class.getResource(this.resourcePath + resolveWallpaperName()));
            } catch (Throwable e) {
            }
        }
        return result;
    }

    @Override
    public MainView getMainView() {
        return getView();
    }

    public String getAppTitle() {
        return appTitle;
    }

    @Override
    public ExportContext getExportContext() {
        return getHandler();
    }

    @Override
    public void showFrame() {
        this.setVisible(true);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    boolean isNoReceiptOpen() {
        try {
            // A configuration error counts as no open receipt, so the operation goes on; an open
            // receipt shows a message and returns false.
            if (!MainApplication.getReceiptService().isReceiptOpen()) {
                return true;
            }
        } catch (ConfigException e) {
            return true;
        }

        showMessage("", Messages2.getBundle().getString("TMainAppFrame.Najpierw_zakoncz_paragon_aby_wykonac_te_operacje"));
        return false;
    }

    public boolean executeActionWithDialog(Action action, String messageToConfirm, String dialogTitle) {
        // Runs the action through the action manager with a confirm dialog.
        ReceiptConfirmAction dialog = new ReceiptConfirmAction(this, dialogTitle, action);
        return MainApplication.getActionManager().execute(action, messageToConfirm, dialog);
    }

    public boolean executeAction(Action action, String txt) {
        return executeActionWithDialog(action, "", txt);
    }

    public AvailabilityState getAction(Action action) {
        return MainApplication.getActionManager().getState(action);
    }

    PanelSource getDialogHelper() {
        return this.currentDialog;
    }

    @Override
    public boolean executeDispenserCommand(DispenserCommand command, String txt) {
        Action action = null;
        // Maps each command to its action; an unknown one throws.
        switch (command) {
            case FreeDispenser:
                action = DispenserActions.FREE_DISPENSER;
                break;
            case ForceUnlockDispenser:
                action = DispenserActions.FORCE_UNLOCK_DISPENSER;
                break;
            case ForceLockReadyDispenser:
                action = DispenserActions.FORCE_LOCK_READY_DISPENSER;
                break;
            case ForceLockWorkingDispenser:
                action = DispenserActions.FORCE_LOCK_WORKING_DISPENSER;
                break;
            case ChangeDayNightMode:
                action = DispenserActions.CHANGE_DAY_NIGHT_MODE;
                break;
            case PricesProgramming:
                action = DispenserActions.PRICES_PROGRAMMING;
                break;
            default:
                throw new IllegalArgumentException(Messages2.getBundle().getString("TMainAppFrame.Nieznana_wartosc_enuma") + command.toString());
        }
        return executeAction(action, txt);
    }

    @Override
    public CashbackAmount showAmountDialog(String txt1, String txt2, CashbackAmount maxCashback, int priceType, int operatorId, boolean includeCashback) {
        // Standard input mode with the given limits.
        AmountDialog dialog = AmountDialog.create(this, txt1, txt2, maxCashback, null, priceType, operatorId, includeCashback, false, false, true, InputMode.STANDARD, true, false);
        showDialog(dialog, true);
        return dialog.getResult();
    }

    @Override
    public void onPetrolTankEvent(PetrolTankEvent event) {
        // Other events are ignored.
        switch (event) {
            case st_PetrolTankStart:
                this.deviceConfig.play(DeviceState.st_PetrolTankStart);
                break;
            case st_PetrolTankEnd:
                this.deviceConfig.play(DeviceState.st_PetrolTankEnd);
                break;
        }
    }

    public PanelFactory newDialog(String caption) {
        return new ReceiptConfirmAction(this, caption);
    }

    @Override
    public void onSoftwareUpdateDownloaded(String message) {
        boolean exit = config.getBoolean("SoftwareUpdate",
                "CloseAppAfterDownload", false);
        // Stores the message, then on the event thread closes the program (if configured and no
        // modal dialog is open) or runs OpenAppTask; with a modal dialog open the close waits for
        // closeAppAfterUpdate.
        pendingMessage = message;
        if (exit) {
            if (this.modalDialog == null) {
                EventQueue.invokeLater(new CloseAppTask(this));
            }
        } else {
            EventQueue.invokeLater(new OpenAppTask(this));
        }
    }

    @Override
    public StateHandler getMainMenuState() {
        return this.mainMenuState;
    }

    public void showDocumentList(ButtonFactory pfacturyfactory, int optionsid) {
        DocumentFilter filter = null;
        Action action = MenuActions.SALES_DOCUMENTS;
        // An unknown id keeps the SALES_DOCUMENTS action and a null filter.
        switch (optionsid) {
            case 1:
                filter = new DocumentFilter(DocumentKind.SALES);
                action = MenuActions.SALES_DOCUMENTS;
                break;
            case 8:
                filter = new DocumentFilter(DocumentKind.FISCAL_REPORTS);
                action = MenuActions.FISCAL_REPORTS;
                break;
            case 9:
                filter = new DocumentFilter(DocumentKind.RECEIPTS);
                action = MenuActions.RECEIPTS;
                break;
            case 12:
                filter = new DocumentFilter(DocumentKind.RECEIPT_STATEMENTS);
                action = MenuActions.RECEIPT_STATEMENTS;
                break;
            case 13:
                filter = new DocumentFilter(DocumentKind.DELIVERY_NOTES);
                action = MenuActions.DELIVERY_NOTES;
                break;
            case 14:
                filter = new DocumentFilter(DocumentKind.INSPECTION_BOOK);
                action = MenuActions.INSPECTION_BOOK;
                break;
            case 15:
                filter = new DocumentFilter(DocumentKind.STOCK_SUPPLIES);
                action = MenuActions.STOCK_SUPPLIES;
                break;
        }

        // The action check goes through the main frame from AppConfig.
        if (!AppConfig.getMainFrame().executeAction(action, "Lista dokumentów")) {
            return;
        }

        try {
            DocumentRequest request = new DocumentRequest(MainApplication.getDatabase(), new int[]{optionsid}, null, null);
            ArrayList acreferencekey = DocumentSupport.getReferenceKeys("" + optionsid, false, null);
            DocumentSet docset = DocumentSupport.createDocumentSet(pfacturyfactory, acreferencekey, optionsid, false);
            DocumentList cdocumentlistmodel = new DocumentList(acreferencekey);
            DocumentListLoader irequestprocessor = new DocumentListLoader(this, request, pfacturyfactory, optionsid, pfacturyfactory);
            PageRef ticket = MainApplication.getDatabase().getDocumentStore().getCurrentPage();
            PrintSettings ticketToPrint = MainApplication.getPrintSettings();
            DocumentContext context = new DocumentContext(pfacturyfactory);
            FiscalSettings fiscalSettings = AppConfig.getInstance().getFiscalSettings();
            ProcessSettings processSettings = AppConfig.getInstance().getProcessSettings();
            boolean groupItemsByAlcoholContent = false;
            // Ids 8, 9, 12 and 14 group items by alcohol content.
            switch (optionsid) {
                case 8:
                case 9:
                case 12:
                case 14:
                    groupItemsByAlcoholContent = true;
                    break;
            }
            DocumentListPanel pdocumentlistpanel = new DocumentListPanel(this, irequestprocessor, groupItemsByAlcoholContent, false, null, null, null,
                    docset, filter, (cdocumentlistmodel), ticketToPrint, ticket, context, fiscalSettings, processSettings, false);
            pfacturyfactory.showDialog(pdocumentlistpanel, true);
            // The document set is stored after the dialog closes.
            DocumentSupport.storeDocumentSet(docset, acreferencekey, optionsid + "");
        } catch (MissingFieldException e) {
            pfacturyfactory.showError(Messages2.getBundle().getString("TMiniMarketFunctions.Blad"), e.getMessage(), e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean usesPcm72Exchange() {
        boolean result = false;
        try {
            String dataFormat = MainApplication.getSettingsStore().getValue("ExchangeEngine", "DataFormat");
            // Exact, case-sensitive match on "Pcm72"; a read error gives false.
            if (dataFormat.equals("Pcm72")) {
                result = true;
            }
        } catch (SettingsException e) {
            MainApplication.getLogger().log(Level.INFO, "", e);
        }
        return result;
    }

    public boolean usesPcm72ImportConfig() {
        try {
            // Uses the main frame from AppConfig; a read error gives false.
            return AppConfig.getMainFrame().usesPcm72Exchange()
                    && MainApplication.getSettingsStore().getValue("ExchangeEngine", "PCM72_ImportConfigParam").equals("Y");
        } catch (SettingsException e) {
            return false;
        }
    }

    static DocumentId loadDocumentId() {
        DocumentId result = null;

        try {
            // Any failure is printed and null returned.
            result = MainApplication.getDocumentService().getActiveSource().getDocumentId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    final boolean hasReceiptMode() {
        ReceiptPromptMode mode = AppConfig.getSettings().getReceiptMode();
        // True for YES_WITH_RECEIPT, YES_ON_RECEIPT_TAB and NO.
        return mode == ReceiptPromptMode.YES_WITH_RECEIPT || mode == ReceiptPromptMode.YES_ON_RECEIPT_TAB || mode == ReceiptPromptMode.NO;
    }

    public boolean isAdjacentIndex(int newIndex) {
        // For 0: the first tab is selected and lastIndex is the last tab. For 1: lastIndex follows
        // the selected tab. Example: 4 tabs, selected 0, lastIndex 3 gives true for 0; other
        // values give false.
        switch (newIndex) {
            case 0:
                if (this.getSelectedTabIndex() == 0 && this.getTabCount() - 1 == lastIndex) {
                    return true;
                }
                break;
            case 1:
                if (this.getSelectedTabIndex() + 1 == lastIndex) {
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean hasAvailableProducts(CashierClearing transferedCashierClearing) throws Exception {
        ReceiptStore receiptStorage = MainApplication.getDatabase().getReceiptStore();
        // Counts the clearing's receipts whose document exists; true when at least one does.
        int receipts[] = receiptStorage.getReceiptIds(transferedCashierClearing.getClearingId(), true);
        int total = 0;
        for (int receiptId : receipts) {
            Receipt receipt = receiptStorage.getReceipt(receiptId, false);
            DocumentId documentId = MainApplication.getDatabase().getReceiptStore().findDocumentId(receipt.getDocumentNumber());
            if (documentId != null && MainApplication.getDatabase().getDocumentStore().findDocument(documentId, false) != null) {
                total++;
            }
        }

        return total > 0;
    }

    private void closeActiveDialog() {
        // Closes and clears the worker, so startBackgroundTask can start a new one.
        if (activeDialog != null) {
            activeDialog.close();
            activeDialog = null;
        }
    }

    @Override
    public void registerReceiptQueueListener() {
        MainApplication.getDatabase().getReceiptStore().addListener(new ReceiptQueueListener(this));
    }

    final void checkSoundDevice() {
        DeviceConfig deviceService = null;
        // Plays the error sound when sound is enabled and a default device exists; the warning is
        // logged when sound is disabled.
        if (MainApplication.getDeviceSettings().isSoundEnabled()) {
            deviceService = DeviceFactory.getDefault();
        }
        if (deviceService != null) {
            deviceService.play(DeviceState.st_Error);
        } else if (!MainApplication.getDeviceSettings().isSoundEnabled()) {
            MainApplication.getLogger().log(Level.WARNING, Messages2.getBundle().getString("TMainAppFrame.Odtworzenie_dzwieku_nie_powiodlo_sie_poniewaz_urzadzenie_odtwarzajace_nie_zostalo_zainicjowane"));
        }
    }

    public void processLastTransactions() {
        try {
            // Opens a panel for each service that has a last transaction; panel errors are printed
            // and other failures ignored.
            for (ICardPaymentServiceInfo serviceInfo : MainApplication.getCardPayments().getRegisteredServices()) {
                if (serviceInfo.isLastTransactionAvailable()) {
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_LastTransaction,
                            true, Amount.ZERO, Amount.ZERO,
                            MainApplication.getReceiptService().getReceiptNumber(), 0, 0, "", null, serviceInfo.getName(), null,
                            MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());
                    try {
                        showPanel(AppConfig.getInstance().createCardPaymentPanel(this, editor), true);
                    } catch (ECardPaymentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void processDailyReports() {
        try {
            // Same for the daily report of each service.
            for (ICardPaymentServiceInfo serviceInfo : MainApplication.getCardPayments().getRegisteredServices()) {
                if (serviceInfo.isDailyReportAvailable()) {
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_DayReport,
                            true, Amount.ZERO, Amount.ZERO,
                            MainApplication.getReceiptService().getReceiptNumber(), 0, 0, "", null, serviceInfo.getName(), null,
                            MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());
                    try {
                        showPanel(AppConfig.getInstance().createCardPaymentPanel(this, editor), true);
                    } catch (ECardPaymentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public InvoicePrintType chooseOperatorMode() {
        // NORMAL when there is no printer or the choice is disabled; otherwise the dialog decides.
        if (!MainApplication.isPrinterAvailable()) {
            return InvoicePrintType.NORMAL;
        }

        if (!MainApplication.getDeviceSettings().isPrintTypeChoiceEnabled()) {
            return InvoicePrintType.NORMAL;
        }

        PrintTypeDialog dialog = new PrintTypeDialog(this);
        showDialog(dialog, true);
        return dialog.getPrintType();
    }

    public boolean canCloseOperator() {
        // True when tabs are off or all closed; activeView must exist already.
        if (!AppConfig.getSettings().isReceiptTabsEnabled()) {
            return true;
        }

        if (activeView.areTabsClosed()) {
            return true;
        }

        // Otwarte sprzedaże - zamykanie operatora niemożliwe
        showMessage("", Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_zakonczyc_pracy_operatora_poniewaz_istnieja_otwarte_rachunki_na_zakladkach"));
        return false;
    }

    final void showStartDialog() {
        try {
            // Any failure is only printed.
            showDialog(StartDialogs.create(this,
                    PosCacheFactory.getInstance(), AppConfig.getMainFrame().usesPcm72Exchange()), true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void showPcLoyaltyPromoReport() {
        // Checks the action, then shows the report with true; the sibling method passes false.
        if (!AppConfig.getMainFrame().executeAction(MenuActions.PC_LOYALTY_PROMO_REPORT, "Raport użyć promocji PC-Loyalty")) {
            return;
        }
        PromoReports.show(this, true);
    }

    public void showMPlatformPromoReport() {
        if (!AppConfig.getMainFrame().executeAction(MenuActions.MPLATFORM_PROMO_REPORT, "Raport użyć promocji M/platform")) {
            return;
        }
        PromoReports.show(this, false);
    }

    public void showDocumentsFor2013() {
        try {
            YearReportSource source = new YearReportSource(MainApplication.getDatabase());
            // 2013 is used as the reference key text and as the set id.
            ArrayList referenceKeys = DocumentSupport.getReferenceKeys(String.valueOf(2013), false, null);
            DocumentSet documents = DocumentSupport.createDocumentSet(this, referenceKeys, 2013, false);
            showDialog(new DocumentListPanel(this,
                    new YearReportListener(this, source, this), false, false, null,
                    null, null, documents, new DocumentFilter(DocumentKind.DELIVERY_NOTES),
                    new DocumentList(referenceKeys), MainApplication.getPrintSettings(), MainApplication.getDatabase()
                    .getDocumentStore().getCurrentPage(), new DocumentContext(this),
                    AppConfig.getInstance().getFiscalSettings(),
                    AppConfig.getInstance().getProcessSettings(), false), true);
        } catch (MissingFieldException e) {
            showError(Messages2.getBundle().getString("TMiniMarketFunctions.Blad"), e.getMessage(), e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The settings of the automatic shelf labels, read from and saved to the settings table. */
    final void openAutoLabelSettings() {
        showDialog(new AutoLabelPrintPanel(this, new PrintParams(MainApplication.getSettingsStore())), true);
    }

    /** Whether the list of receipts to print (the pack documents) was made already. */
    private boolean packDocsMade = false;

    /**
     * The list of the sale documents (DocumentListFactory) offering the types given (none: all of
     * its types), as the keys of the sale screen and the Kontrola lists open it.
     */
    public void openReceiptList(String title, String... types) {
        ListWindow window = DocumentListFactory.createReceiptListWindow(this, new DocumentListServices(),
                MainApplication.getParams(), MainApplication.getLogger());
        window.setTitle(title);
        window.limitTypes(types);
        showWindow(window, true);
    }

    /** The receipts to print several at once (the pack documents); the list is made once and read again later. */
    public void openPackDocuments() {
        // !packDocsMade is true only on the first call; afterwards the flag makes later calls pass
        // false.
        ListWindow window = DocumentListFactory.createPackDocsWindow(!packDocsMade, this, new DocumentListServices(),
                MainApplication.getParams(), MainApplication.getLogger());
        packDocsMade = true;
        window.setTitle("Lista paragonów");
        showWindow(window, true);
    }

    /**
     * The last document printed at this station (a receipt or another document of the sale), in
     * the receipt history.
     */
    public void showLastDocument() {
        DocumentId last = HistoryDocument.findLast(MainApplication.getDatabase().getSession(),
                MainApplication.getPosNumber());
        // With no document yet, an information message is shown.
        if (last == null) {
            showInfo("Ostatni wydrukowany dokument", "Na tym stanowisku nie wydrukowano jeszcze dokumentu.");
            return;
        }
        HistoryDocument document = HistoryDocument.load(last, MainApplication.getDatabase().getSession());
        showDialog(new ReceiptHistoryPanel(this, document, true, pl.com.galnolix.pcpos7.application.main.KeyBinding.CLOSE,
                false, document.getCustomerCard(), false), true);
    }
}
