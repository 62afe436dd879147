package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainFrame;
import pl.com.galnolix.pcpos7.application.main.PanelColors;
import pl.com.galnolix.pcpos7.application.main.Permissions;
import pl.com.galnolix.pcpos7.application.main.Services;

/**
 * Main application frame that starts reports, cash operations, drawer and paper actions, and
 * builds the CRM contract and RTV sale card panels.
 */
public class MainAppFrame extends BaseFrame implements MainFrame, ReceiptTabListener {

    MainPanel contentPanel;
    
    /**
     * Starts inactive.
     */
    boolean active = false;

    /**
     * Starts with no dialog.
     */
    private PanelSource currentDialog = null;
    
    /**
     * This is captured once when the frame is created and then handed to every model built below.
     */
    private SessionInfo appSettings2 = MainApplication.getSessionManager().getSessionInfo();
    
    private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";

    public void printPeriodicReport() {
        // The checks run in a fixed order: permission first, then no open receipt, then a non-zero
        // report font. Any failure returns before a dialog opens or the printer is touched.
        if (!checkPermission(Permissions.PERIODIC_FISCAL_REPORT, Messages2.getBundle().getString("TMainAppFrame.Raport_fiskalny_okresowy")))
            return;

        if (!isNoReceiptOpen()) return;

        // The parameter dialog uses this font, so a size of 0 is rejected here, before the dialog
        // is built.
        if (AppConfig.getSettings().getReportParameterFont().getSize() == 0)
        {
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_wykonywania_raportu_okresowego"),
                    Messages2.getBundle().getString("TMainAppFrame.Rozmiar_fontu_dla_parametrow_raportu_nie_moze_byc_0"));
            return;
        }
                        ArrayList<ReportParameter> parameters = new ArrayList<ReportParameter>();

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
                        
