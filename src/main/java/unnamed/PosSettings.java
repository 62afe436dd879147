/*
 * Reads the station's settings file by section and key, with each getter naming its own default.
 * It turns the text into the type callers need: booleans and ints directly, modes through valueOf,
 * money limits through Amount.parse, and fonts by joining [Display] FontName with a size key. Each
 * getter asks the SettingsFile again on every call, and nothing is copied here. Some defaults
 * chain to other settings or to the running station. Only the two card flags are written back,
 * through set.
 */
package unnamed;

import java.awt.Font;
import java.io.IOException;
import java.util.Arrays;

import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.LoyaltySystem;

/**
 * The settings of the settings file that the frame reads at start: the receipt prompt modes
 * ([Receipt] PromptMode, StorePromptMode, ReceiptPromptMode names), the receipt tabs ([Receipt]
 * TabsEnabled), the window decoration ([Display] WindowDecorated) and the idle timeout ([Display]
 * IdleTimeoutMinutes), and the options of the sale, the invoices, the CRM and the reports.
 */
public class PosSettings {

    /**
     * Every read and both writes go through this one SettingsFile; whatever it holds at call time
     * is what the getters report.
     */
    private final SettingsFile settings;

    public PosSettings(SettingsFile settings) {
        this.settings = settings;
    }

    public ReceiptPromptMode getReceiptPromptMode() {
        // A missing key gives YES_NO_RECEIPT; a present value is handed to
        // ReceiptPromptMode.valueOf as written, with no trimming or case change in this class.
        return ReceiptPromptMode.valueOf(settings.getString("Receipt", "PromptMode", "YES_NO_RECEIPT"));
    }

    public ReceiptPromptMode getStoreReceiptPromptMode() {
        // Read from its own key, so StorePromptMode can differ from PromptMode; both default to
        // YES_NO_RECEIPT.
        return ReceiptPromptMode.valueOf(settings.getString("Receipt", "StorePromptMode", "YES_NO_RECEIPT"));
    }

    public boolean isReceiptTabsEnabled() {
        return settings.getBoolean("Receipt", "TabsEnabled", false);
    }

    public boolean isWindowDecorated() {
        // Defaults to true, unlike most flags here: windows are decorated unless the key says
        // false.
        return settings.getBoolean("Display", "WindowDecorated", true);
    }

    /** Minutes without input before the session locks; 0 or less turns the idle timer off. */
    public int getIdleTimeoutMinutes() {
        // Defaults to 5 minutes when the key is missing.
        return settings.getInt("Display", "IdleTimeoutMinutes", 5);
    }

    /**
     * This flag and the Receipt flags that follow default to false, so each option stays off until
     * the file sets it to true.
     */
    public boolean useVoucher() {
        return settings.getBoolean("Receipt", "UseVoucher", false);
    }

    public boolean useVoucherAdd() {
        return settings.getBoolean("Receipt", "UseVoucherAdd", false);
    }

    public boolean useAlchemyVoucher() {
        return settings.getBoolean("Receipt", "UseAlchemyVoucher", false);
    }

    public boolean useDeliveryForDiscounts() {
        return settings.getBoolean("Receipt", "UseDeliveryForDiscounts", false);
    }

    public boolean useDeliveryVoucher() {
        return settings.getBoolean("Receipt", "UseDeliveryVoucher", false);
    }

    public boolean payAfterProcessing() {
        return settings.getBoolean("Receipt", "PayAfterProcessing", false);
    }

    public boolean isNewCardCreationForAddVoucherAllowed() {
        return settings.getBoolean("Receipt", "NewCardCreationForAddVoucherAllowed", false);
    }

    public boolean usesCardOffer() {
        return settings.getBoolean("Receipt", "UsesCardOffer", false);
    }

    public boolean usesAnyBalanceVoucher() {
        return settings.getBoolean("Receipt", "UsesAnyBalanceVoucher", false);
    }

    public boolean usesGettingVoucherFromVirtualCard() {
        return settings.getBoolean("Receipt", "UsesGettingVoucherFromVirtualCard", false);
    }

    public CashbackAmount getCashAmountLimit() {
        // The limit is stored as text and parsed by Amount.parse; a missing key parses "0".
        return Amount.parse(settings.getString("Receipt", "CashAmountLimit", "0"));
    }

