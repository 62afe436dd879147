package unnamed;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.logging.Level;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.pcpos7.application.main.AppMode;
import pl.com.galnolix.pcpos7.application.main.CashierSessionChecker;
import pl.com.galnolix.pcpos7.application.main.DataSourceFactory;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.MainWindow;
import pl.com.galnolix.pcpos7.application.main.OperatorRole;

//Application's main window
public class MainAppFrame extends BaseFrame implements MainWindow, ReceiptTabListener {
    MainPanel contentPanel;
    private AppConfig2 config;
    boolean active = false;
    
    /**
     * This is read during field initialization, so the application context must already exist when
     * the frame is constructed.
     */
    private SessionInfo appSettings2 = MainApplication.getAppContext().getSessionInfo();

    private boolean busy = false;
    
    /**
     * This is static, so every MainAppFrame instance shares one active view.
     */
    protected static MainView activeView = null;
    
    private final String resourcesPath = "/pl/com/galnolix/pcpos7/application/resources/";
    
    
    /**
     * Resizes the window to the configured size, or to the whole screen when no size is set
     */
    final void fitToScreen() {
        Dimension resolution = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = AppConfig.getDisplaySettings().getWindowSize();
        
        // With no configured size, the window covers the screen from the top-left corner and is
        // also maximized.
        if (size == null) {
            setSize(resolution);
            setLocation(0, 0);
            setExtendedState(MAXIMIZED_BOTH);
        } else {
            setSize(size);
            // The window is centred on the screen. For example, a 1920x1080 screen and a 1024x768
            // window give location (448, 156).
            setLocation((resolution.width - size.width) / 2, 
                        (resolution.height - size.height) / 2);
        }
    }
    
    @Override
    protected boolean isCloseRequested() {
        // This stays false until something sets closeRequested.
        return this.closeRequested;
    }
    
    /**
     * Package-private so that code outside this class can request a close.
     */
    boolean closeRequested = false;
    
    /**
     * Shows the data view
     */
    final void showDataView(){
        // Opens the data view with the frame's current configuration.
        showWindow(MainViewFactory.createDataView(this, config), true);
    }
    
    
    
