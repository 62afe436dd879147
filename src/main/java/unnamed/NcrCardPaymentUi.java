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
import pl.com.galnolix.keyboard.KeyboardLayout;
import pl.com.galnolix.pcpos7.application.main.CardFlags;
import pl.com.galnolix.pcpos7.application.main.DocumentFactory;
import pl.com.galnolix.pcpos7.application.main.EventType;
import pl.com.galnolix.pcpos7.application.main.LoginStateSource;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.ProgramListener;
import pl.com.galnolix.pcpos7.application.main.ReportRequest;

final class NcrCardPaymentUi implements TerminalUi, TransactionEngine, ProgramListener {
    private final AppConfig3 terminal;
    final AppLogger logger;
    private PosNcrClient client = null;
    final ReceiptSession receiptSession;
    private MessageBundle messages;
    private NontradeHandler nontradeHandler;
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
    private String packageBarcode;
    private boolean hideHelp;
    private String i18nDir;
    private String nontradeDir;
    private boolean nontradeMode;
    private String soundLoyaltyCard;
    private String[] returnCodes;

    NcrCardPaymentUi(AppConfig3 terminal) {
        this.logger = ConfigFactory.create("NCR", MainApplication.getLoggerConfig());
        this.terminal = terminal;
        this.receiptSession = new ReceiptSession();
        this.serverAddress = this.terminal.getValue("IPServerAddress", "127.0.0.1");
        this.heartBeatTimeout = this.terminal.getValue("HeartBeatTimeout", 0) * 1000;
        this.laneName = this.terminal.getValue("LaneName", "LN101");
        this.scaleWeightDivider = this.terminal.getValue("ScaleWeightDivider", 1000);
        this.couponMask = this.terminal.getValue("CouponMask", "");
        this.pickUpListEnabled = this.terminal.getValue("PickUpList", true);
        this.pickUpListMask = this.terminal.getValue("PickUpListMask", "");
        this.pickUpListXmlDir = this.terminal.getValue("PickUpListXmlDir", "C:\\scot\\config\\");
        this.pickUpListPicturesDir = this.terminal.getValue("PickUpListPicturesDir", "C:\\scot\\image\\PickList\\");
        this.pickUpListLang = this.terminal.getValue("PickUpListLang", "0415;UK;0407;040C;0410");
        this.packageBarcode = this.terminal.getValue("PackageBarcode", "");
        this.cashierLanguage = this.terminal.getValue("CashierLanguage", "0415");
        this.hideHelp = this.terminal.getValue("HideHelp", false);
        this.i18nDir = this.terminal.getValue("i18nDir", "C:\\scot\\config\\");
        this.nontradeDir = this.terminal.getValue("NontradeDir", "C:\\scot\\config\\");
        this.nontradeMode = this.terminal.getValue("NontradeMode", false);
        this.returnCodes = ByteUtils.split(this.terminal.getValue("ReturnCodesList", ""), ";");
        this.soundLoyaltyCard = terminal.getValue("SoundLoyaltyCard", "");
        MainApplication.getTransactionBus().register(this);
        this.startPickUpList(true);
    }

    @Override
    public CashierUser createCashier(String cashierId, int cashierLevel, boolean sale, boolean returns, boolean tenders, boolean customerCard) {
        return new CashierUser(new CashierIdentity(this.logger), 0L, true, 0);
    }

    @Override
    public CashierUser createCashier(String cashierId, int cashierLevel, boolean sale, boolean returns, boolean tenders, boolean customerCard, ActionButton button) {
        return new CashierUser(new CashierIdentity(this.logger), 0L, true, 0);
    }

    @Override
    public void showError(String title, String message) {
        String options = "OK";
        String[] optionsArray = new String[]{options};
        this.client.showMenu(title, message, false, optionsArray, null);
    }

    @Override
    public boolean confirm(String button, String title, String message, boolean defaultYes) {
        return this.client.showConfirmation(title, message, false, true, (IVEShouldBreakListener) null);
    }

    @Override
    public void showWarning(String warningTitle, String warning) {
        String okOption = "OK";
        String[] options = new String[]{okOption};
        this.client.showMenu(warningTitle, warning, false, options, null);
    }

    @Override
    public void reportError(String block, String method, Exception e) {
        if (this.client != null) {
            String options = "OK";
            String[] optionsArray = new String[]{options};
            this.client.showMenu(block, method, false, optionsArray, null);
        } else {
            this.logger.log(Level.SEVERE, "Wystapił błąd przed zainicjowaniem interfejsu: " + block + " " + method + " " + e.toString());
        }

    }

    @Override
    public DialogResult askYesNo(String title, String message) {
        return this.askYesNo(title, message, (KeyboardLayout) null);
    }

    @Override
    public DialogResult askYesNo(String title, String message, KeyboardLayout layout) {
        return this.client.showConfirmation(title, message, false, true, (IVEShouldBreakListener) null) ? DialogResult.YES : DialogResult.NO;
    }

    @Override
    public DialogResult askYesNo(String title, String message, KeyboardKey mnemonic, String tooltip, String imageMode, KeyboardKey iconFactory) {
        return this.client.showConfirmation(title, message, false, true, (IVEShouldBreakListener) null) ? DialogResult.YES : DialogResult.NO;
    }

