package unnamed;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.PremiumRepositories;
import pl.com.galnolix.pcpos7.application.main.AppContext;
import pl.com.galnolix.pcpos7.application.main.AppFrame;
import pl.com.galnolix.pcpos7.application.main.Layout;
import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.PetrolRights;
import pl.com.galnolix.pcpos7.application.main.ProductType;
import pl.com.galnolix.pcpos7.application.main.Rights;

public class MainAppFrame extends BaseFrame implements AppFrame, ReceiptTabListener {
    SidePanel leftPanel;
    SidePanel rightPanel;
    private ConfigFile config;
    boolean active = false;
    /**
     * These initializers run when the frame is constructed, so Session settings and the session
     * manager must already be set up.
     */
    ScreenLayout screenLayout = Session.getSettings().getScreenLayout();
    private SessionInfo appSettings2 = AppContext.getSessionManager().getSessionInfo();
    private StatusListener statusListener = null;
    private JFileChooser fileChooser = null;
    ECardPaymentPrinterException cardPaymentError = null;
    /**
     * These fields are static and so shared by every frame instance.
     */
    protected static MainView activeView = null;
    private static ExportContext activeHandler = null;
    boolean configChanged = false;
    private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";
    private DeviceConfig deviceConfig = null;

    void clearDatabase() {
        CleanDatabaseDialog dlg = new CleanDatabaseDialog(this, getBodyFont());
        showDialog(dlg, true);
        if (!dlg.isConfirmed()) {
            return;
        }
        CleanDatabaseSettings settings = dlg.getSettings();
        // A confirmed dialog with no date aborts silently. Every later format call on the date
        // relies on this check.
        if (settings.getDate() == null) {
            return;
        }

        String msg;
        msg = "" + Messages.getBundle().getString("TMainAppFrame.Ta_operacja_usunie_wszystkie_dane_z_bazy");
        if (AppContext.isPosAdmin()) {
            msg += " POSAdmin ";
        } else {
            if (AppContext.isPetrol()) {
                msg += " PC-Petrol ";
            } else if (AppContext.isMiniMarket() && AppContext.getProductType() != ProductType.PcPos7GastronomNet) {
                msg += " Mini-Market ";
            } else {
                msg += " PC-POS ";
            }
        }
        msg += Messages.getBundle().getString("TMainAppFrame.Ta_operacja_usunie_wszystkie_dane_z_bazy_dokumenty_do_dnia");
        // The user sees the date as dd.MM.yyyy, while the log lines below record it as yyyy.MM.dd.
        msg += ": " + settings.getDate().format("dd.MM.yyyy");
        msg += "\r\n\r\n";
        msg += Messages.getBundle().getString("TMainAppFrame.Ta_operacja_usunie_wszystkie_dane_z_bazy_pc_posa_Czy_potwierdzasz2");

        // Only an explicit YES proceeds here, unlike the repair actions, which stop only on NO.
        if (showQuestion("", msg) != DialogAnswer.YES) {
            return;
        }
        CashierUser dialog = showProgress(Messages.getBundle().getString("TMainAppFrame.Czyszczenie_bazy"), 0, true, true, true, true);
        
        CleanDatabaseTask task = new CleanDatabaseTask(this, dialog, settings);

        Thread cleaningThread = new Thread(task);
        // As a daemon, this thread does not keep the JVM alive if the application exits while
        // cleaning is still running.
        cleaningThread.setDaemon(true);
        cleaningThread.setName("CleanDatabaseThread");
        cleaningThread.start();

        // A failed or aborted wait is only logged. The task flags are still read below, so a
        // partial run is reported, for example a backup done before cleaning that then failed.
        try {
            dialog.await();
        } catch (ProgressException ex) {
            getLogger().log(Level.SEVERE, "Blad podczas czyszczenia bazy: " + ex.getMessage(), ex);
        }

        // The flags are read only after await returns, when the task has finished or aborted. The
        // same variable is reused for the after-cleaning backup.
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
            // Archive mode uses the archive cashier context, and the view is marked not live.
            if (getActiveView().isArchiveMode()) {
                context = AppContext.getArchiveCashierContext();
                isLive = false;
            } else {
                context = AppContext.getCashierContext();
            }
            page = new CashierChangesView(this, config, context, isLive, clearing, user, AppContext.getDocumentPrinter());
        } catch (Exception ex) {
            AppContext.getLogger().log(Level.INFO, "", ex);
            showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Blad_utworzenia_widoku_podgladu_stanu_zmian_kasjerow"), ex);
        }
        if (page != null) {
            showPage(page, false);
        }
    }

    void printCollectedCardReceipts() {
        ProgressMonitor dialog = showProgress(Messages.getBundle().getString("TMainAppFrame.Drukowanie"), 100, true, false, true, true);

        // This thread is not a daemon, so a print still running keeps the JVM alive.
        Thread t = new Thread(new PrintCardReceiptsTask(this, dialog), "TMainAppFrame.funPrintCollectedCardReceipts");
        t.start();

        try {
            dialog.await();
        } catch (ProgressException e) {
            e.printStackTrace();
        }

        // The field is checked only after the print wait returns, whether the wait ended normally
        // or not.
        if (cardPaymentError != null) {
            showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_wydruku_pokwitowan"), cardPaymentError.getMessage(), cardPaymentError);
        }
    }

    void runServiceDataExchange() {
        // Only NO aborts; any other answer continues to the exchange.
        if (showQuestion("", Messages.getBundle().getString("TMainAppFrame.Operacja_ta_moze_potencjalnie_powodowac_zmiany_w_bazie_PC_Marketa")) == DialogAnswer.NO) {
            return;
        }
        ServiceDataExchange func = new ServiceDataExchange(this);
        try {
            if (func.prepare()) {
                showDialog(new ServiceDataExchangeDialog(func.getData(), this, getBodyFont()), true);
            }
        } catch (Exception ex) {
            showError(Messages.getBundle().getString("TMainAppFrame.Blad"), Messages.getBundle().getString("TMainAppFrame.Serwisowa_wymiana_danych"), ex);
        }
    }

    void repairStockLevels() {
        // Only NO aborts; any other answer starts the repair.
        if (showQuestion("", Messages.getBundle().getString("TMainAppFrame.Czy_chcesz_przeprowadzic_naprawe_stanow_towarow_w_bazie")) == DialogAnswer.NO) {
            return;
        }

        WaitDialog optionsDlg = new WaitDialog(this, this);
        optionsDlg.setTitle(Messages.getBundle().getString("TMainAppFrame.Naprawa_stanow_towarowych"));
        CashierUser pleaseWait = new CashierUser(optionsDlg, 100, true, 0);
        try {
            ((StockLevelRepairer) AppContext.getDatabaseController()).repairStockLevels(pleaseWait);
            showInfo(Messages.getBundle().getString("TMainAppFrame.Stany_towarowe_zostaly_naprawione"), Messages.getBundle().getString("TMainAppFrame.Stany_towarowe_zostaly_naprawione"));
        } catch (RepairException e) {
            e.printStackTrace();
            showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_naprawy_stanow_towarowych"), e.getLocalizedMessage());
        }

    }

    void showProfileList() {
        try {
            // This unreachable throw keeps the ProfileException catch legal. Java rejects a catch
            // of a checked exception that the try body cannot throw, so removing it without
            // changing the catch stops the class from building.
            if (false) {
                throw (ProfileException) null;
            }
            ProfileTools.showProfiles(this, AppContext.getProfileManager());
        } catch (ProfileException ex) {
            ex.printStackTrace();
            showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_wyswietlania_listy_profili"), ex.getLocalizedMessage());
        }
    }

    void loadPrepaidList() {
        PrepaidService prepaidService;

        prepaidService = AppContext.getPrepaidService();
        try {
            WaitDialog dlg = new WaitDialog(this, this);
            dlg.setTitle(Messages.getBundle().getString("TMainAppFrame.Ladowanie_listy_prepaid"));
            ProgressMonitor pleaseWait = new CashierUser(dlg, 10, true, 0);
            Thread tt = new Thread(new LoadPrepaidListTask(this, prepaidService, pleaseWait, this));
            tt.start();
            pleaseWait.await();
        } catch (Exception ex) {
            showError("", ex.getMessage(), ex);
        }
    }

    void updateDispenserPrices(boolean writeToHead) {
        DispenserPanel panel = getPanelSource();
        if (panel == null) {
            return;
        }
        try {
            ProductRepository iis = AppContext.getDatabaseController().getProductRepository();
            DispenserPrice[] prices = panel.getPrices();

            // A failure for one price is logged and skipped, so that price keeps its previous
            // value and the loop goes on with the rest.
            for (DispenserPrice price : prices) {
                try {
                    Product[] products = iis.findByCode(price.getProductCode());
                    if (products.length == 0) {
                        throw new Exception(Messages.getBundle().getString("TMainAppFrame.Nie_ma_towaru_o_kodzie") + price.getProductCode());
                    }
                    // When a code matches several products, the first one's price is used.
                    price.setPrice(iis.getPrice(products[0]).getValue());
                } catch (Exception ex) {
                    AppContext.getLogger().log(Level.WARNING, Messages.getBundle().getString("TMainAppFrame.Aktualizacja_cen_na_dystrybutorach") + ex.getMessage());
                }
            }
            boolean ok = true;
            // Without writeToHead there is no confirmation, but the permission check below still
            // applies.
            if (writeToHead) {
                ok = Session.getUi().confirmPrices(this, prices);
            }
            if (ok) {
                if (hasPermission(PetrolRights.PROGRAM_DISPENSER_PRICES, Messages.getBundle().getString("TMainAppFrame.Programowanie_cen_na_dystrybutorach"))) {
                    panel.programPrices(prices, writeToHead);
                }
            }
        } catch (Exception ex) {
            AppContext.getLogger().log(Level.SEVERE, Messages.getBundle().getString("TMainAppFrame.Blad_podczas_aktualizacji_cen_na_dystrybutorach"), ex);
            // The user sees the error only when writing to the heads; otherwise it is only logged.
            if (writeToHead) {
                showError(Messages.getBundle().getString("TMainAppFrame.Blad_podczas_aktualizacji_cen_na_dystrybutorach"), ex.getMessage(), ex);
            }
        }
    }

    public void syncStationState(boolean downloadFromDispensers, ProgressMonitor progress, ProgressMonitor barrier) throws StationStateException {
        PetrolServer sitePc = AppContext.getPetrolServer();
        AppLogger logger = AppContext.getLogger();
        StationStateDao docDao = AppContext.getDatabaseController().getStationStateDao();

        final StationStateReader stationClient = StationStateFactory.create(sitePc, docDao, logger);

        // The reader is created before this check, but nothing is read or saved when the server is
        // not ACTIVE. The method returns normally instead of throwing.
        if (sitePc.getState() != ConnectionState.ACTIVE) {
            showInfo(
                    Messages.getBundle().getString("TMainAppFrame.Brak_serwera_automatyki"),
                    Messages.getBundle().getString("TMainAppFrame.Brak_skonfigurowanego_polaczenia_z_Petrol_Serverem"));
            return;
        }

        // The interactive path opens its own progress dialogs and asks for confirmation and
        // permission. The other path uses the caller's monitors and asks nothing.
        if (downloadFromDispensers) {
            stationClient.readState(showProgress(Messages.getBundle().getString("TMainAppFrame.Odczyt_stanu_stacji"), 100, true, false, true, true));
            if (Session.getUi().confirmStationState(this, stationClient)) {
                if (hasPermission(Rights.SAVE_STATION_STATE, Messages.getBundle().getString("TMainAppFrame.Zapis_stanu_stacji"))) {
                    DialogAnswer ret = DialogAnswer.YES;
                    // The overwrite question appears only when a station-state document already
                    // exists; otherwise saving proceeds directly.
                    if (docDao.hasDocuments()) {
                        ret = showQuestion(Messages.getBundle().getString("TMainAppFrame.Dokument_Stan_Stacji"), Messages.getBundle().getString("TMainAppFrame.Istnieje_juz_co_najmniej_jeden_dokument_Stan_Stacji_zapisany_w_"));
                    }
                    if (ret == DialogAnswer.YES) {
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
        // Both registration methods do nothing when no Best instance exists.
        if (AppContext.getBest() != null) {
            Best best = AppContext.getBest();
            Session.getUi().register(best, this);
        }
    }

    public void unregisterBesListener() {
        if (AppContext.getBest() != null) {
            Best best = AppContext.getBest();
            Session.getUi().unregister(best, this);
        }
    }

    final void openMainView() {
        showDialog(MainViewFactory.create(this, active, AppContext.getDatabaseController().getDocumentService()), true);
    }

    void openDialog(ContentPanel panel, String caption) {
        openDialog(panel, caption, Session.getSettings().getPanelStyle(), Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
    }

    public void showDocumentList(DocumentFilter document) {
        // A missing module and a missing DOCUMENT_LIST permission both produce the same "module
        // not purchased" message.
        if (!AppContext.isMiniMarket() || !AppContext.isDocumentModuleEnabled()
                || !Session.getPermissions().hasPermission(Rights.DOCUMENT_LIST, Messages.getBundle().getString("TMainAppFrame.Lista_dokumentow"))) {
            showError(Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"), Messages.getBundle().getString("TMainAppFrame.Nie_zakupiono_dodatkowego_modulu"));
            return;
        }
        DocumentListSource cs = new DocumentListSource(AppContext.getDatabaseController().getProductRepository(), AppContext.getDatabaseController().getCustomerRepository(), AppContext.getLogger());
        showDialog(new DocumentListView(
                document,
                cs,
                AppContext.getDocumentTypes(),
                null,
                this,
                Session.getSettings().getListSettings()),
                true);
    }

    public void showPremiumView() {
        try {
            DocumentRepository drepo = PremiumRepositories.create(AppContext.getPremiumConnection(), AppContext.getLogger(), IdFactory.getInstance());
            PremiumView view = new PremiumView(this, this.getBodyFont(), drepo);
            this.showDialog(view, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void forceReloadInventories() {
        if (!hasPermission(Rights.FORCE_RELOAD_INVENTORIES, Messages.getBundle().getString("TVEReceiptForceReloadInventories.Nazwa"))) {
            return;
        }

        DialogAnswer ret = showQuestion(Messages.getBundle().getString("TVEReceiptForceReloadInventories.Nazwa"), Messages.getBundle().getString("TVEReceiptForceReloadInventories.Pytanie"));
        // Only NO returns early, and only YES runs the reset; any other answer does nothing.
        if (ret == DialogAnswer.NO) {
            return;
        } else if (ret == DialogAnswer.YES) {
            try {
                // The exchange engine reset is skipped when no engine exists, and the remaining
                // steps still run. The success message appears only if every step completes; a
                // failure only prints a trace.
                if (AppContext.getExchangeEngine() != null) {
                    AppContext.getExchangeEngine().reset();
                }
                this.config.setBoolean("ExchangeEngine", "UpdateAllProduct", true);
                SyncActions.resetSyncState();
                AppContext.getDatabaseController().getProperties().setValue("DataExchangeProperties", "czasModWebRule", ChangeSetFactory.of(1L).format("yyyy-MM-dd HH:mm:ss.SSS"), false);
                showInfo("", Messages.getBundle().getString("TVEReceiptForceReloadInventories.Sukces"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    void repairReturnInvoices() {
        // Only NO aborts; any other answer starts the repair task.
        if (showQuestion("", Messages.getBundle().getString("TMainAppFrame.Czy_chcesz_przeprowadzic_naprawe_dokumentow_faktur_do_zwrotow")) == DialogAnswer.NO) {
            return;
        }

        CashierUser pleaseWait = showProgress(Messages.getBundle().getString("TMainAppFrame.Naprawa_dokumentow"), 0, true, true, true, true);
        ReturnInvoiceRepairTask task = new ReturnInvoiceRepairTask(pleaseWait);
        new Thread(task).start();

        try {
            pleaseWait.await();
            // The number of changed documents is formatted into the localized pattern.
            String msg = String.format(Messages.getBundle().getString("TMainAppFrame.Znaleziono_i_zmieniono"), task.getChangedCount());
            showMessage(Messages.getBundle().getString("TMainAppFrame.Naprawa_dokumentow"), msg);
        } catch (ProgressException ex) {
            showError(Messages.getBundle().getString("TMainAppFrame.Naprawa_dokumentow"), Messages.getBundle().getString("TMainAppFrame.Operacja_nie_zostala_wykonana"), ex);
        }
    }

    public void showColumnConfiguration() {
        try {
            // As above, this keeps the ConfigurationException catch legal; the broader Exception
            // catch below only prints the trace.
            if (false) {
                throw (ConfigurationException) null;
            }
            DocumentTypeFilter set = new DocumentTypeFilter(AppContext.getDatabaseController(), new int[]{1, 31, 9, 14, 8, 12, 15}, null, null);
            ArrayList values = ProfileTools.getColumnNames();
            // The same column list is passed as both arguments.
            ColumnCollector collector = ColumnConfigurator.create(this, values, values, "Konfiguracja kolumn");
            ColumnResources resources = new ColumnResources(values);
            ColumnTableModel pt = new ColumnTableModel(this, set, this);
            ContractorList contractors = AppContext.getDatabaseController().getDocumentService().getContractors();
            CountryList countries = AppContext.getCountries();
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
    	DocumentService sf = AppContext.getDatabaseController().getDocumentService(); 
        ChangeReport tc = new ChangeReport(sf, this);
        ChangeSet option = ChangeSetFactory.now();
        // Both ends start at the current time, and only the start of the range is shifted by one
        // day.
        ChangeSet filters = ChangeSetFactory.now();
        filters.addDays(1);
        tc.setFrom(filters);
        tc.setTo(option);
        tc.load();
        Session.getUi().showReport(this, tc);
    }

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
        // The menu is always disabled for this frame.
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
        // GastronomNet shares the Gastronom logo, and any product type not listed, PosAdmin
        // included, gets the generic POS logo.
        switch (AppContext.getProductType()) {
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
            // A missing trailing separator is added as a backslash, so "C:\conf" becomes
            // "C:\conf\confsplash.jpg", while "C:\conf\" or "/opt/conf/" are used as given.
            if (confBP.endsWith("\\") || confBP.endsWith("/")) {
                splashPath = confBP + "";
            } else {
                splashPath = confBP + "\\";
            }
            BufferedImage splashImage;
            File src = null;
            src = new File(splashPath + extImgBP + "jpg");
            // The bmp file is tried only when no jpg file exists. A jpg that exists but fails to
            // read does not fall back to bmp; it falls through to the bundled wallpaper instead.
            if (src.exists()) {
                try {
                    splashImage = ImageIO.read(src);
                    // ImageIO.read returns null when no reader handles the file, so splash can
                    // stay null here and the bundled wallpaper below is used.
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
        // This is the fallback for every user-file failure. Any Throwable is swallowed, including
        // the IllegalArgumentException from ImageIO.read when getResource finds nothing, so the
        // caller gets null rather than an exception.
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
        // PosAdmin and unlisted types share the PC-POS wallpaper, and GastronomNet shares the
        // Gastronom wallpaper, although it has its own gradient below.
        switch (AppContext.getProductType()) {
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
    	switch (AppContext.getProductType()) {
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
    
    /**
     * Any failure, including a missing resource, yields null instead of an exception.
     */
    private Image loadGradientImage() {
    	Image gradient = null;
    	try {
    		BufferedImage gradientImage = ImageIO.read(Session.class.getResource(resourcePath + getGradientName()));
    		gradient = gradientImage;
    	} catch (Throwable irie) {
    		
    	}
    	return gradient;
    }
}