    //Warns when the configuration import from PCM72 is enabled, then opens the
    //configuration or reports that it cannot be changed in the current mode
    final void checkConfigImport() {
        try {
            // Because of short-circuit evaluation, the parameter is read only when PCM72 exchange
            // is in use. Only the exact value "Y" enables the warning, so "y" or an empty value
            // does not.
            boolean configImportEnabled = usesPcm72Exchange() &&
                    MainApplication.getParameters()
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
                    + "ExchangeEngine.DataFormat", e);
        }
        
        
        // All three conditions must hold to block the settings: client-server mode, a mode other
        // than PosAdmin, and a PREMIUM_DBSYNCH database. PosAdmin therefore always reaches
        // openSettings.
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
        // Opens the start view for this frame.
        showWindow(MainViewFactory.createStartView(this), true);
    }
    
    //Runs a full synchronization of the cash desk's data
    final void synchronizeAllData() {
        // This check comes before the confirmation, so the user is never asked to approve a sync
        // the database driver cannot run.
        if(!MainApplication.getDatabase().getSynchronizer().isFullSyncSupported())
        {
                    showInfo(
                            Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych"),
                            Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_nie_jest_obslugiwana_przez_sterownik_bazy_danych")
                    );
                                
            return;
        }
        
        // Only an explicit NO stops the full sync; any other dialog result goes on to cashier
        // authentication and synchronization.
        if (MainAppFrame.this.askConfirmation(
                Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych"),
                Messages2.getBundle().getString("TMainAppFrame.Pelna_synchronizacja_danych_moze_trwac_od_kilku_do_kilkunastu_minut"))
                == DialogResult.NO)
            return;
    
    
        // Authentication happens only after confirmation. A ConfigException from it or from
        // synchronizeAll ends with the same failure message as a false result.
        try{
            CashierUser cashierUser = authenticateCashier(
                Messages2.getBundle().getString("TMainAppFrame.Pos7_Synchronizacja_danych"),
                0, true, true, true, true);
    
            // A false result means the sync did not succeed and is reported as an error, not as an
            // exception.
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
        
        // The POS printer is built before any dialog opens. If the assortment model or the printer
        // driver fails, the whole forced logout is abandoned with the exception text and an empty
        // title.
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
            // The failure is logged at INFO level. The dialog title is empty and the text is the
            // exception message.
            MainApplication.getLogger().log(Level.INFO, "", e);
            showError("", e.getMessage());
            return;
            
        } catch (PrinterDriverException e) {
            MainApplication.getLogger().log(Level.INFO, "", e);
            showError("", e.getMessage());
            return;
        }
        
        
        
        
        // The forced logout starts from an empty operator. The cashier actually chosen is read
        // back later with getOperator.
        final CashierClearing blankCashier = ForcedLogoutFactory.createEmptyOperator();
        // The checker given to the forced logout dialog and the later isLoggedIn and logOut calls
        // all use this one session registry, so they see the same login state.
        final CashierSessionRegistry values2 = MainApplication.getDatabase().getCashierSessions();
            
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
            CashierClearing loggedCashier = forcedlogoutOperator.getOperator();
            
            // Cashiers holding an external role are turned away before the registry is asked about
            // their login. Either role alone is enough to stop here.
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
                
                // A ConfigException from isLoggedIn or logOut is only printed and logged. The user
                // gets no message, and the cashier's state depends on how far the call got.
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
                    if(askConfirmation(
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
        // Any answer other than NO counts as confirmation. The same rule holds in the other three
        // refresh methods.
        boolean confirm = askConfirmation(
            Messages2.getBundle().getString("TMainAppFrame.Reguly_rabatowe"),
            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_zlecic_teraz_serwerowi_CLPS_odswiezenie_regul_rabatowych_z_CLM"))
            != DialogResult.NO;

        if(!confirm) return;
        
        // The CLPS client is checked only after the user confirms, so a desk without a client
        // still shows the question first and then the error.
        if(MainApplication.getClpsClient() == null)
        {
            //Nie można odświeżyć reguł rabatowych.
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Reguly_rabatowe"),
                Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_odswiezyc_regul_rabatowych_Funkcja_niedostepna"));
            return;
            }
        
        // Each refresh builds a new dialog and monitor, so nothing carries over between runs.
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this, this);
        progressDialog.setTitle(Messages2.getBundle().getString("TMainAppFrame.Pobieranie_regul_rabatowych"));
        // A CashierUser serves as the progress monitor here. The same construction is repeated in
        // each refresh method.
        final ProgressMonitor monitor = new CashierUser(progressDialog, 100L, false, 0);
        TReceiveRuleActivity task = new TReceiveRuleActivity(this, monitor);
        
        // The refresh task runs on its own thread, but this method does not return until
        // waitForCompletion returns or throws. The task and this caller share the one monitor.
        Thread thread = new Thread(task);
        thread.start();
        
        // A ProgressException is only printed. No message is shown and the started thread is left
        // as it is.
        try{
            monitor.waitForCompletion();
        }catch(ProgressException e) {
            e.printStackTrace();
        }
    }
    
    //Asks the CLPS server to refresh the maximum discount from CLM
    final void refreshMaxDiscount()
    {
        boolean confirm = askConfirmation(
            Messages2.getBundle().getString("TMainAppFrame.Maksymalny_rabat"),
            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_zlecic_teraz_serwerowi_CLPS_odswiezenie_maksymalnego_rabatu_z_CLM"))
            != DialogResult.NO;
        
        if(!confirm) return;
        
        if(MainApplication.getClpsClient() == null)
        {
            //Nie można odświeżyć maksymalnego rabatu.
            showError(
                Messages2.getBundle().getString("TMainAppFrame.Maksymalny_rabat"),
                Messages2.getBundle().getString("TMainAppFrame.Nie_mozna_odswiezyc_maksymalnego_rabatu"));
            return;
        }
        
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this, this);
        progressDialog.setTitle(Messages2.getBundle().getString("TMainAppFrame.Pobieranie_maksymalnego_rabatu"));
        final ProgressMonitor monitor = new CashierUser(progressDialog, 100L, false, 0);
        TReceiveMaxDiscountActivity task = new TReceiveMaxDiscountActivity(this, monitor);
        
        Thread thread = new Thread(task);
        thread.start();
        
        try{
            monitor.waitForCompletion();
        }catch(ProgressException e) {
            e.printStackTrace();
        }
    }
    
    
    //Asks the CLPS server to refresh the discount cards from CLM
    final void refreshDiscountCards()
    {
        boolean confirm = askConfirmation(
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
        TReceiveDiscountCardsActivity task = new TReceiveDiscountCardsActivity(this, monitor);
        
        Thread thread = new Thread(task);
        thread.start();
        
        try{
            monitor.waitForCompletion();
        }catch(ProgressException e) {
            e.printStackTrace();
        }
    }
    
    //Asks the CLPS server to refresh the message codes from CLM
    final void refreshMessageCodes()
    {
        boolean confirm = askConfirmation(
            Messages2.getBundle().getString("TMainAppFrame.Kody_wiadomosci"),
            Messages2.getBundle().getString("TMainAppFrame.Czy_napewno_zlecic_teraz_serwerowi_CLPS_odswiezenie_kodow_wiadomosci_z_CLM"))
            != DialogResult.NO;
        
        if(!confirm) return;
        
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
        TReceiveMessageCodesActivity task = new TReceiveMessageCodesActivity(this, monitor);
        
        Thread thread = new Thread(task);
        thread.start();
        
        try{
            monitor.waitForCompletion();
        }catch(ProgressException e) {
            e.printStackTrace();
        }
    }
    
    
    
    //Opens product list editor
    final void openProductListEditor() {
        try {
            
            ProductValidator validator =
                    DataSourceFactory.createProductValidator();
            
            // A ModelCreationException from building the product list model ends in the error
            // dialog, and no editor window opens.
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
            
            // The view mode comes from the view factory itself, not from the caller.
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
        
        // The editor is writable only when PCM72 exchange is used; otherwise it opens read-only.
        // The vat rate, tax rate and currency editors follow the same rule.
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
        
        final boolean readOnly = !(usesPcm72Exchange());

        try {
            // The second argument passed to createVatRateList is always false here.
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
        // The shop editor and the company editor take no read-only flag, unlike the list editors.
        try {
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
        // The document views differ only in the ReceiptType they pass, and each one gets this
        // frame as its owner.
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
        showWindow(AppConfig.getViewFactory().createDocumentView(
                ReceiptType.INTERNAL_DELIVERY_CORRECTION, this), true);
    }
    
    //Opens document of return to a supplier
    final void openSupplierReturnDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.ZWROT_DO_DOSTAWCY, this), true);
    }
    
    //Opens domestic release document
    final void openDomesticReleaseDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.DOMESTIC_RELEASE, this), true);
    }
    
    //Opens inventory handling window
    final void openInventoryDocument() {
        showWindow(AppConfig.getViewFactory().createDocumentView(ReceiptType.INVENTORY, this), true);
    }

    //Opens WasteDocument - used to handle disposed goods
    final void openWasteDocument() {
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
        showWindow(AppConfig.getViewFactory().createDocumentView(
                ReceiptType.PRZESUNIECIE_TOAWRU_PRZECENIONEGO, this), true);
    }

    //Opens safe opening
    final void openSafeOpenDocument() {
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
        // Payment forms are always opened read-only, whatever the exchange mode.
        final boolean readOnly = true;

        try {
            // The print flag, the registered card services and the terminal configurators are read
            // again each time the editor opens.
            final boolean printSalesOrders =
                    MainApplication.getAppContext().isPrintSalesOrders();
            
             ICardPaymentServiceInfo [] cardPaymentProviders = 
                     MainApplication.getCardPaymentManager().getRegisteredServices();
             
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
}