                        showDialog(new ReportParametersDialog(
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

                        FiscalPrinter reportService = MainApplication.getFiscalPrinter();

                        try {
                            // The report is FULL unless the short-report combo is set to yes.
                            ReportType reportType = ReportType.FULL;

                            if (shortCopy.isYes())
                                reportType = ReportType.SHORT;

                            reportService.printPeriodicReport(tp.getDate(), endTp.getDate(), reportType);
                        } catch (Exception ex) {
                            showError(Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_wykonywania_raportu_okresowego"), ex.getMessage(), ex);
                        }
    }

    public void runCashOperation(ReceiptType rt) {
        // A cash operation cannot start while a receipt is open. The cashier's shift must also be
        // open, which is checked next.
        if (!isNoReceiptOpen()) return;

        try
        {
            if (!MainApplication.getCashierContext().getCurrentShift().isOpen())
            {
                // The warning title depends on the type: PAY_IN gets the pay-in text, and every
                // other type gets the pay-out text.
                String msg = "";
                if (rt == ReceiptType.PAY_IN)
                    msg = Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_wykonac_wplaty");
                else
                    msg = Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_wykonac_wyplaty");
                showWarning(msg, Messages2.getBundle().getString("TMainAppFrame.Zmiana_kasjera_nie_jest_otwarta"));
                return;
            }

            // Only SAFE_CLOSE and SAFE_OPEN count as safe documents here. The other SAFE_* types
            // are created with false.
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

            showDialog(AppConfig.getViewFactory().createDocumentView(this, payDoc, printReq, true), true);
        } catch (Exception ex)
        {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"),
                    Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_edycji_dokumentu_wplaty_wyplaty"), ex);
        }
    }

    public void openCashDrawer() {
        // Without the OPEN_DRAWER permission, nothing happens: no drawer is opened and nothing is
        // recorded.
        if (checkPermission(Permissions.OPEN_DRAWER, Messages2.getBundle().getString("TMainAppFrame.Otwarcie_szuflady")))
        {
            // The printer's drawer output is triggered first, and then the configured cash drawer
            // device. Both run before the event is recorded.
            MainApplication.getFiscalPrinter().openDrawer();
            MainApplication.getConfiguration().getCashDrawer().open();
            // If the opening cannot be stored, it is only logged. The drawer has already been
            // opened by then and stays open.
            try {
                // The opening is attributed to the cashier of the current shift.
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
        
            int panelsCount = 4;
            cardPanels = new CardPanel[panelsCount];

            ClientService carownikService = ClientServices.create(
                                    Services.getCrmDatabase(),
                                    Services.getCrmSchema());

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

            // Both builders read the same CRM connection keys.
            String ooProg = MainApplication.getIniSettings().getString("Crm", "OoProgram", "");
            String ooIp = MainApplication.getIniSettings().getString("Crm", "OoIp", "127.0.0.1");
            int ooPort = MainApplication.getIniSettings().getInt("Crm", "OoPort", 8001);

            ArrayList<String> ooUmowaFiles = new ArrayList<String>();
            // Reads keys PlikUmowy, PlikUmowy1, PlikUmowy2 and so on, up to PlikUmowy99, and stops
            // at the first blank value. For example, if PlikUmowy and PlikUmowy1 are set and
            // PlikUmowy2 is empty, the list holds two files and PlikUmowy3 is never read, even if
            // it is set. At most 100 files are collected.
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
            // Selecting a client in the table and editing the client record both update the
            // contract model. Both listeners must be attached, or the contract will not follow the
            // chosen client.
            klientContextView.addSelectionListener(new CrmContractClientListener(this, klientContractModel));
            klientModel.addListener(new CrmContractRecordListener(this, klientContractModel));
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

            // Multi-payment is enabled only when the feature is available and also switched on in
            // payment settings. Otherwise it is false, and the configuration is not read.
            boolean multiPayments = MainApplication.isMultiPaymentAvailable() ? MainApplication.getConfiguration().getPaymentSettings().isMultiPaymentEnabled() : false;

            boolean isConfigured = AppConfig.getSettings().isConfigured();
            
            // Adding services is allowed only when the services module is enabled. Otherwise it is
            // false, whatever the setting says.
            boolean canDodajUslugi = MainApplication.isServicesModuleEnabled() ? AppConfig.getSettings().canDodajUslugi() : false;
            
            boolean isConfiguredPrintFinanceOnPayment = AppConfig.getSettings().isConfiguredPrintFinanceOnPayment();

            PriceGroup manualPriceChange = AppConfig.getSettings().getManualPriceChange();

            int ulgaKodEc = AppConfig.getSettings().getUlgaKod();
            
            Receipt receipt = null;

            // If the receipt cannot be built, an error dialog is shown and the exception is
            // rethrown. The outer catch then only prints the stack trace, so the card container is
            // never shown and the user sees just the first dialog.
            try
            {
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
                        manualPriceChange,
                        ulgaKodEc,
                        false
                        );

                // The receipt is stamped with the cashier of the current shift before its model
                // and panel are created.
                receipt.getHeader().setCashier(MainApplication.getCashierContext().getCurrentShift().getCashier());
                ReceiptModel receiptModel = new ReceiptModel(receipt, false, getAppSettings2());
                ReceiptPanel receiptViewPanel = new ReceiptPanel(
                        receiptModel,
                        this,
                        PanelColors.RECEIPT,
                        AppConfig.getTheme(),
                        AppConfig.getSettings().getPanelFont(),
                        PanelColors.SELECTION_BACKGROUND,
                        PanelColors.SELECTION_TEXT);
                cardPanels[3] = receiptViewPanel;

                // The same client record also drives the receipt, so edits reach both the contract
                // and the receipt models.
                klientModel.addListener(new CrmReceiptRecordListener(this, receiptModel));
            }catch(Exception ex)
            {
                MainApplication.showErrorDialog(Messages2.getBundle().getString("TMainAppFrame.Blad"),
                                    Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
                throw ex;
            }

            // Every slot of cardPanels (0 to 3) must be filled before this point. A null slot
            // would reach the container unfilled. The array order is the order of the panels
            // handed to the container.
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
            ex.printStackTrace();
        }
    }

    public void openRtvSale() {
        try
        {
            String separator = System.getProperty("file.separator");

            CardPanel[] cardPanels = null;
            CardPanelContainer cmp = null;
        
            int panelsCount = 6;
            cardPanels = new CardPanel[panelsCount];

            CachedClientService carownikCachedService = null;
            ItemDataService entityDataService = null;

            carownikCachedService = Services.getCachedClientService();

            // Because the left operand is already a String, '1' is appended as the character "1",
            // not its numeric code. With a data directory of D:\data on Windows, the result is
            // D:\data\cardPanels\rtvpanels1.xml. Each item table gets its own file, so the two
            // tables do not share a path.
            String fileName1 = MainApplication.getPaths().getDataDirectory() + separator + "cardPanels" + separator + "rtvpanels" + '1' + ".xml";

            // Each item table gets its own ItemKindResolver and its own opened databases. Both
            // tables share only the cached client service fetched above.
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
            // Same numbered-key scan as the contract files, but with PlikGwarancji keys. The
            // directory and printer below still come from the shared KatalogUmow and NazwaDrukarki
            // keys, so contracts and warranties use the same folder and printer.
            for (int i = 0; i < 100; i++)
            {
                String plik = MainApplication.getIniSettings().getString("Crm", "PlikGwarancji" + (i == 0 ? "" : Integer.toString(i)), "");

                if (plik.trim().length() == 0) break;

                ooUmowaFiles.add(plik);
            }

            String[] ooUmowaFilesArr = new String[ooUmowaFiles.size()];
            for (int i = 0; i < ooUmowaFiles.size(); i++)
                ooUmowaFilesArr[i] = ooUmowaFiles.get(i);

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
            warrantyContextView.addSelectionListener(new RtvContractClientListener(this, warrantyContractModel));
            // The record listener also receives the client table view, so warranty edits can act
            // on the client table as well as the contract model.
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

            PriceGroup manualPriceChange = AppConfig.getSettings().getManualPriceChange();

            int ulgaKodEc = AppConfig.getSettings().getUlgaKod();
            
            Receipt receipt = null;

            // If the receipt cannot be built, an error dialog is shown and the exception is
            // rethrown. The outer catch only prints it, so the RTV container is never created or
            // shown.
            try
            {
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
                        manualPriceChange,
                        ulgaKodEc,
                        false
                        );

                // The cashier is set on the receipt before the model wraps it, as in the CRM view.
                receipt.getHeader().setCashier(MainApplication.getCashierContext().getCurrentShift().getCashier());
                ReceiptModel receiptModel = new ReceiptModel(receipt, true, getAppSettings2());
                ReceiptPanel receiptViewPanel = new ReceiptPanel(
                        receiptModel,
                        this,
                        PanelColors.RECEIPT,
                        AppConfig.getTheme(),
                        AppConfig.getSettings().getPanelFont(),
                        PanelColors.SELECTION_BACKGROUND,
                        PanelColors.SELECTION_TEXT);
                cardPanels[5] = receiptViewPanel;

                // Both item tables feed the same receipt model, each through its own listener.
                // These listeners are attached only after the receipt panel exists.
                carownikRTVTableModel1.addItemListener(new RtvFirstItemTableListener(this, receiptModel));
                carownikRTVTableModel2.addItemListener(new RtvSecondItemTableListener(this, receiptModel));
            }catch(Exception ex)
            {
                MainApplication.showErrorDialog(Messages2.getBundle().getString("TMainAppFrame.Blad"),
                                    Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
                throw ex;
            }

            // All six slots (0 to 5) are filled before the container is built. The receipt panel
            // is always the last one.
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
            // Advances the paper by five lines. A printer failure is logged and shown as an error.
            MainApplication.getFiscalPrinter().feedLines(5);
        } catch (PrinterException ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Nie_udaje_sie_wysunac_papieru"), ex);
        }
    }

    /**
     * The flag selects both the cash drawer document and the count options, so both always
     * describe the same operation.
     */
    public void openCashDialog(boolean openOrClose) {
        try
        {
            showDialog(CashCountPanelFactory.create(
                                MainAppFrame.this,
                                MainApplication.getCashDrawerDocument(openOrClose),
                                new CashCountOptions(openOrClose)), true);
        } catch (Exception ex) {
            MainApplication.getLogger().log(Level.INFO, "", ex);
            showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), "", ex);
        }
    }

    /**
     * Builds a PrinterException that wraps a plain Exception only to feed the error dialog.
     * Nothing is thrown.
     */
    void showRtvPrintError() {
        Exception ex = new Exception(Messages2.getBundle().getString("TMainAppFrame.Wyjatek"));
        PrinterException ex2 = new PrinterException(Messages2.getBundle().getString("TMainAppFrame.Komunikat_msg"), ex);
        MainApplication.showErrorDialog(Messages2.getBundle().getString("TVEReceiptPayment.Blad_podczas_wydruku_paragonu_na_drukarce"),
                Messages2.getBundle().getString("TMainAppFrame.String_jakis"), ex2);
    }

}
