package unnamed;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.paramconfig.ParamReader;
import pl.com.galnolix.pcpos7.application.main.AppIcon;
import pl.com.galnolix.pcpos7.application.main.AppMode;
import pl.com.galnolix.pcpos7.application.main.AppWindow;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.Permission;

public class MainAppFrame extends BaseFrame implements
        AppWindow, ReceiptTabListener {

    MainPanel contentPanel;
    MainPanel secondaryPanel;
    private AppConfig2 config;
    boolean active = false;
    private ReceiptListView currentView = null;
    private PanelSource currentDialog = null;

    private HashMap<ImageKey, ImageCache<String, BufferedImage>> imageCache = null;

    SettingsReader configProvider = AppConfig.getSettings().getSettingsReader();
    ConfigStore appSettings = AppConfig.getSettings().getConfigStore();

    private SessionInfo appSettings2 = MainApplication.getRuntime().getSessionInfo();

    int lastIndex = -1;
    private IdleTimer idleTimer = null;
    private boolean busy = false;

    private NavigationPanel activeDialog = null;
    private JFileChooser fileChooser = null;

    ECardPaymentPrinterException cardPaymentError = null;

    protected static MainView activeView = null;

    private static ExportContext activeHandler = null;

    boolean closeRequested = false;
    private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";
    private DeviceConfig deviceConfig = null;

    private static String appTitle = "";
    static boolean compactMode = false;

    static String pendingMessage = null;
    private StateHandler mainMenuState = null;

    /**
     * Konstruktor obiektu
     */
    protected MainAppFrame(AppConfig2 config, AppLogger appLogger,
                           Keyboard keyboard, DeviceConfig deviceConfig, StartupParams startupParams,
                           boolean compactMode) {
        super(appLogger, keyboard);

        this.config = config;
        this.deviceConfig = deviceConfig;

        // Both statics are overwritten by every new frame.
        appTitle = startupParams.getTitle();
        MainAppFrame.compactMode = compactMode;

        contentPanel = new MainPanel(this, loadSplashImage2(), loadGradientImage());
        secondaryPanel = new MainPanel(this, loadSplashImage(), loadGradientImage());

        setContentPane(contentPanel);

        MainApplication.getController().registerMainPanel(contentPanel);

        // AWT throws if this runs after the frame becomes displayable, so it must stay ahead of
        // any pack or show.
        setUndecorated(!AppConfig.getSettings().isWindowDecorated());

        fitToScreen();

        // Closing is left to MainWindowCloser; with any other close operation the window would go
        // away before the listener could decide.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new MainWindowCloser(this));

        mainMenuState = new MainMenuState(this);

        imageCache = new HashMap<>();
        // GastroRooms images are cached only in the gastro modes; CardPanels below are always
        // cached.
        if (MainApplication.isGastro() || MainApplication.isGastroLight()) {
            ParamReader paramConfig = new ParamReader(
                    MainApplication.getController().getConnection());

            paramConfig.setGroup("GastroRooms");
            ImageIcon icon = AppIcon.DEFAULT.getIcon(100, false);
            imageCache.put(ImageKey.GastroRooms, ImageCacheFactory.create(paramConfig, icon, getAppContext()));
        }

        ParamReader paramConfig = new ParamReader(
                MainApplication.getController().getConnection());

        paramConfig.setGroup("CardPanels");
        ImageIcon icon = AppIcon.DEFAULT.getIcon(100, false);
        imageCache.put(ImageKey.CardPanels, ImageCacheFactory.create(paramConfig, icon, getAppContext()));
    }

    MainView getView() {
        // activeView is static, so the first frame to ask fixes the view type for every later
        // frame.
        if (activeView == null) {
            if (AppConfig.getStartup().getAppMode() == AppMode.PcPos7_Param_Config)
                activeView = new ParamConfigView(this);
            else if (MainApplication.isRestaurant())
                activeView = new RestaurantView(this);
            else
                activeView = new DefaultView(this);

            // The idle timer is made only with the first view, and never in parameter-config mode.
            if (idleTimer == null && AppConfig.getStartup().getAppMode() != AppMode.PcPos7_Param_Config) {
                int timeoutMinutes = AppConfig.getSettings().getIdleTimeoutMinutes();
                // Zero or a negative setting leaves the idle timer off.
                if (timeoutMinutes > 0) {
                    // minutes * 60 is computed as int, then widened by 1000L; 5 minutes gives
                    // 300000 ms.
                    idleTimer = new IdleTimer(getAppContext(), timeoutMinutes * 60 * 1000L);
                    idleTimer.setListener(new IdleTimeoutHandler(this));
                }
            }
        }

        return activeView;
    }

    ExportContext getHandler() {
        // Static and lazy like activeView: one handler for all frames.
        if (activeHandler == null)
            activeHandler = new DefaultHandler(this);

        return activeHandler;
    }

    /**
     * Ustawia tytul z uprawnien i nazwy kasjera, po czym pokazuje okno uzytkownika
     * @param cashierClearingModel
     */
    private void setupUserTitle(CashierClearing cashierClearingModel) {
        receiptSource = new ReceiptSource(this, new ActionHandler2(this),
                MainApplication.getTitleBarConfig());
        String title = MainApplication.getTitlePrefix();

        // Each permission held appends its label in this fixed order, so several roles give a
        // joined title, then the cashier name.
        if (cashierClearingModel.getRights().has(Permission.CASHIER))
            title += Messages2.getBundle().getString("TMainAppFrame.kasjer");

        if (cashierClearingModel.getRights().has(Permission.MANAGER))
            title += Messages2.getBundle().getString("TMainAppFrame.kierownik");

        if (cashierClearingModel.getRights().has(Permission.SERVICE))
            title += Messages2.getBundle().getString("TMainAppFrame.serwis");

        if (cashierClearingModel.getRights().has(Permission.SUPERVISOR))
            title += Messages2.getBundle().getString("TMainAppFrame.nadzor");

        title += cashierClearingModel.getCashierName();

        receiptSource.setTitle(title);

        // secondaryPanel is set inactive before receiptSource takes it; contentPanel stays the
        // content pane.
        secondaryPanel.setActive(false);
        receiptSource.setPanel(secondaryPanel);

        showUserDialog(new UserDialog(this, cashierClearingModel), true);
    }

}