    public CashbackAmount getCashAmountLimitPerUse() {
        // Parsed the same way as CashAmountLimit, from its own key with its own default of "0".
        return Amount.parse(settings.getString("Receipt", "CashAmountLimitPerUse", "0"));
    }

    public boolean isSellingWithOnlyVoucher() {
        return settings.getBoolean("Receipt", "SellingWithOnlyVoucher", false);
    }

    public boolean isSellingWithoutVoucher() {
        return settings.getBoolean("Receipt", "SellingWithoutVoucher", false);
    }

    public boolean showGrossAmountOnDepositVoucher() {
        return settings.getBoolean("Receipt", "ShowGrossAmountOnDepositVoucher", false);
    }

    public boolean allowIndividualPriceForMultiPosition() {
        return settings.getBoolean("Receipt", "AllowIndividualPriceForMultiPosition", false);
    }

    public boolean alchemyByCardNoCheck() {
        return settings.getBoolean("Receipt", "AlchemyByCardNoCheck", false);
    }

    public boolean settleForDeliveredCards() {
        return settings.getBoolean("Receipt", "SettleForDeliveredCards", false);
    }

    /** [Receipt] PriceGroup: the price level the receipts sell at. */
    public PriceGroup getPriceGroup() {
        // The default is RETAIL's own name, so a missing key resolves to PriceGroup.RETAIL; a
        // stored name goes through PriceGroup.valueOf unchanged.
        return PriceGroup.valueOf(settings.getString("Receipt", "PriceGroup", PriceGroup.RETAIL.name()));
    }

    public int getRoundingLimit() {
        return settings.getInt("Receipt", "RoundingLimit", 0);
    }

    public boolean isItemKindMetadataEnabled() {
        return settings.getBoolean("Receipt", "ItemKindMetadataEnabled", false);
    }

    /** Whether the gastronomy services are on ([Application] Gastro FULL or LIGHT). */
    public boolean isGastronom() {
        // Only NONE, in any letter case, turns gastronomy off, and a missing key reads as NONE.
        // Any other text counts as on, e.g. "none" gives false while "Light" or a misspelled value
        // gives true.
        return !settings.getString("Application", "Gastro", "NONE").equalsIgnoreCase("NONE");
    }

    /** [Receipt] PriceMode: the price of a line is typed at the sale. */
    public boolean getPriceMode() {
        return settings.getBoolean("Receipt", "PriceMode", false);
    }

    /** [Receipt] QuantityMode: the quantity of a line is typed before its code. */
    public boolean getQuantityMode() {
        return settings.getBoolean("Receipt", "QuantityMode", false);
    }

    /** [Receipt] DiscountMode: the discount option of a new receipt. */
    public boolean getDiscountMode() {
        return settings.getBoolean("Receipt", "DiscountMode", false);
    }

    /** [Receipt] ItemMerging: a product sold again adds to its line. */
    public boolean isItemMergingEnabled() {
        return settings.getBoolean("Receipt", "ItemMerging", false);
    }

    /** [Receipt] NegativeItems: a line may have a negative quantity. */
    public boolean isNegativeItemsAllowed() {
        return settings.getBoolean("Receipt", "NegativeItems", false);
    }

    /** [Receipt] ZeroPrice: a line may be sold at a price of 0. */
    public boolean isZeroPriceAllowed() {
        return settings.getBoolean("Receipt", "ZeroPrice", false);
    }

    /** [Receipt] PriceEdit: the price of a line may be changed. */
    public boolean isPriceEditAllowed() {
        return settings.getBoolean("Receipt", "PriceEdit", false);
    }

    /** [Receipt] QuantityEdit: the quantity of a line may be changed. */
    public boolean isQuantityEditAllowed() {
        // One of the few Receipt flags that default to true, as ItemVoid does below, so quantity
        // changes are allowed unless the file turns them off.
        return settings.getBoolean("Receipt", "QuantityEdit", true);
    }

    /** [Receipt] ItemVoid: a line may be voided. */
    public boolean isItemVoidAllowed() {
        return settings.getBoolean("Receipt", "ItemVoid", true);
    }

    /** [Receipt] CustomerRequired: the total from which a receipt needs a customer (0: never). */
    public CashbackAmount isCustomerRequired() {
        // The text goes through Amount.parse, as the cash limits do; a missing key parses "0".
        return Amount.parse(settings.getString("Receipt", "CustomerRequired", "0"));
    }