    @Override
    public void showInfo(String title, String message) {
        if (this.client != null) {
            String options = "OK";
            String[] optionsArray = new String[]{options};
            this.client.showMenu(title, message, false, optionsArray, null);
        } else {
            this.logger.log(Level.SEVERE, "Wystapił błąd przed zainicjowaniem interfejsu: " + title + " " + message);
        }

    }

    @Override
    public void showList(String warningTitle, String warning, List<String> list) {
        String options = "OK";
        String[] optionsArray = new String[]{options};
        this.client.showMenu(warningTitle, warning, false, optionsArray, null);
    }

    @Override
    public void showPanel(String title, JPanel panel) {
    }

    @Override
    public void onKey(KeyboardKey key, KeyboardLayout layout, String shift, String alt, String control, String meta) {
    }

    @Override
    public void onMessage(String code) {
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(0, 0);
    }

    @Override
    public void onStatus(StatusEvent statusEvent) {
    }

    @Override
    public void onReply(ReplyEvent replyEvent) {
    }

    @Override
    public void onData(DataEvent dataEvent) {
    }

    @Override
    public void onDataRemoved(DataEvent dataEvent) {
    }

    @Override
    public void onError(ErrorEvent errorEvent, Exception cause) {
    }

    @Override
    public void onFailure(Exception cause) {
    }

