/*
 * Declares everything the sale code may read or change on a sale line, so callers work against
 * this contract rather than against ReceiptItem. Amounts, prices and quantities are CashbackAmount
 * values. The totals, discounted price and minimum values have getters only, so they are read back
 * from the line and never written directly. Setters that can refuse their input declare
 * ItemException, and getCustomBasePrice declares any Exception. Through ItemCopy every line also
 * offers what that type declares.
 */
package unnamed;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One line of a receipt as the sale sees it: product and barcode, the base, sell and gross prices
 * and their one-time guards, quantity, discounts and markups, the totals, the fuel-dispenser,
 * kitchen and set-component data, lots, loyalty points, ids and comments; toProperties exports it
 * as a record. ReceiptItem implements it.
 */
public interface ReceiptItemApi extends ItemCopy {

    VatRate getVatRate();

    void setVatRate(VatRate vatRate);

    CashbackAmount getBasePrice();

    /**
     * Declared to throw ItemException, so setting a base price can fail and callers must handle
     * it.
     */
    void setBasePrice(CashbackAmount basePrice) throws ItemException;

    CashbackAmount getBasePriceNet();

    void setBasePriceNet(CashbackAmount basePriceNet);

    boolean isBasePriceSet();

    CashbackAmount getSellPrice();

    /**
     * Can fail with ItemException, like setBasePrice.
     */
    void setSellPrice(CashbackAmount sellPrice) throws ItemException;

    CashbackAmount getPrice();

    CashbackAmount getPriceMin();

    /**
     * Unlike setBasePrice and setSellPrice, declares no exception.
     */
    void setGrossPrice(CashbackAmount grossPrice);

    void clearValueDiscount();

    DiscountInfo getDiscountInfo();

    /**
     * Takes the type and the value together and may fail with ItemException, whereas addDiscount
     * takes a whole Discount and declares none.
     */
    void setDiscount(DiscountType discountType, CashbackAmount discountValue) throws ItemException;

    void addDiscount(Discount discount);

    /**
     * Typed as ArrayList rather than List; whether the caller gets the line's own list depends on
     * the implementation.
     */
    ArrayList<Discount> getDiscounts();

    String getDiscountsText();

    void addComponent(ItemComponent itemComponent);

    void clearDiscounts();

    void resetComponents();

    CashbackAmount getMinPriceValue();

    CashbackAmount getTotalDiscountUnit();

    CashbackAmount getDiscountedPrice();

    CashbackAmount getTotalBrutto();

    CashbackAmount getTotalMin();

    CashbackAmount getTotalNetto();

    CashbackAmount getTotalVatMin();

    boolean isStorno();

    ItemKind getItemKind();

    PriceMode getPriceMode();

    void setPriceMode(PriceMode priceMode);

    Product getProduct();

    void setProduct(Product product);

    void setProductWithBarcode(Product product, String barcode);

    /**
     * The throwing form of getBarcode: it declares ItemException, where getBarcode declares none.
     */
    String getBarcodeOrThrow() throws ItemException;

    String getBarcode();

    CashbackAmount getQuantityUnit();

    void setQuantity(CashbackAmount quantity);

    CashbackAmount getUnitQuantity();

    void setUnitQuantity(CashbackAmount unitQuantity);

    boolean isMarked();

    void setReturnMode(boolean returnMode);

    boolean isReturnMode();

    boolean isFlagged();

    DataRecord toProperties();

    /**
     * Lots are passed as arrays in both directions.
     */
    Lot[] getLots();

    void setLots(Lot[] lots);

    ItemAddon getAddon();

    void setAddon(ItemAddon addon);

    String getHoseCode();

    String getDispenserNumber();

    boolean isSoldOutsideDispenser();

    void setDispenserAuthorized(boolean dispenserAuthorized);

    void setHoseCode(String hoseCode);

    void setTankCode(String tankCode);

    void setDispenserNumber(String dispenserNumber);

    void setSoldOutsideDispenser(boolean soldOutsideDispenser);

    boolean isFlagU();

    void setFlagU(boolean flagU);

    /**
     * Setter paired by name with getCustomBasePrice, the only member here that declares a checked
     * Exception.
     */
    void setCustomBasePriceValue(CashbackAmount customBasePrice);

    CashbackAmount getCustomBasePrice() throws Exception;

    CashbackAmount getLoyaltyPointsPrice();

    CashbackAmount getLoyaltyPointsValue();

    void setLoyaltyPointsPrice(CashbackAmount loyaltyPointsPrice);

    int getCustomId();

    void setCustomId(int customId);

    String[] getComments();

    void setComments(String[] comments);

    boolean isCommentsFlag();

    void setCommentsFlag(boolean commentsFlag);

    CashbackAmount getSellPriceOrBase();

    DiscountInfo getSellDiscountInfo();

    String getParentUuid();

    void setParentUuid(String parentUuid);

    int getReceiptItemId();

    int getParentReceiptItemId();

    void setKitchenStornoType(KitchenStornoType kitchenStornoType);

    KitchenStornoType getKitchenStornoType();

    /**
     * The line's UUID is read-only here, while the parent link is a String set through
     * setParentUuid.
     */
    UUID getUuid();

    void setSentToKitchen(boolean sentToKitchen);

    boolean isSentToKitchen();

    CashbackAmount getDiscountListTotal();

    boolean isExternalIdSet();

    String getExternalId();

    CashbackAmount getFixedDiscount();

    void setManualPrice(boolean manualPrice);

    void setForceDiscounts(boolean forceDiscounts);

    void setKitchenOrder(int kitchenOrder);

    int getKitchenOrder();

    String getItemComments();

    void setItemComments(String itemComments);

    boolean isForceNoMin();

    void setForceNoMin(boolean forceNoMin);

    ArrayList<ItemComponent> getComponents();

    boolean isComponentAsRecipe();

    void setComponentAsRecipe(boolean componentAsRecipe);

    void setComponentUuid(String componentUuid);

    void setLinkItemFromOrder(String linkItemFromOrder);

    void setRelatedInfo(ItemRelatedInfo relatedInfo);
}