    /** [Receipt] Promotions: the total from which the promotions apply (0: always). */
    public CashbackAmount isPromotionsEnabled() {
        // Parsed like CustomerRequired, from its own key, with "0" when the key is missing.
        return Amount.parse(settings.getString("Receipt", "Promotions", "0"));
    }

    /** [Receipt] Loyalty: the receipt takes a loyalty card. */
    public boolean isLoyaltyEnabled() {
        return settings.getBoolean("Receipt", "Loyalty", false);
    }

    /** [Receipt] Rounding: the total to pay is rounded. */
    public boolean getRoundingMode() {
        return settings.getBoolean("Receipt", "Rounding", false);
    }

    /** [Receipt] DepositItems: deposits (packages) are sold on the receipt. */
    public boolean isDepositItemsEnabled() {
        return settings.getBoolean("Receipt", "DepositItems", false);
    }

    /** [Receipt] WeightItems: weighed products read the scale. */
    public boolean isWeightItemsEnabled() {
        return settings.getBoolean("Receipt", "WeightItems", false);
    }

    /** [Receipt] SetItems: gastronomy sets are sold with their components. */
    public boolean isSetItemsEnabled() {
        return settings.getBoolean("Receipt", "SetItems", false);
    }

    /** [Receipt] ExternalDiscounts: discounts of an outside system apply (restaurant). */
    public boolean isExternalDiscountsEnabled() {
        return settings.getBoolean("Receipt", "ExternalDiscounts", false);
    }

    /** [Receipt] ServiceCharge: a service charge is added. */
    public boolean isServiceChargeEnabled() {
        return settings.getBoolean("Receipt", "ServiceCharge", false);
    }

    /** [Receipt] TipPriceGroup: the price level of the tips. */
    public PriceGroup isTipEnabled() {
        // The default "RETAIL" is written here as literal text, while getPriceGroup takes it from
        // the constant's name; both resolve through PriceGroup.valueOf.
        return PriceGroup.valueOf(settings.getString("Receipt", "TipPriceGroup", "RETAIL"));
    }

    /** [Receipt] CourseNumbering: the number of the first course of a gastronomy bill (0: none). */
    public int isCourseNumberingEnabled() {
        // An int rather than a flag, 0 when the key is missing.
        return settings.getInt("Receipt", "CourseNumbering", 0);
    }

    public boolean isReceiptSyncEnabled() {
        return settings.getBoolean("Receipt", "ReceiptSyncEnabled", false);
    }

    /** The font of the windows ([Display] FontName, BodyFontSize). */
    public Font getBaseFont() {
        // FontName defaults to the logical font "Dialog" and BodyFontSize to 14; the style is
        // always plain.
        return new Font(settings.getString("Display", "FontName", "Dialog"), Font.PLAIN,
                settings.getInt("Display", "BodyFontSize", 14));
    }

    /** [Receipt] ListMode: how the list of the parked receipts is offered. */
    public ReceiptPromptMode getReceiptListMode() {
        // Read from its own key ListMode, with the same YES_NO_RECEIPT default as the prompt
        // modes.
        return ReceiptPromptMode.valueOf(settings.getString("Receipt", "ListMode", "YES_NO_RECEIPT"));
    }

    /** [Safe] StorageId: the store the safe documents are kept in (default: the warehouse). */
    public int getSafeStorageId() {
        // getWarehouse() runs on every call, even when StorageId is set. With neither StorageId
        // nor [Application] Warehouse present, the chain ends at the station's number, e.g.
        // station 7 gets store 7.
        return settings.getInt("Safe", "StorageId", getWarehouse());
    }

    /** The font of the report parameter dialogs: [Display] FontName in ReportParameterFontSize (default BodyFontSize). */
    public Font getReportParameterFont() {
        return new Font(settings.getString("Display", "FontName", "Dialog"), Font.PLAIN,
                settings.getInt("Display", "ReportParameterFontSize", settings.getInt("Display", "BodyFontSize", 14)));
    }