    @Override
    public void printFiscalReport(boolean daily, boolean total) {
        try {
            DialogResult result;
            result = DialogResult.YES;
            FiscalReport fiscalReport = ArrayUtil.fiscalReportOf(MainApplication.getFiscalPrinter());
            result = this.askYesNo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Pytanie"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Czy_na_pewno_chcesz_wykonac_raport_dobowy_fiskalny?"));
            if (result == DialogResult.YES) {
                if (!fiscalReport.hasSales()) {
                    this.showError(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Liczniki_sprzedazy_na_drukarce_sa_zerowe._Nie_mozna_wykonac_raportu_dobowego"));
                }

                fiscalReport.print();
                if (fiscalReport.needsConfirmation()) {
                    result = DialogResult.YES;
                    result = this.askYesNo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_dobowy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Czy_raport_dobowy_zostal_poprawnie_wydrukowany?"));
                    if (result == DialogResult.NO) {
                        this.showError(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Liczniki_sprzedazy_po_raporcie_nie_sa_zerowe._Nie_mozna_wykonac_raportu_dobowego"));
                    }
                }

                fiscalReport.finish();

                try {
                    MainApplication.getPrintService().reprintReceipts(MainApplication.getPos().getShift().getShiftId());
                } catch (LoginRequiredException e) {
                    // skipped when no cashier is logged in
                }
            }
        } catch (FiscalReportException e) {
            this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

    public void printCashStatusReport() {
        this.ensureCashierLoggedIn();

        try {
            DocumentId cashierId = MainApplication.getPos().getShift().getCashier().getId();
            ValueSource shiftSummaryService = MainApplication.getTransactionBus().getValueSource();
            if (shiftSummaryService.getShiftStatus(cashierId) != ShiftStatus.SHIFT_STATUS_CLOSED && shiftSummaryService.getShiftStatus(cashierId) != ShiftStatus.SHIFT_STATUS_OPEN) {
                this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Brak_danych_o_zalogowanym_kasjerze"));
            } else {
                Shift shift = shiftSummaryService.loadShift(shiftSummaryService.findShiftKey(cashierId), null);
                ReportRequest getStockService = new ReportRequest(shift);
                MainApplication.getFiscalPrinter().post(getStockService);
            }
        } catch (Exception e) {
            this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

    public void printCollectedReceipts() {
        try {
            MainApplication.getCardReceiptPrinter().printAllCollectedReceipts(true, null);
        } catch (ECardPaymentPrinterException e) {
            this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_wydruku_raportu_pokwitowan"));
        }

    }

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
                    ICardPaymentService cps = MainApplication.getCardPayments().getServiceByName("");
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(CP_Direction.CPD_DayReport, true, Amount.ZERO, Amount.ZERO, MainApplication.getFiscalPrinter().getDeviceInfo(), 0, 0, "", null, info.getName(), null, MainApplication.getTerminalNumber(), MainApplication.getLanguageCode(), MainApplication.getOperatorCode());
                    ICardPaymentTransaction cpt = cps.createTransaction(new CardPaymentListener(this.client, cps.isFeatureWaitForCardSwipe(), this.terminal, CP_Direction.CPD_DayReport));
                    cpt.executePayment(editor);
                    if (!editor.isAcceptance()) {
                        throw new Exception(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_wydruku_raportu_zmianowego_serwisu_platnosci"));
                    }
                    break;
                }

                ++index;
            }
        } catch (Exception e) {
            this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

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
                    ICardPaymentService cps = MainApplication.getCardPayments().getServiceByName("");
                    ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(CP_Direction.CPD_LastTransaction, true, Amount.ZERO, Amount.ZERO, MainApplication.getFiscalPrinter().getDeviceInfo(), 0, 0, "", null, info.getName(), null, MainApplication.getTerminalNumber(), MainApplication.getLanguageCode(), MainApplication.getOperatorCode());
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
            this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_wydruku"), e.toString());
        }

    }

    @Override
    public StateHandler getStateHandler() {
        return null;
    }

    @Override
    public void onCounterChange(Integer counter, boolean reset) {
    }

    @Override
    public String lookupTag(String sourceEntity, String entryType) {
        ScanResult result = MainApplication.getPos().findEntry(sourceEntity, entryType);
        if (result == null) {
            return "0";
        } else if (result.hasFlag(CardFlags.CUSTOMER_CARD_ONE)) {
            return "1";
        } else {
            return result.hasFlag(CardFlags.CUSTOMER_CARD_TWO) ? "2" : "0";
        }
    }

    @Override
    public String login(String username, String password) {
        PosLoginState posLoginState = (PosLoginState) this.createLoginState();
        posLoginState.login(username, password);

        try {
            ProgramStartingListener listener = new ProgramStartingListener(this);
            MainApplication.getPos().addListener(EventType.LDC_ProgramStarting, listener);

            try {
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

        String errorKey = ((PosLoginState) this.createLoginState()).getErrorKey();
        return errorKey == null ? null : UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR." + errorKey);
    }

    @Override
    public ExportContext createExportContext() {
        return new CardPaymentEditorFactory(this);
    }

    @Override
    public LoginStateSource createLoginState() {
        return PosLoginState.create(this);
    }

    @Override
    public String getLanguage() {
        return MainApplication.getLanguageCode();
    }

    @Override
    public void start() {
        ByteUtils.sleep(2000);
        MainApplication.getPos().reload();
        this.client = PosNcrClientFactory.create(this.logger, this, this.serverAddress, this.heartBeatTimeout, this.laneName, this.scaleWeightDivider, this.cashierLanguage, this.hideHelp);
        this.messages = new MessageBundle(this.i18nDir);
        this.nontradeHandler = new NontradeHandler(this.logger, this.nontradeDir, this.nontradeMode);
        this.nontradeHandler.start();
    }

    @Override
    public void dispose() {
        MainApplication.getTransactionBus().unregister(this);
    }

    @Override
    public String startProgram() {
        try {
            this.receiptSession.close();
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
        }

        try {
            MainApplication.getPos().addListener(new LoginListener(this), true);
            return null;
        } catch (ShiftCloseException e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
            return e.toString();
        }
    }

    @Override
    public void exitProgram() {
        try {
            this.receiptSession.close();
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
        }

        try {
            MainApplication.getPos().addListener(new LoginListener(this), true);
        } catch (ShiftCloseException e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
        }

        MainApplication.shutdownApplication();
        System.exit(0);
    }

    @Override
    public List<ItemResult> handleCardScan(Message message) {
        this.ensureCashierLoggedIn();
        ArrayList results = new ArrayList();
        if (!this.receiptSession.isActive()) {
            try {
                this.receiptSession.begin();
                if (this.nontradeHandler.isNontradeActive()) {
                    try {
                        String cardNumber = this.scanCustomerCard();
                        this.receiptSession.setNontradeCard(true);
                        this.receiptSession.setCardNumber(cardNumber);
                    } catch (Exception e) {
                        this.logger.log(Level.SEVERE, e.toString());

                        try {
                            this.receiptSession.close();
                        } catch (Exception closeError) {
                            this.logger.log(Level.SEVERE, "Błąd podczas anulowania paragonu " + e.toString());
                        }

                        String title = UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TPosNCRCardPaymentVisualEditor.Informacja");
                        String message2 = this.messages.lookup(this.client.getCustomerLanguage(), "NIEPRAWIDLOWA_KARTA_KLIENTA", UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nieprawidlowa_karta_klienta"));
                        this.client.showMessage(title, message2, true, true, (String) null);
                        ItemResult itemResult = new ItemResult();
                        itemResult.setFailed(true);
                        itemResult.setMessage(e.getLocalizedMessage());
                        results.add(itemResult);
                        return results;
                    }
                }

                ItemResult itemResult = new ItemResult();
                itemResult.setAccepted(true);
                results.add(itemResult);
                return results;
            } catch (Exception e) {
                this.logger.log(Level.SEVERE, e.toString());

                try {
                    this.receiptSession.close();
                } catch (Exception closeError) {
                    this.logger.log(Level.SEVERE, "Błąd podczas anulowania paragonu " + e.toString());
                }

                this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_aplikacji_POS"), this.describeError(e));
                ItemResult itemResult = new ItemResult();
                itemResult.setFailed(true);
                itemResult.setMessage(e.getLocalizedMessage());
                results.add(itemResult);
                return results;
            }
        } else {
            return results;
        }
    }

    @Override
    public List<ItemResult> handleScan(Message message) {
        this.ensureCashierLoggedIn();
        ArrayList results = new ArrayList();
        ArrayList errorResults = new ArrayList();
        String symbology = message.get("ScanCodeType");
        results.addAll(this.handleCardScan(message));
        if (!this.receiptSession.isActive()) {
            return results;
        } else {
            if (this.receiptSession.hasCustomerCard() && this.receiptSession.isCardValid()) {
                Object scannedItem = null;
                ItemResult itemResult2 = new ItemResult();
                itemResult2.setItemType(ItemType.CustomerCard);
                itemResult2.setCardNumber(this.receiptSession.getCardNumber());
                results.add(itemResult2);
            }

            if (symbology != null && symbology.equals("qrcode")) {
                for (String barcode : ByteUtils.wrap(ByteUtils.split(message.get("UPC"), ByteUtils.DELIMITER), 13)) {
                    if (barcode.length() > 0) {
                        ItemResult itemResult = this.addScannedItem(barcode, null, null, null);
                        if (!itemResult.isFailed() && !itemResult.hasChildren()) {
                            results.add(itemResult);
                        } else {
                            errorResults.add(itemResult);
                        }
                    }
                }

                results.addAll(errorResults);
                return results;
            } else {
                ItemResult itemResult = this.addScannedItem(message.get("UPC"), message.get("Price"), message.get("Quantity"), message.get("Weight"));
                results.add(itemResult);
                return results;
            }
        }
    }

    private ItemResult addScannedItem(String upc, String price, String quantity, String weight) {
        ItemResult itemResult = new ItemResult();
        itemResult.setCode(upc);

        try {
            if (upc == null) {
                itemResult.setError(true);
                return itemResult;
            }

            boolean isReturn = false;
            String[] returnCodes = this.returnCodes;
            for (String returnCode : returnCodes) {
                if (returnCode.equals(upc)) {
                    isReturn = true;
                }
            }

            ItemService itemService = this.receiptSession.sale.itemService();
            ProductAddRequest request = new ProductAddRequest(price, quantity, weight, this.scaleWeightDivider, this.client, upc, isReturn);

            try {
                Object lookupContext = null;
                LookupResult lookupResult = itemService.add(upc, request, AppConfig.current().getPriceSettings(), false);
                if (lookupResult == LookupResult.PRODUCT_FOUND) {
                    itemResult.setItemType(ItemType.Product);
                } else {
                    if (lookupResult != LookupResult.CUSTOMER_CARD_FOUND) {
                        throw new Exception();
                    }

                    itemResult.setItemType(ItemType.CustomerCard);
                }
            } catch (Exception e) {
                itemResult.setError(true);
                return itemResult;
            }

            if (itemResult.getItemType() == ItemType.Product) {
                Product product = this.receiptSession.sale.itemService().getProduct();
                if (request.isReturn) {
                    itemResult.setDescription(ProductAddRequest.descriptionOf(product));
                    itemResult.setCodeValue(ProductAddRequest.codeOf(product));
                    itemResult.setBarcode(ProductAddRequest.barcodeOf(product, upc));
                    this.receiptSession.sale.rollbackItem();
                    return itemResult;
                }

                if (isReturn && !this.receiptSession.isNegated()) {
                    itemResult.setBlocked(true);
                    itemResult.setMessage(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Wartosc_zwrotow_przekracza_wartosc_wydanych_opakowan"));
                    this.receiptSession.sale.rollbackItem();
                    return itemResult;
                }

                CashbackAmount packagePrice1 = Amount.ZERO;
                CashbackAmount packagePrice2 = Amount.ZERO;
                if (this.receiptSession.sale.lastValue().isPositive()) {
                    packagePrice1 = this.receiptSession.sale.lastValue();
                    if (this.receiptSession.sale.isNegated()) {
                        packagePrice1 = packagePrice1.negate();
                    }
                } else {
                    packagePrice2 = this.receiptSession.sale.lastValue();
                }

                if (!this.receiptSession.hasCard()) {
                    itemResult.setUnit(ProductAddRequest.unitOf(product));
                }

                itemResult.setStock(ProductAddRequest.stockOf(product));
                itemResult.setPricing(ProductAddRequest.categoryOf(product.getCategory()), packagePrice1, packagePrice2, this.receiptSession.sale.total(), this.receiptSession.sale.position());

                try {
                    ItemResult packageResult = new ItemResult();
                    DocumentId linkedId = product.getLinkedId();
                    if (!linkedId.isEmpty()) {
                        Product packageProduct = ArrayUtil.productOf(ArrayUtil.database().products().find(linkedId));
                        packageResult.setItemType(ItemType.Product);
                        packageResult.setCode(packageProduct.getName());
                        packageResult.setPricing(packageProduct.getCategory(), packagePrice1, packagePrice2, packageProduct.getPrice(), this.receiptSession.sale.position() + 1);
                        itemResult.addChild(packageResult);
                    }
                } catch (Exception e) {
                    this.logger.log(Level.SEVERE, "Błąd podczas odczytu powiązanego opakowania " + e.toString());
                }

                this.receiptSession.sale.confirm();
            } else if (itemResult.getItemType() == ItemType.CustomerCard) {
                this.receiptSession.setCardPending(true);
                this.receiptSession.setCardNumber(upc);
            }

            return itemResult;
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.toString());
            this.showInfo(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_aplikacji_POS"), this.describeError(e));
            itemResult.setError(true);
            return itemResult;
        }
    }

    @Override
    public String cancelItem(String position) {
        ReceiptLines lines = this.receiptSession.lines;

        for (int i = 0; i < lines.count(); ++i) {
            ReceiptLine editabletem;
            try {
                editabletem = lines.get(i);
            } catch (SafeDocumentException e) {
                continue;
            }

            if (editabletem.position() == Integer.parseInt(position)) {
                try {
                    this.receiptSession.receipt.lines().cancel(i, true);
                    return null;
                } catch (SafeDocumentException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_podczas_anulowania_pozycji");
                }
            }
        }

        return null;
    }

    @Override
    public ItemResult setItemQuantity(String position, String quantity) {
        ItemResult itemResult = new ItemResult();
        ReceiptLines lines = this.receiptSession.lines;

        for (int i = 0; i < lines.count(); ++i) {
            ReceiptLine editabletem;
            try {
                editabletem = lines.get(i);
            } catch (SafeDocumentException e) {
                continue;
            }

            if (editabletem.position() == Integer.parseInt(position)) {
                try {
                    if (this.receiptSession.receipt.mode() != ReceiptMode.PrzyjecieOpakowan && this.receiptSession.receipt.mode() != ReceiptMode.WydaniePrezentu) {
                        editabletem.setQuantityBack(Amount.of(quantity).divide(Amount.CENT_FACTOR, 3));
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
                } catch (SafeDocumentException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    itemResult.setMessage(this.describeError(e));
                    return itemResult;
                }
            }
        }

        return itemResult;
    }

    @Override
    public ItemResult setItemPrice(String position, String price) {
        ItemResult itemResult = new ItemResult();
        ReceiptLines lines = this.receiptSession.lines;

        for (int i = 0; i < lines.count(); ++i) {
            ReceiptLine editabletem;
            try {
                editabletem = lines.get(i);
            } catch (SafeDocumentException e) {
                continue;
            }

            if (editabletem.position() == Integer.parseInt(position)) {
                try {
                    if (false) {
                        throw (WarningException) null;
                    }
                    editabletem.setPrice(Amount.of(price));
                    editabletem.commit();
                    return itemResult;
                } catch (NumberFormatException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return itemResult;
                } catch (WarningException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    return itemResult;
                } catch (SafeDocumentException e) {
                    this.logger.log(Level.SEVERE, e.toString());
                    itemResult.setMessage(this.describeError(e));
                    return itemResult;
                }
            }
        }

        return itemResult;
    }

    private void ensureCashierLoggedIn() {
        try {
            MainApplication.getPos().getShift();
        } catch (LoginRequiredException e) {
            this.logger.log(Level.INFO, "Kasjer niezalogowany. Próba logowania.");

            try {
                String encUserId = this.terminal.getValue("LastUserId");
                String encPassword = this.terminal.getValue("LastPassword");
                String userIdDecrypted = CredentialCodec.decode(encUserId);
                String passwordDecrypted = CredentialCodec.decode(encPassword);
                String loginResult = this.login(userIdDecrypted, passwordDecrypted);
                if (loginResult != null) {
                    throw new Exception(loginResult);
                }
            } catch (Exception loginError) {
                this.logger.log(Level.SEVERE, "Nieudana próba logowania: " + loginError.toString());
            }
        }

    }

    @Override
    public String cancelSale(boolean suspend) {
        if (this.receiptSession.receipt != null) {
            try {
                if (false) {
                    throw (SafeDocumentException) null;
                }
                this.receiptSession.receipt.close(suspend, null);
            } catch (SafeDocumentException e) {
                if (e.code() != FiscalErrorCode.FISCAL_PRINT_ERROR && !suspend) {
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
    public int getItemCount() {
        return this.receiptSession.receipt != null ? this.receiptSession.receipt.getLineCount() : 0;
    }

    @Override
    public PaymentState getPaymentState() {
        return this.receiptSession.state();
    }

    @Override
    public TenderResult acceptTender(TenderType tenderType, String amountStr) {
        TenderResult result = new TenderResult();
        Object document = null;
        Object receipt = null;
        DocumentSource transaction = this.receiptSession.receipt.getSourceKind();
        String ftc = null;
        String fp = null;
        PaymentState state = this.getPaymentState();
        CashbackAmount passed = Amount.ZERO;
        CashbackAmount remaining = state.amount.divide(Amount.CENT_FACTOR, 3);
        CashbackAmount amount = Amount.of(amountStr).divide(Amount.CENT_FACTOR, 3);

        try {
            TenderList tenders = this.receiptSession.getTenderList();
            if (tenderType == TenderType.Credit) {
                this.runCardSale(Amount.of(amountStr).divide(Amount.CENT_FACTOR, 3));
            } else if (tenderType == TenderType.Tender21) {
                String[] choice = this.chooseReceiptType(tenders);
                ftc = choice[0];
                fp = choice[1];
            } else if (tenderType == TenderType.Tender22) {
                this.applyDiscount();
                ReceiptStatus status = this.receiptSession.receipt.getStatus();
                if (status.isOk()) {
                }

                if (status.isFailed()) {
                    throw new Exception(status.getError());
                }
            } else if (tenderType == TenderType.Tender23) {
                if (this.receiptSession.state().amount.compareTo(this.receiptSession.state().limit) != 0) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nie_mozna_dodac_kuponu_paragon_czesciowo_zaplacony"));
                }

                this.applyCoupon();
                ReceiptStatus status = this.receiptSession.receipt.getStatus();
                if (status.isOk()) {
                }

                if (status.isFailed()) {
                    throw new Exception(status.getError());
                }
            } else if (tenderType == TenderType.Tender20) {
                if (this.receiptSession.state().amount.compareTo(this.receiptSession.state().limit) != 0) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nie_mozna_dodac_kuponu_paragon_czesciowo_zaplacony"));
                }

                this.scanCustomerCard();
                ReceiptStatus status = this.receiptSession.receipt.getStatus();
                if (status.isOk()) {
                }

                if (status.isFailed()) {
                    throw new Exception(status.getError());
                }
            } else if (tenderType == TenderType.Tender24) {
                this.enterNip();
            }

            if (tenderType != TenderType.Tender22 && tenderType != TenderType.Tender23 && tenderType != TenderType.Tender20 && tenderType != TenderType.Tender24) {
                TenderLine line = this.receiptSession.addTender(tenders, tenderType, ftc, fp);
                if (tenderType == TenderType.Tender21) {
                    amount = this.resolveVoucherPayment(line, ftc, fp);
                    if (amount == null) {
                        throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
                    }

                    if (amount.compareTo(remaining) == 1 && !line.getPayment().isChangeAllowed()) {
                        amount = remaining;
                    }

                    if (ftc.equals("Spoof") || ftc.length() == 0) {
                        line.setAmount(line.getValue().add(amount));
                    }
                } else {
                    line.setAmount(line.getValue().add(amount));
                }

                CashbackAmount change = remaining.subtract(amount);
                if (change.signum() < 0) {
                    change = change.negate();
                } else if (change.signum() > 0) {
                    change = Amount.ZERO;
                }

                if (!change.isZero()) {
                    tenders.add(change);
                }

                line.commit();
                tenders.commit();
                transaction.save();
            }

            result.setItemCount(this.getItemCount());
            result.setState(this.getPaymentState());
            if (tenderType != TenderType.Tender22 && tenderType != TenderType.Tender23 && tenderType != TenderType.Tender20 && tenderType != TenderType.Tender24) {
                result.setAmountPaid(amount.multiply(Amount.CENT_FACTOR).format("0"));
            } else {
                result.setAmountPaid("0");
            }

            try {
                if (this.closeReceipt()) {
                    result.setClosed(true);
                }
            } catch (Exception e) {
                result.setFailed(true);
                throw new Exception(e);
            }

            result.setAccepted(true);
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.toString());
            result.setItemCount(this.getItemCount());
            if (tenderType == TenderType.Tender24) {
                result.setMessage(this.describeError(e));
            } else {
                result.setMessage(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Blad_podczas_akceptacji_platnosci") + ": " + this.describeError(e));
            }

            result.setState(this.getPaymentState());
        }

        return result;
    }

    private void runCardSale(CashbackAmount amount) throws Exception {
        ICardPaymentService cps = MainApplication.getCardPayments().getServiceByName("");
        CardPaymentListener cpl = new CardPaymentListener(this.client, cps.isFeatureWaitForCardSwipe(), this.terminal, CP_Direction.CPD_Sale);
        ICardPaymentEditor editor = this.createSaleEditor(amount);
        ICardPaymentTransaction cpt = cps.createTransaction(cpl);
        if (CardPaymentMonitor.instance != null) {
            CardPaymentMonitor.instance.report(MonitorChannel.CARD, TCardPaymentFactory.TMonCardPaymentOperationTypes.ExecutePayment, "");
        }

        cpt.executePayment(editor);
        if (CardPaymentMonitor.instance != null) {
            CardPaymentMonitor.instance.report(MonitorChannel.CARD, TCardPaymentFactory.TMonCardPaymentOperationTypes.IsAcceptance, String.valueOf(editor.isAcceptance()));
        }

        if (cpl.isCancelled()) {
            throw new Exception("Płatność anulowana");
        } else if (!editor.isAcceptance()) {
            throw new Exception("Płatność zakończona niepowodzeniem");
        }
    }

    private ICardPaymentEditor createSaleEditor(CashbackAmount amount) {
        int cp = 0;
        String cashierName = "";
        PageRef pageRef = null;

        try {
            cp = MainApplication.getPos().getShift().getCashier().getLevel();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, e.getMessage());
        }

        try {
            cashierName = MainApplication.getPos().getShift().getCashier().getName();
        } catch (LoginRequiredException e) {
            this.logger.log(Level.WARNING, e.getMessage());
        }

        try {
            if (false) {
                throw (ConfigException) null;
            }
            pageRef = MainApplication.getTransactionBus().getPageSource().getPageRef();
        } catch (ConfigException e) {
            this.logger.log(Level.SEVERE, e.getMessage());
        }

        return TCardPaymentFactory.createCardPaymentEditor(CP_Direction.CPD_Sale, false, amount, Amount.ZERO, MainApplication.getFiscalPrinter().getDeviceInfo(), this.receiptSession.receipt.getLineCount(), cp, cashierName, pageRef, "", this.receiptSession.receipt.getReceiptNo(), MainApplication.getTerminalNumber(), MainApplication.getLanguageCode(), MainApplication.getOperatorCode());
    }

    private String[] chooseReceiptType(TenderList tenders) throws Exception {
        String voucherLabel = this.messages.lookup(this.client.getCustomerLanguage(), "BON_PCL", UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Bon"));
        String[] names = this.receiptSession.receiptNames(tenders, voucherLabel);
        String[] codes = this.receiptSession.receiptCodes(tenders);
        String[] result = new String[2];
        int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Wybierz_typ_bonu"), null, names, true, DialogMode.CmCustomDataEntryWith4Buttons, true);
        if (choice == -1) {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
        } else {
            result[0] = codes[choice];
            result[1] = names[choice];
            return result;
        }
    }

    private CashbackAmount resolveVoucherPayment(TenderLine line, String ftc, String fp) throws TenderException {
        this.logger.log(Level.INFO, "Wybrano serwis bonów: \"" + ftc + "\"");
        if (!ftc.equals("Spoof") && ftc.length() != 0) {
            String voucherId = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_bonem"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Skanuj_bon_w_celu_dodania_do_paragonu"), true, true, null);
            return voucherId != null && voucherId.length() != 0 ? this.receiptSession.addVoucher(line, voucherId) : null;
        } else {
            String amountStr = this.client.promptAmount(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_bonem"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Podaj_wartosc_bonu") + " " + fp, false);
            return amountStr != null ? Amount.of(amountStr).divide(Amount.CENT_FACTOR, 2) : null;
        }
    }

    private void applyDiscount() throws Exception {
        Discount discount = this.receiptSession.receipt.getDiscounts().first();
        if (!discount.isEmpty()) {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Rabat_zostal_juz_dodany"));
        } else {
            String[] options = new String[]{UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Rabat_procentowy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Rabat_kwotowy")};
            int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Wybierz_typ_rabatu"), null, options, false, DialogMode.Default, false);
            if (choice == 0) {
                int promote = this.client.promptNumber(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Rabat_procentowy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Podaj_wartosc_procentowa_rabatu"), false, "99v99", false);
                if (promote == -1) {
                    throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_anulowana"));
                }

                try {
                    this.receiptSession.receipt.addDiscount(DiscountType.RATE, Amount.of(promote).divide(Amount.CENT_FACTOR, 3), RateSource.NOT_DEFINED);
                } catch (SafeDocumentException e) {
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
                    this.receiptSession.receipt.addDiscount(DiscountType.VALUE, Amount.of(value).divide(Amount.CENT_FACTOR, 3), RateSource.NOT_DEFINED);
                } catch (SafeDocumentException e) {
                    this.logger.log(Level.WARNING, "Błąd nadawania rabatu: " + e.toString());
                }
            }

        }
    }

    private void applyCoupon() throws Exception {
        CouponSet coupons = this.receiptSession.receipt.getCoupons();
        if (coupons.getCodes().length > 0 && coupons.getType() != CouponType.StandardCoupon) {
            throw new Exception("Kupony zostały już przypisane, Typ kuponów nie może być zmieniony");
        } else {
            String code = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Platnosc_kuponem"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Podaj_kod_kuponu"), false, true, null);
            if (code != null) {
                CouponCode coupon = ArrayUtil.couponOf(code, Amount.ZERO);
                this.receiptSession.addCoupon(coupon);

                try {
                    CouponListener cl = new CouponListener(this);
                    this.receiptSession.receipt.addCouponListener(cl);
                    if (this.receiptSession.receipt.getCouponSink() != null) {
                        this.receiptSession.receipt.getCouponSink().addCouponListener(cl);
                    }
                } catch (SafeDocumentException e) {
                    throw new Exception("Nie mozna dodac kodu kuponu " + e.getMessage());
                }
            }

        }
    }

    private boolean closeReceipt() throws Exception {
        CashbackAmount toPay = this.getPaymentState().amount;

        while (true) {
            try {
                if (toPay.signum() > 0) {
                    return false;
                }

                ReceiptPrintJob printJob = new ReceiptPrintJob();
                ReceiptFinalizeListener finalizeListener = new ReceiptFinalizeListener(this, this);
                this.receiptSession.receipt.print(printJob, finalizeListener, ReceiptType2.RECEIPT);
                printJob.run();
                ReceiptFinalizer.finalize(this.receiptSession.receipt);
                this.receiptSession.close();
                this.playCouponSound();
                this.startPickUpList(false);
                return true;
            } catch (Exception e) {
                String[] options = new String[]{UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Probuj_ponownie"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Anuluj_paragon")};
                int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Blad_aplikacji_POS"), this.describeError(e), options, false, DialogMode.Default, true);
                if (choice != 0) {
                    throw new Exception(this.describeError(e));
                }
            }
        }
    }

    private void playCouponSound() {
        try {
            String sound = this.terminal.getValue("SoundCouponsPrint", "");
            if (sound != null && sound.length() > 0 && this.receiptSession.receipt.getCouponSink() != null) {
                int couponCount = 0 + this.receiptSession.receipt.getCouponSink().getIssuedVouchers().length + this.receiptSession.receipt.getCouponSink().getIssuedCoupons().length;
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

    @Override
    public String payIn(String amountStr) {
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
            if (!MainApplication.getPos().getShift().isOpen()) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Zmiana_kasjera_nie_jest_otwarta");
            }

            FiscalDocument document = ArrayUtil.documentOf(ReceiptType.PAY_IN);
            document.setShift(MainApplication.getPos().getShift().getCashier());
            SafeDocument doc = DocumentFactory.create(document, MainApplication.getPrintService(), AppConfig.current().getDocumentSettings(), true);
            TenderList tenders = doc.getTenders();
            if (tenders == null) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Brak_waluty_domyslnej");
            }

            for (int i = 0; i < tenders.size(); ++i) {
                TenderLine editable = tenders.get(i);
                if (editable.getPayment().getKind() == PaymentKind.CASH) {
                    editable.setAmount(amount);
                    editable.commit();
                    tenders.commit();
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

    @Override
    public String payOut(String amountStr) {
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
            if (!MainApplication.getPos().getShift().isOpen()) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Zmiana_kasjera_nie_jest_otwarta");
            }

            FiscalDocument document = ArrayUtil.documentOf(ReceiptType.PAY_OUT);
            document.setShift(MainApplication.getPos().getShift().getCashier());
            SafeDocument doc = DocumentFactory.create(document, MainApplication.getPrintService(), AppConfig.current().getDocumentSettings(), true);
            TenderList tenders = doc.getTenders();
            if (tenders == null) {
                return UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Brak_waluty_domyslnej");
            }

            for (int i = 0; i < tenders.size(); ++i) {
                TenderLine editable = tenders.get(i);
                if (editable.getPayment().getKind() == PaymentKind.CASH) {
                    editable.setAmount(amount);
                    editable.commit();
                    tenders.commit();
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
    public String getStatus() {
        return this.receiptSession.status();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void resetSession() {
        this.receiptSession.setNontradeCard(false);
        this.receiptSession.setNip((String) null);
    }

    @Override
    public void onIdle() {
    }

    private String describeError(Exception error) {
        String exceptions = error.toString();
        if (exceptions.contains(":")) {
            exceptions = exceptions.substring(exceptions.indexOf(":") + 2, exceptions.length());
        }

        return exceptions.replaceAll("ż", "z").replaceAll("ź", "z");
    }

    @Override
    public void checkReceiptState() {
        if (this.receiptSession != null && this.receiptSession.receipt != null) {
            ReceiptStatus status = this.receiptSession.receipt.getStatus();
            if (status.isOk()) {
                this.onIdle();
            } else if (status.isFailed()) {
                this.logger.log(Level.SEVERE, status.getError());
            }
        }

    }

    @Override
    public void onButton(String action) {
        if (action.equals("PosButton7Pressed")) {
            ReportKind getStockService = ReportKind.None;
            String[] options = new String[]{UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_fiskalny"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_stanu_kasy"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_pokwitowan_kart_platniczych"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_zamkniecia_dnia_-_serwis_platnosci"), UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Raport_ostatniej_transakcji_-_serwis_platnosci")};
            int choice = this.client.showOptions(UiTexts.forLanguage(this.client.getCashierLanguage()).get("TUiPosNCR.Wybierz_typ_raportu"), null, options, false, DialogMode.Default, true);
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
            int number = this.client.promptNumber(result, msg, true, "99", true);
            if (number > 0) {
                try {
                    ItemService itemService = this.receiptSession.sale.itemService();
                    ProductAddRequest request = new ProductAddRequest(null, Integer.toString(number), null, this.scaleWeightDivider, this.client, this.packageBarcode, false);
                    itemService.add(this.packageBarcode, request, ItemFlag.NO, false);
                    this.receiptSession.sale.confirm();
                    ArrayList results = new ArrayList();
                    ReceiptLine line = this.receiptSession.lines.get(this.receiptSession.lines.count() - 1);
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

                    itemResult.setCode(line.getItem().getProduct().getName());
                    CashbackAmount price = line.getItem().getProduct().getBasePrice().subtract(line.getQuantity().divide(line.getValue(), 3));
                    itemResult.setPricing(ProductAddRequest.categoryOf(line.getItem().getProduct().getCategory()), result1, result2, price, line.position());
                    results.add(itemResult);
                    this.client.sendItems(results);
                    this.receiptSession.setTendering(true);
                } catch (Exception e) {
                    this.logger.log(Level.SEVERE, "Błąd podczas dodawania opakowania: " + e.toString());
                }
            }
        }

    }

    private void runReport(ReportKind action) {
        switch (action) {
            case FiscalReport:
                this.printFiscalReport(false, true);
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

    public void startPickUpList(boolean isForce) {
        if (this.pickUpListEnabled) {
            if (AppConfig.current().isDue(this.calendar) || isForce) {
                PickUpListGenerator pickUpListThread = new PickUpListGenerator(this);
                Thread thread = new Thread(pickUpListThread, "TUiPosNCR.generateXMLPickUpList");
                thread.start();
            }

        }
    }

    private String scanCustomerCard() throws Exception {
        String code = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Karta_klienta"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Skanuj_karte_w_celu_dodania_do_paragonu"), true, false, this.soundLoyaltyCard);

        try {
            if (code == null) {
                throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Dodanie_karty_anulowane"));
            } else {
                this.receiptSession.receipt.getCustomer().registerCard(code, null);
                this.receiptSession.setCardPending(true);
                return code;
            }
        } catch (Exception e) {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Nie_mozna_zarejestrowac_karty_klienta") + this.describeError(e));
        }
    }

    private void enterNip() throws Exception {
        String nip = this.client.promptBarcode(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Podaj_NIP"), UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Wpisz_NIP_aby_dodac_na_paragon"), true, false, null);
        if (nip != null) {
            if (AppConfig.getValidator().isValidNip(nip)) {
                this.receiptSession.receipt.getCustomer().assignNip(nip);
            } else {
                throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.NIP_niepoprawny"));
            }
        } else {
            throw new Exception(UiTexts.forLanguage(this.client.getCustomerLanguage()).get("TUiPosNCR.Dodanie_NIP_anulowane"));
        }
    }
}
