package unnamed;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.paramconfig.ParamConfigSource;
import pl.com.galnolix.pcpos7.application.main.AppFunction;
import pl.com.galnolix.pcpos7.application.main.AppVariant;
import pl.com.galnolix.pcpos7.application.main.AppView;
import pl.com.galnolix.pcpos7.application.main.DataModules;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainWindow;
import pl.com.galnolix.pcpos7.application.main.OperatorDataSource;
import pl.com.galnolix.pcpos7.application.main.ViewDefaults;
import pl.com.galnolix.pos72db.Booking;

/**
 * Main window: it opens the editors and views, and it creates receipt tabs, both plain and from
 * orders or tables.
 */
public class MainAppFrame extends BaseFrame implements MainWindow, ReceiptTabListener {

    MainPanel contentPanel;

    boolean active = false;

    private ReceiptListView currentView = null;
    private HashMap<ImageKey, ImageCache<String, BufferedImage>> imageCache = null;

    /**
     * These three prompt modes are read once, when the frame is constructed, and
     * needsReceiptPrompt uses them as captured.
     */
    SettingsReader configProvider = AppConfig.settings().getReceiptPromptMode();

    ConfigStore appSettings = AppConfig.settings().getStoreReceiptPromptMode();

    private SessionInfo appSettings2 = pl.com.galnolix.pcpos7.application.main.MainApplication.getSessionState().getReceiptPromptMode();
    private boolean busy = false;

    /**
     * This field is static, so it is shared by every instance of the frame.
     */
    protected static AppView activeView = null;
    private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";

