package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.InputMode;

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
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean useVoucherAdd() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean useAlchemyVoucher() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean useDeliveryForDiscounts() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean useDeliveryVoucher() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean payAfterProcessing() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isNewCardCreationForAddVoucherAllowed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean usesCardOffer() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean usesAnyBalanceVoucher() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean usesGettingVoucherFromVirtualCard() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getCashAmountLimit() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getCashAmountLimitPerUse() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isSellingWithOnlyVoucher() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isSellingWithoutVoucher() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean showGrossAmountOnDepositVoucher() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean allowIndividualPriceForMultiPosition() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean alchemyByCardNoCheck() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean settleForDeliveredCards() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public PriceGroup getPriceGroup() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getRoundingLimit() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isItemKindMetadataEnabled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isGastronom() {
        throw new UnsupportedOperationException("not joined yet");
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
        throw new UnsupportedOperationException("not joined yet");
    }

    public Font getBaseFont() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ReceiptPromptMode getReceiptListMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getSafeStorageId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The font of the report parameter dialogs: [Display] FontName in ReportParameterFontSize (default BodyFontSize). */
    public Font getReportParameterFont() {
        return new Font(settings.getString("Display", "FontName", "Dialog"), Font.PLAIN,
                settings.getInt("Display", "ReportParameterFontSize", settings.getInt("Display", "BodyFontSize", 14)));
    }

    public DataRecord getCashDocumentSettings() {
        throw new UnsupportedOperationException("not joined yet");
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
        throw new UnsupportedOperationException("not joined yet");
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
}