    /** The settings of the cash documents: the keys of section [CashDocuments]. */
    public DataRecord getCashDocumentSettings() {
        MutableDataRecord record = new MutableDataRecord();
        try {
            // All rows of the file are loaded and filtered here; each row holds its section, key
            // and value at positions 0, 1 and 2.
            for (Object[] row : settings.getRows(null).load()) {
                // The section match ignores case, so a section written [cashdocuments] counts too.
                // A row with a null section is skipped, because equalsIgnoreCase(null) is false.
                if ("CashDocuments".equalsIgnoreCase((String) row[0])) {
                    record.putString((String) row[1], (String) row[2]);
                }
            }
        } catch (TableAccessException e) {
            // A read failure becomes an unchecked IllegalStateException, so callers declare
            // nothing and never get a partly filled record.
            throw new IllegalStateException(e);
        }
        return record;
    }

    /** The CRM client table: RowHeight ([Display] RowHeight). */
    public DataRecord getClientTableSettings() {
        // A one-entry record holding RowHeight, which is 24 when the key is missing.
        return record("RowHeight", settings.getInt("Display", "RowHeight", 24));
    }

    /** [Display] FontName in ButtonFontSize (default BodyFontSize). */
    public Font getButtonFont() {
        // Like the edit, panel and tab fonts, this goes through font(), so a missing size key
        // falls back to BodyFontSize and then to 14.
        return font("ButtonFontSize");
    }

    /** [Display] FontName in EditFontSize (default BodyFontSize). */
    public Font getEditPanelFont() {
        return font("EditFontSize");
    }

    /** [Display] FontName in PanelFontSize (default BodyFontSize). */
    public Font getPanelFont() {
        return font("PanelFontSize");
    }

    /** [Receipt] TicketButtonsOnScreen. */
    public boolean hasTicketButtonsOnScreen() {
        // This and the other button flags below default to false, so each one is off until its key
        // is true.
        return settings.getBoolean("Receipt", "TicketButtonsOnScreen", false);
    }

    /** [Receipt] PrintTicketOnSell. */
    public boolean isPrintTicketOnSell() {
        return settings.getBoolean("Receipt", "PrintTicketOnSell", false);
    }

    /** [Receipt] ShowPrintTicketButton. */
    public boolean isShowPrintTicketButton() {
        return settings.getBoolean("Receipt", "ShowPrintTicketButton", false);
    }

    /** [Receipt] ShowCancelButton. */
    public boolean isShowAnulujButton() {
        return settings.getBoolean("Receipt", "ShowCancelButton", false);
    }

    /** [Receipt] ShowPaymentButton. */
    public boolean isShowPaymentButton() {
        return settings.getBoolean("Receipt", "ShowPaymentButton", false);
    }

    /** [Receipt] ShowDepositAndWithdrawalButton. */
    public boolean isShowDepositAndWithdrawalButton() {
        return settings.getBoolean("Receipt", "ShowDepositAndWithdrawalButton", false);
    }

    /** [Receipt] ShowDisplayStatusButton. */
    public boolean isShowDisplayStatusButton() {
        return settings.getBoolean("Receipt", "ShowDisplayStatusButton", false);
    }

    /** [Receipt] ShowOpenCashDrawerButton. */
    public boolean isShowOpenCashDrawerButton() {
        return settings.getBoolean("Receipt", "ShowOpenCashDrawerButton", false);
    }

    /** [Receipt] ShowFeedButton. */
    public boolean isShowFeedButton() {
        return settings.getBoolean("Receipt", "ShowFeedButton", false);
    }

    /** [Receipt] ShowOpenNoSaleButton. */
    public boolean isShowOpenNoSaleButton() {
        return settings.getBoolean("Receipt", "ShowOpenNoSaleButton", false);
    }

    /** [Receipt] CashbackListA: the cash back amount of list A. */
    public CashbackAmount getCashbackListAAmounts() {
        // Parsed like the other amounts, each list from its own key, with "0" when the key is
        // missing.
        return Amount.parse(settings.getString("Receipt", "CashbackListA", "0"));
    }

    /** [Receipt] CashbackListB: the cash back amount of list B. */
    public CashbackAmount getCashbackListBAmounts() {
        return Amount.parse(settings.getString("Receipt", "CashbackListB", "0"));
    }

    /** [Receipt] ShowFiscalReceiptButton. */
    public boolean isShowParagonFiskalnyButton() {
        return settings.getBoolean("Receipt", "ShowFiscalReceiptButton", false);
    }

