package unnamed;

import java.awt.Font;
import java.io.IOException;
import java.util.Arrays;

import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.LoyaltySystem;

/**
 * The settings of the settings file that the frame reads at start: the receipt prompt modes
 * ([Receipt] PromptMode, StorePromptMode, ReceiptPromptMode names), the receipt tabs ([Receipt]
 * TabsEnabled), the window decoration ([Display] WindowDecorated) and the idle timeout ([Display]
 * IdleTimeoutMinutes). The sale, invoice, CRM and report settings belong to later issues and
 * throw UnsupportedOperationException("not joined yet").
 */
public class PosSettings {

    private final AppConfig2 settings;

    public PosSettings(AppConfig2 settings) {
        this.settings = settings;
    }

    public ReceiptPromptMode getReceiptPromptMode() {
        return ReceiptPromptMode.valueOf(settings.getString("Receipt", "PromptMode", "YES_NO_RECEIPT"));
    }

    public ReceiptPromptMode getStoreReceiptPromptMode() {
        return ReceiptPromptMode.valueOf(settings.getString("Receipt", "StorePromptMode", "YES_NO_RECEIPT"));
    }

    public boolean isReceiptTabsEnabled() {
        return settings.getBoolean("Receipt", "TabsEnabled", false);
    }

    public boolean isWindowDecorated() {
        return settings.getBoolean("Display", "WindowDecorated", true);
    }

    /** Minutes without input before the session locks; 0 or less turns the idle timer off. */
    public int getIdleTimeoutMinutes() {
        return settings.getInt("Display", "IdleTimeoutMinutes", 5);
    }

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
        return Amount.parse(settings.getString("Receipt", "CashAmountLimit", "0"));
    }

    public CashbackAmount getCashAmountLimitPerUse() {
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
        return !settings.getString("Application", "Gastro", "NONE").equalsIgnoreCase("NONE");
    }

    public boolean getPriceMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean getQuantityMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean getDiscountMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isItemMergingEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isNegativeItemsAllowed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isZeroPriceAllowed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isPriceEditAllowed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isQuantityEditAllowed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isItemVoidAllowed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount isCustomerRequired() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount isPromotionsEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isLoyaltyEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean getRoundingMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isDepositItemsEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isWeightItemsEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isSetItemsEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isExternalDiscountsEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isServiceChargeEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public PriceGroup isTipEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int isCourseNumberingEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isReceiptSyncEnabled() {
        return settings.getBoolean("Receipt", "ReceiptSyncEnabled", false);
    }

    /** The font of the windows ([Display] FontName, BodyFontSize). */
    public Font getBaseFont() {
        return new Font(settings.getString("Display", "FontName", "Dialog"), Font.PLAIN,
                settings.getInt("Display", "BodyFontSize", 14));
    }

    /** [Receipt] ListMode: how the list of the parked receipts is offered. */
    public ReceiptPromptMode getReceiptListMode() {
        return ReceiptPromptMode.valueOf(settings.getString("Receipt", "ListMode", "YES_NO_RECEIPT"));
    }

    public int getSafeStorageId() {
        throw new UnsupportedOperationException("not joined yet");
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
            for (Object[] row : settings.getRows(null).load()) {
                if ("CashDocuments".equalsIgnoreCase((String) row[0])) {
                    record.putString((String) row[1], (String) row[2]);
                }
            }
        } catch (TableAccessException e) {
            throw new IllegalStateException(e);
        }
        return record;
    }

    public DataRecord getClientTableSettings() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Font getButtonFont() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Font getEditPanelFont() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Font getPanelFont() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean hasTicketButtonsOnScreen() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isPrintTicketOnSell() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowPrintTicketButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowAnulujButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowPaymentButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowDepositAndWithdrawalButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowDisplayStatusButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowOpenCashDrawerButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowFeedButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowOpenNoSaleButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getCashbackListAAmounts() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getCashbackListBAmounts() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isShowParagonFiskalnyButton() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean canHaveKasjerConfig() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isIgnoreCenaUlgowa() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isConfigured() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean canDodajUslugi() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isConfiguredPrintFinanceOnPayment() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public PriceGroup getManualPriceChange() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getUlgaKod() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Font getTabFont() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getWarehouse() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isReceiptActionEnabled() {
        return settings.getBoolean("Receipt", "ReceiptActionEnabled", false);
    }

    public boolean isOfflineInvoice() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getOfflineInvoiceDir() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Object getInvoiceOption() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ReceiptPromptMode getReceiptMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isCodeEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getCodePrefix() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public InputMode getInputMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getItemConfig() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isLicensePlateSearch() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Object getKeypadLayout() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isZeroDaysForCashAndCard() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** [Cards] ExpiryFromCardCode: a card's expiry date is read from its code. */
    public boolean isCardExpiryFromCardCode() {
        return settings.getBoolean("Cards", "ExpiryFromCardCode", false);
    }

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
            settings.setBoolean(section, key, value);
        } catch (IOException e) {
            throw new SettingsException(e.getMessage(), e);
        }
    }

    /** Whether [Loyalty] Systems (comma-separated) names the system. */
    public boolean isLoyaltySystemEnabled(LoyaltySystem system) {
        return Arrays.asList(settings.getList("Loyalty", "Systems")).contains(system.name());
    }

    /** [DataExchange] RulesCleanupDisabled: an import keeps the loyalty rules that ended. */
    public boolean isRulesCleanupDisabled() {
        return settings.getBoolean("DataExchange", "RulesCleanupDisabled", false);
    }

    /** [Receipt] AskForCashOnShiftClose: the shift close asks for the cash in the drawer. */
    public boolean isAskForCashOnShiftClose() {
        return settings.getBoolean("Receipt", "AskForCashOnShiftClose", true);
    }
}
