package unnamed;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.pcpos7.application.main.ApplicationFrame;
import pl.com.galnolix.pcpos7.application.main.ApplicationView;
import pl.com.galnolix.pcpos7.application.main.DispenserActions;
import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MenuActions;
import pl.com.galnolix.pos72db.DocumentKind;

public class MainAppFrame extends BaseFrame implements ApplicationFrame, ReceiptTabListener {

    MainPanel contentPanel;
    MainPanel secondaryPanel;
    private AppConfig2 config;
    boolean active = false;
    private PanelSource currentDialog = null;
    private HashMap<ImageKey, ImageCache<String, BufferedImage>> imageCache = null;
    /**
     * -1 means no tab has been recorded yet, so isAdjacentIndex cannot match on it.
     */
    int lastIndex = -1;
    private NavigationPanel activeDialog = null;
    /**
     * This is static, so all frames share one view.
     */
    protected static ApplicationView activeView = null;
    private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";
    private DeviceConfig deviceConfig = null;
    private static String appTitle = "";
    static String pendingMessage = null;
    private StateHandler mainMenuState = null;

    private Image loadSplashImage2() {
        BufferedImage result = null;
        if (result == null) {
            String configPath = this.config.readString(
                    "LocalResources",
                    "UserConfigPath", "");
            String splashFileName = "splash.";
            String pathName = "";
            // An empty UserConfigPath does not end in a separator, so a backslash is still
            // appended and the lookup becomes "\splash.jpg". A path of "C:\cfg" becomes
            // "C:\cfg\splash.jpg".
            if (!configPath.endsWith("\\") && !configPath.endsWith("/")) {
                pathName = configPath + "\\";
            } else {
                pathName = configPath + "";
            }
            File f = null;
            f = new File(pathName + splashFileName + "jpg");
            // The bmp is tried only when no jpg file exists. If a jpg exists but fails to read,
            // the bundled wallpaper is used instead.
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
        // This is reached when both user files are absent or unreadable. Any failure here is
        // swallowed, so the method can return null.
        if (result == null) {
            try {
                result = ImageIO.read(AppConfig.class.getResource(this.resourcePath + resolveWallpaperName()));
            } catch (Throwable e) {
            }
        }
        return result;
    }

    @Override
    public ApplicationView getMainView() {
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

    /**
     * This is true when no receipt is open, or when the receipt service throws ConfigException.
     * Otherwise the user is told to finish the receipt first and false is returned.
     */
    boolean isNoReceiptOpen() {
        try {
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
        ReceiptConfirmAction dialog = new ReceiptConfirmAction(this, dialogTitle, action);
        return MainApplication.getActionManager().execute(action, messageToConfirm, dialog);
    }

    public boolean executeAction(Action action, String txt) {
        // An empty confirmation message is passed, and txt becomes the dialog title.
        return executeActionWithDialog(action, "", txt);
    }

    public AvailabilityState getAction(Action action) {
        return MainApplication.getActionManager().getState(action);
    }

    PanelSource getDialogHelper() {
        return this.currentDialog;
    }

    /**
     * Each dispenser command maps to exactly one DispenserActions entry. An unmapped value throws
     * IllegalArgumentException naming the command, and a null command fails in the switch itself.
     */
    @Override
    public boolean executeDispenserCommand(DispenserCommand command, String txt) {
        Action action = null;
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
        AmountDialog dialog = AmountDialog.create(this, txt1, txt2, maxCashback, null, priceType, operatorId, includeCashback, false, false, true, InputMode.STANDARD, true, false);
        showDialog(dialog, true);
        // The result is read only after showDialog returns.
        return dialog.getResult();
    }

    @Override
    public void onPetrolTankEvent(PetrolTankEvent event) {
        // Only tank start and end play a sound. Other events are ignored.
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
        boolean exit = config.readBoolean("SoftwareUpdate",
                "CloseAppAfterDownload", false);
        // The message is stored before either task is queued, so the task sees it when it runs
        // later on the event dispatch thread.
        pendingMessage = message;
        if (exit) {
            // While a modal dialog is up, no close task is queued and the message stays in
            // pendingMessage.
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
        // Ids other than 1, 8, 9, 12, 13, 14 and 15 leave the filter null, and permission is
        // checked against SALES_DOCUMENTS.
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

        // The permission check runs before any database work. A refused action loads nothing.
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
            // Only fiscal reports, receipts, receipt statements and the inspection book group
            // items by alcohol content.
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
            // The document set is stored only after showDialog returns, and only if nothing above
            // threw.
            DocumentSupport.storeDocumentSet(docset, acreferencekey, optionsid + "");
        } catch (MissingFieldException e) {
            // Only MissingFieldException reaches the user. Other failures are just printed.
            pfacturyfactory.showError(Messages2.getBundle().getString("TMiniMarketFunctions.Blad"), e.getMessage(), e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The match against "Pcm72" is exact and case-sensitive. A settings error is logged at INFO
     * and counts as false.
     */
    public boolean usesPcm72Exchange() {
        boolean result = false;
        try {
            String dataFormat = MainApplication.getSettingsStore().getValue("ExchangeEngine", "DataFormat");
            if (dataFormat.equals("Pcm72")) {
                result = true;
            }
        } catch (SettingsException e) {
            MainApplication.getLog().log(Level.INFO, "", e);
        }
        return result;
    }

    public boolean usesPcm72ImportConfig() {
        try {
            // The import parameter is read only when the Pcm72 format is active, and it must be
            // exactly "Y".
            return AppConfig.getMainFrame().usesPcm72Exchange()
                    && MainApplication.getSettingsStore().getValue("ExchangeEngine", "PCM72_ImportConfigParam").equals("Y");
        } catch (SettingsException e) {
            return false;
        }
    }

    /**
     * This returns null when the active source or its document id cannot be obtained. The error is
     * only printed.
     */
    static DocumentId loadDocumentId() {
        DocumentId result = null;

        try {
            result = MainApplication.getDocumentService().getActiveSource().getDocumentId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    final boolean hasReceiptMode() {
        SettingsReader mode = AppConfig.getSettings().getReceiptMode();
        // This is true for YES_WITH_RECEIPT, YES_ON_RECEIPT_TAB and NO. Every other mode gives
        // false.
        return mode == SettingsReader.YES_WITH_RECEIPT || mode == SettingsReader.YES_ON_RECEIPT_TAB || mode == SettingsReader.NO;
    }

    /**
     * This is true when moving to tab 0 from the last tab, or to index 1 when the previously
     * selected tab is one past the current one. Example: with 4 tabs, tab 0 selected and lastIndex
     * 3, isAdjacentIndex(0) is true. Any other newIndex gives false.
     */
    public boolean isAdjacentIndex(int newIndex) {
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

    /**
     * This counts receipts of the clearing whose document number still resolves to a stored
     * document. An empty receipt list gives false. Store errors propagate to the caller.
     */
    public boolean hasAvailableProducts(CashierClearing transferedCashierClearing) throws Exception {
        ProgressTracker receiptStorage = MainApplication.getDatabase().getReceiptStore();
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

    /**
     * Clearing the reference makes repeated calls do nothing.
     */
    private void closeActiveDialog() {
        if (activeDialog != null) {
            activeDialog.close();
            activeDialog = null;
        }
    }

    @Override
    public void registerReceiptQueueListener() {
        MainApplication.getDatabase().getReceiptStore().addListener(new ReceiptQueueListener(this));
    }

    /**
     * The error sound plays only when sound is enabled and a default device exists. The warning is
     * logged only when sound is disabled, so an enabled setting with no device stays silent.
     */
    final void checkSoundDevice() {
        DeviceConfig deviceService = null;
        if (MainApplication.getDeviceSettings().isSoundEnabled()) {
            deviceService = DeviceFactory.getDefault();
        }
        if (deviceService != null) {
            deviceService.play(DeviceState.st_Error);
        } else if (!MainApplication.getDeviceSettings().isSoundEnabled()) {
            MainApplication.getLog().log(Level.WARNING, Messages2.getBundle().getString("TMainAppFrame.Odtworzenie_dzwieku_nie_powiodlo_sie_poniewaz_urzadzenie_odtwarzajace_nie_zostalo_zainicjowane"));
        }
    }

    /**
     * One last-transaction panel is opened for each registered service that reports one, with zero
     * amounts. An ECardPaymentException skips only that service. Any other exception ends the loop
     * silently.
     */
    public void processLastTransactions() {
        try {
            for (ICardPaymentServiceInfo serviceInfo : MainApplication.getCardPaymentService().getRegisteredServices()) {
                if (serviceInfo.isLastTransactionAvailable()) {
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_LastTransaction,
                            true, Amount.ZERO, Amount.ZERO,
                            MainApplication.getReceiptService().getReceiptNumber(), 0, 0, "", null, serviceInfo.getName(), null,
                            MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPaymentConfig());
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

    /**
     * This follows the same pattern as processLastTransactions, but with the day-report direction
     * for services that offer a daily report.
     */
    public void processDailyReports() {
        try {
            for (ICardPaymentServiceInfo serviceInfo : MainApplication.getCardPaymentService().getRegisteredServices()) {
                if (serviceInfo.isDailyReportAvailable()) {
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_DayReport,
                            true, Amount.ZERO, Amount.ZERO,
                            MainApplication.getReceiptService().getReceiptNumber(), 0, 0, "", null, serviceInfo.getName(), null,
                            MainApplication.getCardPaymentDisplay(), MainApplication.getCardPaymentPrinter(), MainApplication.getCardPaymentConfig());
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

    /**
     * NORMAL is returned without asking when no printer is available or the print-type choice is
     * switched off.
     */
    public OperatorMode chooseOperatorMode() {
        if (!MainApplication.isPrinterAvailable()) {
            return OperatorMode.NORMAL;
        }

        if (!MainApplication.getDeviceSettings().isPrintTypeChoiceEnabled()) {
            return OperatorMode.NORMAL;
        }

        PrintTypeDialog dialog = new PrintTypeDialog(this);
        showDialog(dialog, true);
        return dialog.getSelectedMode();
    }

    /**
     * Closing is allowed when receipt tabs are disabled or every tab is closed.
     */
    public boolean canCloseOperator() {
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
        // Any Throwable from building or showing the start dialog is printed and swallowed, so the
        // caller carries on.
        try {
            showDialog(StartDialogs.create(this,
                    PosCacheFactory.getInstance(), AppConfig.getMainFrame().usesPcm72Exchange()), true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void showPcLoyaltyPromoReport() {
        // The permission check gates the report. PromoReports.show gets true here and false in
        // showMPlatformPromoReport.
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

    /**
     * The year 2013 serves both as the reference-key string and as the document set id. The list
     * is filtered to delivery notes.
     */
    public void showDocumentsFor2013() {
        try {
            YearReportSource source = new YearReportSource(MainApplication.getDatabase());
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
}