    /** [Receipt] CashierConfig. */
    public boolean canHaveKasjerConfig() {
        return settings.getBoolean("Receipt", "CashierConfig", false);
    }

    /** [Receipt] IgnoreReducedPrice. */
    public boolean isIgnoreCenaUlgowa() {
        return settings.getBoolean("Receipt", "IgnoreReducedPrice", false);
    }

    /** [Receipt] Configured. */
    public boolean isConfigured() {
        return settings.getBoolean("Receipt", "Configured", false);
    }

    /** [Receipt] AddServices. */
    public boolean canDodajUslugi() {
        return settings.getBoolean("Receipt", "AddServices", false);
    }

    /** [Receipt] PrintFinanceOnPayment. */
    public boolean isConfiguredPrintFinanceOnPayment() {
        return settings.getBoolean("Receipt", "PrintFinanceOnPayment", false);
    }

    /** [Receipt] ReducedPriceCode: the code of the reduced price. */
    public int getUlgaKod() {
        // An int code, 0 when the key is missing.
        return settings.getInt("Receipt", "ReducedPriceCode", 0);
    }

    /** [Display] FontName in TabFontSize (default BodyFontSize). */
    public Font getTabFont() {
        return font("TabFontSize");
    }

    /** [Application] Warehouse: the warehouse of the stock documents (default: the station's number). */
    public int getWarehouse() {
        // The default is the running station's number from MainApplication, read again on each
        // call.
        return settings.getInt("Application", "Warehouse", MainApplication.getPosNumber());
    }

    public boolean isReceiptActionEnabled() {
        return settings.getBoolean("Receipt", "ReceiptActionEnabled", false);
    }

    /** [Invoice] OfflineInvoice: invoices are issued while the station works offline. */
    public boolean isOfflineInvoice() {
        return settings.getBoolean("Invoice", "OfflineInvoice", false);
    }

    /** [Invoice] OfflineInvoiceDir: where the invoices issued offline are kept. */
    public String getOfflineInvoiceDir() {
        // Empty text when the key is missing; nothing here checks that the directory exists.
        return settings.getString("Invoice", "OfflineInvoiceDir", "");
    }

    /** [Invoice] Option: the option the invoice's receipt is looked up with. */
    public Object getInvoiceOption() {
        return settings.getString("Invoice", "Option", "");
    }

    /** [Receipt] ReceiptMode: how the receipt is offered. */
    public ReceiptPromptMode getReceiptMode() {
        return ReceiptPromptMode.valueOf(settings.getString("Receipt", "ReceiptMode", "YES_NO_RECEIPT"));
    }

    /** [Invoice] ReceiptCode: a receipt is looked up by the code of its system number. */
    public boolean isCodeEnabled() {
        return settings.getBoolean("Invoice", "ReceiptCode", false);
    }

    /** [Invoice] ReceiptCodePrefix: the prefix of that code. */
    public String getCodePrefix() {
        return settings.getString("Invoice", "ReceiptCodePrefix", "");
    }

    /** [Invoice] ItemConfig: the columns of the products picked by hand for an invoice. */
    public String getItemConfig() {
        return settings.getString("Invoice", "ItemConfig", "");
    }

    /** [Invoice] LicensePlateSearch: at a fuel station the recipient is looked up by the car's plate first. */
    public boolean isLicensePlateSearch() {
        // Defaults to true, as ZeroDaysForCashAndCard below does.
        return settings.getBoolean("Invoice", "LicensePlateSearch", true);
    }

    /** [Invoice] ZeroDaysForCashAndCard: an invoice paid in cash or by card has no days to pay. */
    public boolean isZeroDaysForCashAndCard() {
        return settings.getBoolean("Invoice", "ZeroDaysForCashAndCard", true);
    }

    /**
     * [Invoice] VatCheck: how a payer that is no active VAT payer is taken on a VAT invoice: NO,
     * WARNING (asked) or YES (refused).
     */
    public CheckMode getVatCheckMode() {
        // Defaults to WARNING; stored text goes to CheckMode.valueOf unchanged, so it has to spell
        // one of the modes.
        return CheckMode.valueOf(settings.getString("Invoice", "VatCheck", "WARNING"));
    }