    final void openOperatorListEditor() {
        // New records are refused while PCM72 exchange is in use.
        boolean newAllowed = !usesPcm72Exchange();
        try {
            ItemKinds kindProvider = ItemKindResolver.loadItemKinds(DataModules.getDeviceData(), this.getOwnerFrame());
            PosDevice posPrinter = null;
            // Without a device context the operator editor is built with a null printer instead of
            // failing.
            if (pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext() != null) {
                posPrinter = PosDeviceFactory.createDevice(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection(), pl.com.galnolix.pcpos7.application.main.MainApplication.getPosNumber(), PosType.PosPrinter, kindProvider);
            }
            OperatorList tableEditor = OperatorLists.create(new OperatorDataSource(pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getOperators()), super.getOwnerFrame(), posPrinter);
            showView(AppConfig.views().createEditor(this, tableEditor, newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (OperatorListException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showException(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
        } catch (DeviceException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showException(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
        } catch (ItemKindException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showException(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_operatorow"), e);
        }
    }

    final void openCardFormatEditor() {
        try {
            CardFormatList editor = CustomerDataFactory.loadCardFormats(DataModules.getCardFormatData());
            showView(AppConfig.views().createEditor(this, editor, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CustomerDataException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showException(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_formatow_kart"), e);
        }
    }

    final void openCustomerListEditor() {
        try {
            CustomerList newDeliveryEditor = CustomerDataFactory.loadCustomers(DataModules.getCustomerData(), DataModules.getCardFormatData());
            showView(AppConfig.views().createEditor(this, newDeliveryEditor, AppConfig.views().getLookupService(), pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CustomerDataException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showException(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_listy_klientow"), e);
        }
    }

    final void openCodeFormatEditor() {
        boolean newAllowed = !usesPcm72Exchange();
        try {
            CodeFormatList codeFormats = DataModules.getCodeFormats();
            showView(AppConfig.views().createEditor(this, codeFormats, newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CodeFormatException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showException(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_formatow_kodow"), e);
        }
    }
    
    final void openCategoryEditor() {
        boolean newAllowed = !usesPcm72Exchange();
        try {
            CategoryList catalog = ItemKindResolver.loadCategories(
                DataModules.getCategoryData(), pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger());
            showView(AppConfig.views().createEditor(this, catalog, new CategoryEditorSupport(), newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CategoryException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", e);
            showException(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_utworzenia_edytora_kategorii"), e);
        }
    }
    
    final void openExchangeImportEditor() {
        boolean newColumnAllowed = true;

        try {
            // Both operands of the single & are evaluated, so the setting is read even when PCM72
            // exchange is off. If reading it throws, new columns stay allowed.
            newColumnAllowed = !(usesPcm72Exchange() & pl.com.galnolix.pcpos7.application.main.MainApplication.getSettings().getValue("ExchangeEngine", "PCM72_ImportConfigParam").equals("Y"));
        } catch (SettingsException ex) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", ex);
        }

        ImageCache imageCache = ParamConfigs.create((ParamSource) new ParamConfigSource(
            pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getParamStore()), (BufferedImage) null, getOwnerFrame());
        showView(AppConfig.views().createEditor(this, imageCache, newColumnAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
    }

    final void openDocumentEditor() {
        try {
            DocumentStudio studio = pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getDocumentStudio();
            DocumentOwner owner = null;
            ValueTable storingData =  null;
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
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, "", ex);
        }
    }

    public void openPaymentsView() {
        // When checkAccess refuses, nothing is shown and the method simply returns.
        if (!checkAccess(AppFunction.PAYMENTS, "")) {
            return;
        }
        showView(PaymentsViews.createView(this, ViewDefaults.DEFAULT_STYLE, ViewDefaults.HEADER_STYLE), true);
    }

    public void openStockView() {
        if (!checkAccess(AppFunction.STOCK, "")) {
            return;
        }
        showView(StockViews.createView(this, ViewDefaults.DEFAULT_STYLE, ViewDefaults.HEADER_STYLE, ViewDefaults.STOCK_STYLE), true);
    }

    final void openDeliveryEditor() {
        try {
            DeliveryList deliveryEditor = CustomerDataFactory.loadDeliveries(DataModules.getCustomerData());
            // New deliveries are refused while PCM72 exchange is in use and also when the loaded
            // list is read-only.
            boolean newAllowed = !usesPcm72Exchange() && !deliveryEditor.isReadOnly();
            showView(AppConfig.views().createEditor(this, deliveryEditor, newAllowed, pl.com.galnolix.pcpos7.application.main.MainApplication.getUserRights()), true);
        } catch (CustomerDataException e) {
            showWarning("", e.getMessage());
        }
    }

    final void openPrinterEditor() {
        try {
            ItemKinds itemKind = ItemKindResolver.loadItemKinds(DataModules.getDeviceData(), getOwnerFrame());
            PosDevice posPrinter = PosDeviceFactory.createDevice(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection(), pl.com.galnolix.pcpos7.application.main.MainApplication.getPosNumber(), PosType.PosPrinter, itemKind);
            showView(AppConfig.views().createEditor(this, posPrinter), true);
        } catch (DeviceException e) {
            showWarning("", e.getMessage());
        } catch (ItemKindException e) {
            showWarning("", e.getMessage());
        }
    }

    final void openLabelScaleEditor() {
        try {
            ItemKinds itemKind = ItemKindResolver.loadItemKinds(DataModules.getDeviceData(), getOwnerFrame());
            PosDevice posLabelScale = PosDeviceFactory.createDevice(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection(), 999, PosType.LabelScale, itemKind);
            showView(AppConfig.views().createEditor(this, posLabelScale), true);
        } catch (DeviceException e) {
            showWarning("", e.getMessage());
        } catch (ItemKindException e) {
            showWarning("", e.getMessage());
        }
    }

    final void openPrinterSettings() {
        try {
            PrinterSettings settings = PosDeviceFactory.createPrinterSettings(pl.com.galnolix.pcpos7.application.main.MainApplication.getDeviceContext().getConnection());
            showView(AppConfig.views().createEditor(this, settings), true);
        } catch (DeviceException e) {
            showWarning("", e.getMessage());
        }
    }


    /**
     * Returns true as soon as any of the three prompt modes is one of the listed values; values
     * not listed leave the result unchanged. All three modes were captured when this frame was
     * built, so later settings changes are not seen here.
     */
    public boolean needsReceiptPrompt() {
        boolean appNew = false;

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

        // The session mode counts only with a ready database, a license and the receipt tabs
        // function available. Unlike the first two modes, it counts only in its two non-default
        // values.
        if (pl.com.galnolix.pcpos7.application.main.MainApplication.isDatabaseReady() && pl.com.galnolix.pcpos7.application.main.MainApplication.isLicensed() && pl.com.galnolix.pcpos7.application.main.MainApplication.getFunctionAccess().checkAvailability(AppFunction.RECEIPT_TABS) == AvailabilityState.AVAILABLE) {
            switch (appSettings2) {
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
        return new MainFrameEvents(this);
    }

    public void createReceipt(boolean isNew, CashierUser salesman) {
        // A receipt that is not new is refused in online mode. New receipts are allowed in both
        // modes.
        if (!isNew && !pl.com.galnolix.pcpos7.application.main.MainApplication.getWorkMode().isOffline()) {
            showMessage("", Messages2.getBundle().getString("TMainAppFrame.W_trybie_on_line_utworzenie_wielu_paragonow_jest_zakazane"));
            return;
        }
        try {
            
            Receipt receipt = buildReceiptModel();
            
            ReceiptPanel contentView = new ReceiptPanel(this, receipt, ArrayUtil.getDefaults(), salesman, AppConfig.views().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalContext(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, false, false, -1, pl.com.galnolix.pcpos7.application.main.MainApplication.getDisplayContext());
            addView(contentView, true);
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
        // Unlike createReceipt, this path makes no online check, runs neither quick nor extended
        // start and does not call refreshView. The note is set only after the panel has been
        // added.
        try {
            Receipt receipt = buildReceiptModel();
            NoteReceiptPanel contentView = new NoteReceiptPanel(this, receipt, ArrayUtil.getDefaults(), salesman, AppConfig.views().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalContext(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, false, false, -1, pl.com.galnolix.pcpos7.application.main.MainApplication.getDisplayContext());
            addView(contentView, true);
            contentView.setNote(note);
        } catch (Exception ex) {
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
            exitProgram(true);
        }

    }

    /**
     * Both accessors are synchronized on this frame, so a flag set on one thread is seen by a
     * reader on another.
     */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    final synchronized boolean isBusy() {
        return busy;
    }

    public ReceiptPanel createReceiptFromOrder(BillingModel order, Booking booking, int orderListType) {
        try {
            OrderReceipt receipt = buildReceiptFromOrder(order, booking, orderListType);
            // A null result means the order was refused or failed, and the message has already
            // been shown. This method then returns null as well and adds no tab.
            if (receipt == null) {
                return null;
            }
            ReceiptPanel contentView = new ReceiptPanel(this, receipt, ArrayUtil.getDefaults(), null, AppConfig.views().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalContext(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, false, false, -1, pl.com.galnolix.pcpos7.application.main.MainApplication.getDisplayContext());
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
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), "B\u0142ad podczas tworzenia paragonu na podstawie zam\u00f3wienia", ex);
            return null;
        }
    }

    public OrderReceipt buildReceiptFromOrder(BillingModel order, Booking booking, int orderListType) {
        // Orders are realised only in offline mode. Online, the user is told so and null is
        // returned without building anything.
        if (!pl.com.galnolix.pcpos7.application.main.MainApplication.getWorkMode().isOffline()) {
            showMessage("", "W trybie on-line nie jest mo\u017cliwa realizacja zam\u00f3wienia");
            return null;
        }

        OrderReceipt receipt = null;
        try {
            // The builder's result is cast to OrderReceipt. If it is not one, the
            // ClassCastException is caught below like any other failure and null is returned.
            receipt = (OrderReceipt) buildReceiptModel();
            // The table number and customer are set before importOrder. The order handler is
            // configured only after the import, and only when the receipt has one.
            receipt.setTableNumber(order.getTableNumber());
            if (order.getCustomer() != null) {
                receipt.getCustomerData().assign(order.getCustomer().getCode(), null, false);
            }
            receipt.setOrderReference(order.getReference());
            receipt.importOrder(order, booking, AppConfig.dialogs().createProgress(Messages2.getBundle().getString("TVEReceipt.Import_towarow_na_paragon"), 100, true, false, false, true));
            if (receipt.getOrderHandler() != null) {
                receipt.getOrderHandler().setActive(true);
                receipt.getOrderHandler().setLocked(true);
                receipt.getOrderHandler().setListener(new OrderReceiptListener(receipt));
            }
            // Only list types 1, 9 and 14 mark the receipt as a customer, internet or wholesale
            // order. Any other value leaves all three flags unset.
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

    private Receipt buildReceiptModel() throws SafeDocumentException, ReceiptConfigException {
        boolean useVoucher = AppConfig.settings().useVoucher();
        boolean useVoucherAdd = AppConfig.settings().useVoucherAdd();
        boolean useAlchemyVoucher = AppConfig.settings().useAlchemyVoucher();
        boolean useDeliveryForDiscounts = AppConfig.settings().useDeliveryForDiscounts();
        boolean useDeliveryVoucher = AppConfig.settings().useDeliveryVoucher();
        boolean payAfterProcessing = AppConfig.settings().payAfterProcessing();
        boolean isNewCardCreationForAddVoucherAllowed = AppConfig.settings().isNewCardCreationForAddVoucherAllowed();
        boolean usesCardOffer = AppConfig.settings().usesCardOffer();
        boolean usesAnyBalanceVoucher = AppConfig.settings().usesAnyBalanceVoucher();
        boolean usesGettingVoucherFromVirtualCard = AppConfig.settings().usesGettingVoucherFromVirtualCard();
        CashbackAmount cashAmountLimit = AppConfig.settings().getCashAmountLimit();
        CashbackAmount cashAmountLimitPerUse = AppConfig.settings().getCashAmountLimitPerUse();
        boolean sellingWithOnlyVoucher = AppConfig.settings().isSellingWithOnlyVoucher();
        boolean sellingWithoutVoucher = AppConfig.settings().isSellingWithoutVoucher();
        boolean showGrossAmountOnDepositVoucher = AppConfig.settings().showGrossAmountOnDepositVoucher();
        // Without a ready database the param store is not read and rounding is not shown.
        boolean showRounding = pl.com.galnolix.pcpos7.application.main.MainApplication.isDatabaseReady() ? pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getParamStore().isRoundingShown() : false;
        boolean allowIndividualPriceForMultiPosition = AppConfig.settings().allowIndividualPriceForMultiPosition();
        boolean alchemyByCardNoCheck = false;
        // This setting is read only when Alchemy is enabled, and is false otherwise.
        if (pl.com.galnolix.pcpos7.application.main.MainApplication.isAlchemyEnabled()) {
            alchemyByCardNoCheck = AppConfig.settings().alchemyByCardNoCheck();
        }
        boolean settleForDeliveredCards = AppConfig.settings().settleForDeliveredCards();
        PriceGroup settingsPriceGroup = AppConfig.settings().getPriceGroup();
        int roundingLimit = AppConfig.settings().getRoundingLimit();
        // Item kind metadata can be true only for the PcPos7 variant. Every other variant passes
        // false.
        boolean isItemKindMetadataEnabled = pl.com.galnolix.pcpos7.application.main.MainApplication.getVariant() == AppVariant.PcPos7 ? AppConfig.settings().isItemKindMetadataEnabled() : false;

        // ArrayUtil.createReceipt takes its flags by position, in an order that differs from the
        // declarations above: useDeliveryForDiscounts comes second, the fourth flag is always
        // false, and useVoucherAdd sits between sellingWithOnlyVoucher and sellingWithoutVoucher.
        // Swapping two booleans still compiles, so check each position when adding or moving a
        // flag.
        return ArrayUtil.createReceipt(useVoucher, useDeliveryForDiscounts, useAlchemyVoucher, false, useDeliveryVoucher, payAfterProcessing, isNewCardCreationForAddVoucherAllowed, new ReceiptEvents(this), usesCardOffer, usesAnyBalanceVoucher, usesGettingVoucherFromVirtualCard, cashAmountLimit, cashAmountLimitPerUse, sellingWithOnlyVoucher, useVoucherAdd, sellingWithoutVoucher, showGrossAmountOnDepositVoucher, showRounding, allowIndividualPriceForMultiPosition, alchemyByCardNoCheck, settleForDeliveredCards, settingsPriceGroup, roundingLimit, isItemKindMetadataEnabled);
    }

    public void createReceiptForTable(boolean isNew, CashierUser salesman, int tno) {
        if (!isNew && !pl.com.galnolix.pcpos7.application.main.MainApplication.getWorkMode().isOffline()) {
            showMessage("", Messages2.getBundle().getString("TMainAppFrame.W_trybie_on_line_utworzenie_wielu_paragonow_jest_zakazane"));
            return;
        }
        TableDialog s = new TableDialog(this, this.createEventHandler(), AppConfig.views().getLookupService());
        s.setTableNumber(tno);

        boolean isGastronom = AppConfig.settings().isGastronom();
        // Only gastronom mode shows the table dialog, and a cancelled dialog ends the call with no
        // receipt touched or created. In other modes the dialog is built but never shown, and only
        // tno is used.
        if (isGastronom) {
            showView(s, true);
            if (!s.isConfirmed()) {
                return;
            }
        }

        boolean foundTab = false;
        int foundTabIndex = -1;
        DocumentTabs tabs = getTabs();

        // The loop does not stop at the first match. Every available ReceiptPanel gets the table
        // number and, in gastronom mode, the dialog's description and customer, and each one is
        // activated in turn. The last available receipt tab therefore ends up active. Unavailable
        // tabs and tabs of other types are left untouched.
        for (int i = 0; i < getTabCount(); i++) {
            ContentView contentView = tabs.getTab(i);
            if (contentView instanceof ReceiptPanel) {
                ReceiptPanel receiptPanel = (ReceiptPanel) contentView;
                if (!receiptPanel.isAvailable()) {
                    continue;
                }

                Receipt receipt = receiptPanel.getReceipt();
                // In gastronom mode this value is overwritten two lines below by the table number
                // from the dialog, which the user may have changed from tno.
                receipt.setTableNumber(tno);
                try {
                    if (isGastronom) {
                        // The description is cut with ByteUtils.truncate at 255. The customer
                        // below is assigned only when the dialog returns a customer whose code is
                        // neither null nor empty.
                        receipt.getExtension(ReceiptType2.RECEIPT_GASTRO).setDescription(ByteUtils.truncate(s.getDescription(), 255));
                        receipt.setTableNumber(s.getTableNumber());
                        if (s.getCustomer() != null && s.getCustomer().getCode() != null && !s.getCustomer().getCode().isEmpty()) {
                            receipt.getCustomerData().assign(s.getCustomer().getCode(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser().parse(""));
                        }
                        String message = String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", s.getDescription(), receipt.getTransactionUuid());
                        pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
                        message = String.format("Zapisano numer stolika: %s (TransactionUUID: %s)", s.getTableNumber(), receipt.getTransactionUuid());
                        pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
                    }
                    foundTab = true;
                    foundTabIndex = i;
                    activateTab(foundTabIndex);

                    refreshView();
                } catch (Exception ex) {
                    MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
                    exitProgram(true);
                }
            }
        }
        if (foundTab) {
            return;
        }

        boolean useVoucher = AppConfig.settings().useVoucher();
        boolean useVoucherAdd = AppConfig.settings().useVoucherAdd();
        boolean useAlchemyVoucher = AppConfig.settings().useAlchemyVoucher();
        boolean useDeliveryForDiscounts = AppConfig.settings().useDeliveryForDiscounts();
        boolean useDeliveryVoucher = AppConfig.settings().useDeliveryVoucher();
        boolean payAfterProcessing = AppConfig.settings().payAfterProcessing();
        boolean isNewCardCreationForAddVoucherAllowed = AppConfig.settings().isNewCardCreationForAddVoucherAllowed();
        boolean usesCardOffer = AppConfig.settings().usesCardOffer();
        boolean usesAnyBalanceVoucher = AppConfig.settings().usesAnyBalanceVoucher();
        boolean usesGettingVoucherFromVirtualCard = AppConfig.settings().usesGettingVoucherFromVirtualCard();
        CashbackAmount cashAmountLimit = AppConfig.settings().getCashAmountLimit();
        CashbackAmount cashAmountLimitPerUse = AppConfig.settings().getCashAmountLimitPerUse();
        boolean sellingWithOnlyVoucher = AppConfig.settings().isSellingWithOnlyVoucher();
        boolean sellingWithoutVoucher = AppConfig.settings().isSellingWithoutVoucher();
        boolean showGrossAmountOnDepositVoucher = AppConfig.settings().showGrossAmountOnDepositVoucher();
        boolean showRounding = pl.com.galnolix.pcpos7.application.main.MainApplication.isDatabaseReady() ? pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getParamStore().isRoundingShown() : false;
        boolean allowIndividualPriceForMultiPosition = AppConfig.settings().allowIndividualPriceForMultiPosition();
        boolean alchemyByCardNoCheck = false;
        if (pl.com.galnolix.pcpos7.application.main.MainApplication.isAlchemyEnabled()) {
            alchemyByCardNoCheck = AppConfig.settings().alchemyByCardNoCheck();
        }
        boolean settleForDeliveredCards = AppConfig.settings().settleForDeliveredCards();
        PriceGroup settingsPriceGroup = AppConfig.settings().getPriceGroup();
        int roundingLimit = AppConfig.settings().getRoundingLimit();

        try {
            // This repeats the flags of buildReceiptModel in the same positional order, with two
            // differences: TableReceiptEvents replaces ReceiptEvents, and item kind metadata is
            // always false here, whatever the variant. A flag added to one call must be added to
            // the other by hand.
            Receipt receipt = ArrayUtil.createReceipt(useVoucher, useDeliveryForDiscounts, useAlchemyVoucher, false, useDeliveryVoucher, payAfterProcessing, isNewCardCreationForAddVoucherAllowed, new TableReceiptEvents(this), usesCardOffer, usesAnyBalanceVoucher, usesGettingVoucherFromVirtualCard, cashAmountLimit, cashAmountLimitPerUse, sellingWithOnlyVoucher, useVoucherAdd, sellingWithoutVoucher, showGrossAmountOnDepositVoucher, showRounding, allowIndividualPriceForMultiPosition, alchemyByCardNoCheck, settleForDeliveredCards, settingsPriceGroup, roundingLimit, false);
            if (isGastronom) {
                receipt.getExtension(ReceiptType2.RECEIPT_GASTRO).setDescription(ByteUtils.truncate(s.getDescription(), 255));
                receipt.setTableNumber(s.getTableNumber());
                if (s.getCustomer() != null && s.getCustomer().getCode() != null && !s.getCustomer().getCode().isEmpty()) {
                    receipt.getCustomerData().assign(s.getCustomer().getCode(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser().parse(""));
                }
                String message = String.format("Zapisano opis rachunku: %s (TransactionUUID: %s)", s.getDescription(), receipt.getTransactionUuid());
                pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
                message = String.format("Zapisano numer stolika: %s (TransactionUUID: %s)", s.getTableNumber(), receipt.getTransactionUuid());
                pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(Level.INFO, message);
            }
            // The table panel gets true and the caller's tno where the plain receipt passes false
            // and -1. In gastronom mode the receipt itself holds the dialog's table number, which
            // can differ from tno.
            ReceiptPanel contentView = new ReceiptPanel(this, receipt, ArrayUtil.getDefaults(), salesman, AppConfig.views().getInputHandler(), pl.com.galnolix.pcpos7.application.main.MainApplication.getFiscalContext(), pl.com.galnolix.pcpos7.application.main.MainApplication.getValueParser(), active, true, false, tno, pl.com.galnolix.pcpos7.application.main.MainApplication.getDisplayContext());
            addView(contentView, true);

            refreshView();
        } catch (Exception ex) {
            MainApplication.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), Messages2.getBundle().getString("TMainAppFrame.Blad_podczas_tworzenia_paragonu"), ex);
            exitProgram(true);
        }
    }
}