    /** [Invoice] PaymentDocumentPrint: a VAT invoice paid in cash offers its cash-in document (KP). */
    public boolean isPaymentDocumentPrintEnabled() {
        return settings.getBoolean("Invoice", "PaymentDocumentPrint", false);
    }

    /** [Display] FontName in the size of the key (default BodyFontSize). */
    private Font font(String sizeKey) {
        // FontName is read on each call, so all these fonts share one family and differ only in
        // size.
        return new Font(settings.getString("Display", "FontName", "Dialog"), Font.PLAIN,
                settings.getInt("Display", sizeKey, settings.getInt("Display", "BodyFontSize", 14)));
    }

    /**
     * Builds a new record on every call, so one caller's result is not shared with the next.
     */
    private static DataRecord record(String name, Object value) {
        MutableDataRecord record = new MutableDataRecord();
        record.put(name, value);
        return record;
    }

    /** The store of the station ([Database] StoreId). */
    public int getStoreId() {
        // Defaults to 1, as DepartmentId does.
        return settings.getInt("Database", "StoreId", 1);
    }

    /** The department of the store ([Database] DepartmentId). */
    public int getDepartmentId() {
        return settings.getInt("Database", "DepartmentId", 1);
    }

    /** The warehouse of the station: the station's own, numbered as the station. */
    public int getWarehouseId() {
        // Reads [Database] PosNumber with default 1, whereas getWarehouse falls back to
        // MainApplication.getPosNumber(), so the two can differ when the file and the running
        // station disagree.
        return settings.getInt("Database", "PosNumber", 1);
    }

    /** Whether the screens show the borders of their panels, named ([Display] LayoutDebug). */
    public boolean isLayoutDebugEnabled() {
        // A separate key from DebugLayout below; each is read on its own and both default to
        // false.
        return settings.getBoolean("Display", "LayoutDebug", false);
    }

    /** [Display] DebugLayout: the panels of the views show their names in their borders. */
    public boolean isDebugLayout() {
        return settings.getBoolean("Display", "DebugLayout", false);
    }

    /** [Cards] ExpiryFromCardCode: a card's expiry date is read from its code. */
    public boolean isCardExpiryFromCardCode() {
        return settings.getBoolean("Cards", "ExpiryFromCardCode", false);
    }

    /**
     * Persists through set, which reports a failed write as SettingsException;
     * setCardExpiryIgnored works the same way.
     */
    public void setCardExpiryFromCardCode(boolean value) throws SettingsException {
        set("Cards", "ExpiryFromCardCode", value);
    }

    /** [Cards] ExpiryIgnored: a card's expiry date is not checked. */
    public boolean isCardExpiryIgnored() {
        return settings.getBoolean("Cards", "ExpiryIgnored", false);
    }

    public void setCardExpiryIgnored(boolean value) throws SettingsException {
        set("Cards", "ExpiryIgnored", value);
    }

    private void set(String section, String key, boolean value) throws SettingsException {
        try {
            // setBoolean's IOException becomes a SettingsException with the same message and the
            // original as its cause.
            settings.setBoolean(section, key, value);
        } catch (IOException e) {
            throw new SettingsException(e.getMessage(), e);
        }
    }

    /** Whether [Loyalty] Systems (comma-separated) names the system. */
    public boolean isLoyaltySystemEnabled(LoyaltySystem system) {
        // Arrays.asList wraps the listed names, and contains compares each entry with equals
        // against the system's name, so the letter case must agree.
        return Arrays.asList(settings.getList("Loyalty", "Systems")).contains(system.name());
    }

    /** [DataExchange] RulesCleanupDisabled: an import keeps the loyalty rules that ended. */
    public boolean isRulesCleanupDisabled() {
        return settings.getBoolean("DataExchange", "RulesCleanupDisabled", false);
    }

    /** [Receipt] AskForCashOnShiftClose: the shift close asks for the cash in the drawer. */
    public boolean isAskForCashOnShiftClose() {
        // Defaults to true: the shift close asks for the cash unless the file turns it off.
        return settings.getBoolean("Receipt", "AskForCashOnShiftClose", true);
    }

    /** [Receipt] ReceiptSyncInterval: the seconds between the sendings of the stored receipts (NavigationPanel). */
    public int getReceiptSyncInterval() {
        // Defaults to 60 seconds when the key is missing.
        return settings.getInt("Receipt", "ReceiptSyncInterval", 60);
    }
}
