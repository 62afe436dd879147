/*
 * Models one line of a sales receipt: the product, its VAT rate, the quantity, and the chain of
 * prices and discounts that turns a base price into gross, net, VAT and discount totals. Price,
 * discount and quantity setters store their input and then call recalculate, which rebuilds the
 * derived totals from the current fields. The totals are therefore only as current as the last
 * mutating call, and setUpdatesSuspended lets a caller batch changes and recalculate once on
 * resume. Minimum-price enforcement raises a warning that recalculate throws without declaring it,
 * and several setters catch and drop it. copy duplicates the whole line state, and toProperties
 * flattens it into a named-field record that also carries fuel-dispenser, lot, kitchen and
 * set-component data.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Each derived amount field below is overwritten wholesale by recalculate rather than adjusted
 * step by step, so changing an input field without a recalculation leaves the totals describing
 * the old inputs.
 */
class ReceiptItem
implements ReceiptItemApi {
    private boolean useNetPrice;  // sumy pozycji liczone od ceny netto
    /**
     * Starts at one and is only stored, returned and copied here; it takes no part in the totals.
     */
    private CashbackAmount unitQuantity;
    private boolean updatesSuspended;  // flaga wstrzymania przeliczania (recalculate no-op gdy true)
    private ReceiptDocument receipt;  // powiązany paragon
    private boolean returnMode;  // flaga trybu zwrotu (zależna od produktu i ustawień aplikacji)
    private boolean flagged;  // żądany tryb zwrotu
    /**
     * Mode handed to PriceCalculator in the rate and markup-rate cases; both constructors replace
     * the default with their argument.
     */
    private PriceMode priceMode;
    private VatRate vatRate;  // stawka VAT produktu
    private Product product;  // produkt
    private String barcode;  // kod kreskowy
    private CashbackAmount basePrice;  // cena bazowa produktu
    private boolean basePriceSet;  // blokada ustawienia ceny bazowej dwa razy
    private CashbackAmount sellPrice;  // cena sprzedaży
    /**
     * Net counterpart of the base price; setBasePrice gives it the same value as basePrice, and
     * setGrossPrice fills it from the gross price when it is still zero and the base price was
     * zero.
     */
    private CashbackAmount basePriceNet;
    private CashbackAmount valueDiscountInPrice;  // rabat kwotowy w cenie
    private CashbackAmount percentDiscountInPrice;  // rabat bazowy przed kwotowym
    private boolean sellPriceSet;  // blokada ustawienia ceny sprzedaży dwa razy
    private CashbackAmount grossPrice;  // cena brutto
    private CashbackAmount minPrice;  // cena min pojedynczego
    DiscountType discountType;  // typ rabatu/narzutu
    private DiscountType savedDiscountType;  // zapamiętany typ rabatu
    /**
     * Extra discounts bound to this line as owner; getTotal(true) is subtracted from the unit
     * price in getPrice, and copy rebuilds the list for the new owner.
     */
    private DiscountList discounts;
    /**
     * Filled by addComponent, replaced by a new empty list in resetComponents, and handed out by
     * reference from getComponents.
     */
    private ArrayList<ItemComponent> components;
    CashbackAmount discountValue;  // kwota rabatu lub procent rabatu (zależnie od discountType)
    private CashbackAmount savedDiscountValue;  // zapamiętana wartość rabatu
    private CashbackAmount totalDiscount;  // łączny rabat pozycji
    private CashbackAmount bruttoPrice;  // suma po rabatach/narzutach brutto
    private CashbackAmount minTotalBrutto;  // cena min suma pomnożona przez ilość
    private CashbackAmount totalBruttoUnit;  // cena bazowa suma pomnożona przez ilość
    private CashbackAmount totalBruttoPrice;  // cena bazowa pomniejszona o rabat bazowy, pomnożona przez ilość
    private CashbackAmount nettoPrice;  // suma po rabatach/narzutach netto
    private CashbackAmount vatTotal;  // podatki pozycji
    private boolean storno;  // flaga storno
    /**
     * Only stored, returned and copied here, separately from the storno flag.
     */
    private boolean stornoPending;
    private CashbackAmount quantity;  // ilość
    private CashbackAmount loyaltyPointsPrice;  // cena punktów lojalnościowych za jednostkę
    private CashbackAmount loyaltyPointsValue;  // suma punktów lojalnościowych za pozycję
    private boolean marked;  // flaga oznaczenia
    /**
     * A non-empty array blocks setQuantity unless forceDiscounts is on, and toProperties exports
     * the lots only under an open stock period.
     */
    private Lot[] lots;
    private boolean forceDiscounts;  // pozwala zmienić ilość mimo przypisanych partii
    private ItemAddon addon;  // dodatek, podłączony do pozycji
    private boolean soldOutsideDispenser;  // informacja, że paliwo było sprzedane poza dystrybutorem
    private boolean dispenserAuthorized;  // informacja, że paliwo zostało autoryzowane w dystrybutorze
    private String hoseCode;  // kod węża
    private String tankCode;  // kod zbiornika
    private String dispenserNumber;  // numer dystrybutora
    private boolean flagU;
    /**
     * Resolved from the numeric kind code in the constructor; copy converts it back to a code to
     * build the new line.
     */
    private ItemKind itemKind;
    private boolean basePriceOverridden;  // cena bazowa była zerowa - zostanie zastąpiona ceną brutto
    private boolean discountApplied;  // cena bazowa została zastąpiona ceną brutto
    private boolean sellPriceOverride;  // zerowa cena sprzedaży została zastąpiona ceną brutto
    /**
     * Starts at -1 and is exported as CustomId.
     */
    private int customId;
    private boolean commentsFlag;  // flaga "pozycja ma komentarze"
    private String[] comments;  // komentarze
    private int receiptItemId;  // id pozycji na paragonie
    private int frozenReceiptItemId;  // zapisane id pozycji
    private int parentReceiptItemId;  // receiptItemId elementu/pozycji, do której aktualna pozycja należy
    private String parentUuid;  // parentUuid elementu/pozycji, do której aktualna pozycja należy
    private String componentUuid;  // uuid produktu składnika zestawu
    private String linkItemFromOrder;  // powiązanie pozycji ze zleceniem od klienta
    private ItemRelatedInfo relatedInfo;
    private UUID uuid;  // unikalny uuid pozycji, nadawany w konstruktorze
    private boolean modifiedForKitchen;  // informacja, że pozycja została zmodyfikowana i powinna być wysłana do kuchni
    private KitchenStornoType kitchenStornoType;  // rodzaj storno dla kuchni
    private boolean sentToKitchen;  // informacja, że pozycja została już wysłana do kuchni
    /**
     * Starts at 999 and is exported as ItemOrderForKitchen.
     */
    private int kitchenOrder;
    private String itemComments;
    private boolean componentAsRecipe;  // informacja, iż ten składnik ma traktować jako recepturę
    /**
     * Null until setCustomBasePriceValue; getCustomBasePrice throws a plain Exception while it is
     * null.
     */
    private CashbackAmount customBasePrice;
    private boolean externalIdSet;  // flaga "pozycja ma external ID"
    private String externalId;  // external ID pozycji na paragonie
    /**
     * Null until setFixedDiscount; returned as stored and copied only when present.
     */
    private CashbackAmount fixedDiscount;
    /**
     * When true, applyDiscount folds a rate discount relative to grossPrice, and
     * getDiscountedPrice uses grossPrice times quantity instead of the computed totals.
     */
    private boolean manualPrice;
    private boolean forceNoMin;
    /**
     * Cached application setting; null means it has not been read yet, and isMinPriceCheck fills
     * it on first use.
     */
    private Boolean minPriceCheck;

    /**
     * Gives every field its default first, then applies the kind, the price mode and a random
     * UUID; no receipt is linked, and a VAT rate and a product must be set before getVatRate,
     * getProduct or setReturnMode can succeed.
     */
    public ReceiptItem(int itemKindId, PriceMode priceMode) {
        useNetPrice = false;
        unitQuantity = Amount.ONE;
        updatesSuspended = false;
        receipt = null;
        returnMode = false;
        flagged = false;
        this.priceMode = PriceMode.DISCOUNT_IN_PRICE;
        basePrice = Amount.ZERO;
        basePriceSet = false;
        sellPrice = Amount.ZERO;
        basePriceNet = Amount.ZERO;
        valueDiscountInPrice = Amount.ZERO;
        percentDiscountInPrice = Amount.ZERO;
        sellPriceSet = false;
        grossPrice = Amount.valueOf(0);
        minPrice = Amount.valueOf(0);
        discountType = DiscountType.NONE;
        savedDiscountType = DiscountType.NONE;
        discounts = new DiscountListImpl(this);
        components = new ArrayList();
        discountValue = Amount.valueOf(0);
        savedDiscountValue = Amount.valueOf(0);
        totalDiscount = Amount.ZERO;
        bruttoPrice = Amount.valueOf(0);
        minTotalBrutto = Amount.valueOf(0);
        totalBruttoUnit = Amount.ZERO;
        totalBruttoPrice = Amount.ZERO;
        nettoPrice = Amount.valueOf(0);
        vatTotal = Amount.valueOf(0);
        storno = false;
        stornoPending = false;
        quantity = Amount.valueOf(0);
        loyaltyPointsPrice = Amount.ZERO;
        loyaltyPointsValue = Amount.ZERO;
        marked = false;
        lots = null;
        forceDiscounts = false;
        addon = null;
        soldOutsideDispenser = false;
        dispenserAuthorized = false;
        hoseCode = "";
        tankCode = "";
        dispenserNumber = "";
        flagU = false;
        itemKind = null;
        basePriceOverridden = false;
        discountApplied = false;
        sellPriceOverride = false;
        customId = -1;
        commentsFlag = false;
        comments = new String[0];
        receiptItemId = -1;
        frozenReceiptItemId = -1;
        parentReceiptItemId = 0;
        parentUuid = null;
        componentUuid = null;
        linkItemFromOrder = null;
        relatedInfo = null;
        uuid = null;
        modifiedForKitchen = false;
        kitchenStornoType = null;
        sentToKitchen = false;
        kitchenOrder = 999;
        itemComments = "";
        componentAsRecipe = false;
        customBasePrice = null;
        externalIdSet = false;
        externalId = "";
        fixedDiscount = null;
        manualPrice = false;
        forceNoMin = false;
        minPriceCheck = null;
        // These last assignments come after the field defaults above, so the argument kind and
        // price mode and the random UUID win over them.
        this.itemKind = ItemKindResolver.fromCode(itemKindId);
        this.priceMode = priceMode;
        this.uuid = UUID.randomUUID();
    }

    /**
     * Same defaults as the two-argument constructor, but also links the owning receipt, which
     * toProperties reads to decide whether an overridden sell price is exported as zero.
     */
    public ReceiptItem(int itemKindId, PriceMode priceMode, ReceiptDocument receipt) {
        useNetPrice = false;
        unitQuantity = Amount.ONE;
        updatesSuspended = false;
        this.receipt = null;
        returnMode = false;
        flagged = false;
        this.priceMode = PriceMode.DISCOUNT_IN_PRICE;
        basePrice = Amount.ZERO;
        basePriceSet = false;
        sellPrice = Amount.ZERO;
        basePriceNet = Amount.ZERO;
        valueDiscountInPrice = Amount.ZERO;
        percentDiscountInPrice = Amount.ZERO;
        sellPriceSet = false;
        grossPrice = Amount.valueOf(0);
        minPrice = Amount.valueOf(0);
        discountType = DiscountType.NONE;
        savedDiscountType = DiscountType.NONE;
        discounts = new DiscountListImpl(this);
        components = new ArrayList();
        discountValue = Amount.valueOf(0);
        savedDiscountValue = Amount.valueOf(0);
        totalDiscount = Amount.ZERO;
        bruttoPrice = Amount.valueOf(0);
        minTotalBrutto = Amount.valueOf(0);
        totalBruttoUnit = Amount.ZERO;
        totalBruttoPrice = Amount.ZERO;
        nettoPrice = Amount.valueOf(0);
        vatTotal = Amount.valueOf(0);
        storno = false;
        stornoPending = false;
        quantity = Amount.valueOf(0);
        loyaltyPointsPrice = Amount.ZERO;
        loyaltyPointsValue = Amount.ZERO;
        marked = false;
        lots = null;
        forceDiscounts = false;
        addon = null;
        soldOutsideDispenser = false;
        dispenserAuthorized = false;
        hoseCode = "";
        tankCode = "";
        dispenserNumber = "";
        flagU = false;
        itemKind = null;
        basePriceOverridden = false;
        discountApplied = false;
        sellPriceOverride = false;
        customId = -1;
        commentsFlag = false;
        comments = new String[0];
        receiptItemId = -1;
        frozenReceiptItemId = -1;
        parentReceiptItemId = 0;
        parentUuid = null;
        componentUuid = null;
        linkItemFromOrder = null;
        relatedInfo = null;
        uuid = null;
        modifiedForKitchen = false;
        kitchenStornoType = null;
        sentToKitchen = false;
        kitchenOrder = 999;
        itemComments = "";
        componentAsRecipe = false;
        customBasePrice = null;
        externalIdSet = false;
        externalId = "";
        fixedDiscount = null;
        manualPrice = false;
        forceNoMin = false;
        minPriceCheck = null;
        this.itemKind = ItemKindResolver.fromCode(itemKindId);
        this.priceMode = priceMode;
        this.receipt = receipt;
        this.uuid = UUID.randomUUID();
    }

    /**
     * Throws ItemException without declaring it when no rate has been set; recalculate relies on
     * this to stop early for a line without VAT.
     */
    @Override
    public VatRate getVatRate() {
        if (vatRate != null) {
            return vatRate;
        }
        throw sneakyThrow(new ItemException(ErrorCode.ITEM_VAT_RATE_NOT_SET));
    }

    /**
     * Stores the result of newVatRate.copy(true) rather than the argument itself, and does not
     * recalculate; a null argument fails on the copy call.
     */
    @Override
    public void setVatRate(VatRate newVatRate) {
        vatRate = newVatRate.copy(true);
    }

    @Override
    public CashbackAmount getBasePrice() {
        return Amount.copyOf(basePrice);
    }

    /**
     * Sets the base price once, at scale 2, for both basePrice and basePriceNet, then recalculates
     * and drops any min-price warning. Null clears the price and its zero-price flags so that a
     * new value can be set, and a second non-null call without that reset throws
     * BASE_PRODUCT_PRICE_ALREADY_SET. A zero base price marks the line so that the next
     * setGrossPrice copies the gross price in; for example base 0.00 then gross 12.50 leaves base
     * 12.50.
     */
    @Override
    public void setBasePrice(CashbackAmount newBasePrice) throws ItemException {
        if (newBasePrice == null) {
            basePriceSet = false;
            basePriceOverridden = false;
            discountApplied = false;
            basePrice = Amount.ZERO;
            return;
        }
        if (basePriceSet) {
            throw new ItemException(ErrorCode.BASE_PRODUCT_PRICE_ALREADY_SET);
        }
        basePrice = newBasePrice.setScale(2);
        basePriceNet = newBasePrice.setScale(2);
        basePriceSet = true;
        if (basePrice.isZero()) {
            basePriceOverridden = true;
        }
        try {
            this.<WarningException>recalculate();
        } catch (WarningException warningException) {
            // ostrzeżenie o cenie minimalnej jest pomijane
        }
    }

    @Override
    public CashbackAmount getBasePriceNet() {
        return basePriceNet;
    }

    /**
     * Null is ignored; the value is stored unscaled and without recalculation, since no total here
     * reads basePriceNet.
     */
    @Override
    public void setBasePriceNet(CashbackAmount newBasePriceNet) {
        if (newBasePriceNet == null) {
            return;
        }
        basePriceNet = newBasePriceNet;
    }

    @Override
    public boolean isBasePriceSet() {
        // Set by setBasePrice; cleared by a null base price or a new product.
        return basePriceSet;
    }

    @Override
    public CashbackAmount getSellPrice() {
        return Amount.copyOf(sellPrice);
    }

    /**
     * Works like setBasePrice without recalculation: null clears the sell price, and a second
     * non-null value without that reset throws, with the same error code as the base price. The
     * sell price does not enter the totals; it is only exported, and setGrossPrice may fill it
     * from the gross price.
     */
    @Override
    public void setSellPrice(CashbackAmount newSellPrice) throws ItemException {
        if (newSellPrice == null) {
            sellPriceSet = false;
            sellPrice = Amount.ZERO;
            return;
        }
        if (sellPriceSet) {
            throw new ItemException(ErrorCode.BASE_PRODUCT_PRICE_ALREADY_SET);
        }
        sellPrice = newSellPrice.setScale(2);
        sellPriceSet = true;
    }

    /**
     * Unit price after in-price discounts: gross minus the value discount, minus the percent part
     * folded in by applyDiscount, minus the discount list total; for example 10.00 - 1.00 - 0.50 -
     * 0.00 = 8.50, which recalculate multiplies by the quantity.
     */
    @Override
    public CashbackAmount getPrice() {
        return Amount.copyOf(grossPrice.subtract(valueDiscountInPrice).subtract(percentDiscountInPrice).subtract(discounts.getTotal(true)));
    }

    /**
     * Returns the stored field directly, unlike the getters here that wrap their field in
     * Amount.copyOf.
     */
    @Override
    public CashbackAmount getPriceMin() {
        return minPrice;
    }

    /**
     * Ignored while any in-price discount is present (value, percent or discount list), so the
     * gross price only changes on an undiscounted line. When the base price was zero, the first
     * gross price becomes the base price, with discountApplied making this happen once, and it
     * also fills a zero net base price. A zero sell price takes the gross price and is flagged for
     * toProperties. Unlike the setters that catch the min-price warning, this recalculation lets
     * the warning reach the caller unchecked.
     */
    @Override
    public void setGrossPrice(CashbackAmount newGrossPrice) {
        if (!valueDiscountInPrice.isZero()) {
            return;
        }
        if (!percentDiscountInPrice.isZero()) {
            return;
        }
        if (!discounts.getTotal(true).isZero()) {
            return;
        }
        grossPrice = newGrossPrice.setScale(2);
        if (basePriceOverridden) {
            if (!discountApplied) {
                basePrice = Amount.copyOf(grossPrice);
                discountApplied = true;
            }
            if (basePriceNet.isZero()) {
                basePriceNet = Amount.copyOf(grossPrice);
            }
        }
        if (sellPrice.isZero()) {
            sellPrice = Amount.copyOf(grossPrice);
            sellPriceOverride = true;
        }
        this.recalculate();
    }

    /**
     * Stored at scale 2; with minimum-price checking on, the recalculation that follows can raise
     * the gross price to this value and throw the warning unchecked.
     */
    void setPriceMin(CashbackAmount newPriceMin) {
        minPrice = newPriceMin.setScale(2);
        this.recalculate();
    }

    /**
     * Keeps the unit price above zero: a discount that would bring gross to zero or below is cut
     * to gross minus 0.01. For example gross 5.00 with discount 5.00 gives tmpPrice 0.00, so the
     * stored discount becomes 4.99 and the price left is 0.01.
     */
    void setValueDiscountInPrice(CashbackAmount newValueDiscountInPrice) {
        CashbackAmount tmpPrice = grossPrice.subtract(newValueDiscountInPrice);
        if (!tmpPrice.isZero() && !tmpPrice.isNegative()) {
            valueDiscountInPrice = newValueDiscountInPrice.setScale(2);
        } else {
            valueDiscountInPrice = grossPrice.subtract(Amount.parse("0.01"));
        }
        this.recalculate();
    }

    /**
     * Drops both value-style discounts, the in-price amount and the discount list, but keeps the
     * percent part folded by applyDiscount and the selected discountType.
     */
    @Override
    public void clearValueDiscount() {
        valueDiscountInPrice = Amount.ZERO;
        discounts.clear();
        this.recalculate();
    }

    /**
     * With apply true, folds the currently computed discount into the unit price as
     * percentDiscountInPrice, then saves and clears discountType and discountValue so the next
     * recalculation prices the line as undiscounted. With apply false, it removes the folded
     * amount and restores the saved type and value. Folding happens only when no value discount
     * sits in the price; with zero quantity the amount is not recomputed, but the type is still
     * saved and cleared.
     */
    void applyDiscount(boolean apply) {
        if (apply) {
            if (valueDiscountInPrice.isZero()) {
                if (!this.getQuantityUnit().isZero()) {
                    if (!this.isManualPrice()) {
                        // Per-unit share of the discount: (quantity × base price - line total) /
                        // quantity, to 2 places; for example base 10.00, quantity 2 and a 10% rate
                        // giving 18.00 yield (20.00 - 18.00) / 2 = 1.00 per unit.
                        percentDiscountInPrice = this.getTotalDiscountUnit().subtract(this.getTotalMin()).divide(this.getQuantityUnit(), 2);
                    } else if (discountType == DiscountType.RATE && discountValue.isPositive()) {
                        // For a manual price the reference is gross price times quantity rather
                        // than the base price, and only a positive rate is folded; other
                        // manual-price cases leave percentDiscountInPrice as it was.
                        percentDiscountInPrice = grossPrice.multiply(this.getQuantityUnit()).setScale(2).subtract(this.getTotalMin()).divide(this.getQuantityUnit(), 2);
                    }
                }
                // A second call with true while no value discount is present saves NONE and zero
                // over the earlier saved discount, because the active type was already cleared.
                savedDiscountType = discountType;
                savedDiscountValue = discountValue;
                discountType = DiscountType.NONE;
                discountValue = Amount.ZERO;
            }
        } else {
            // Does not check that a fold happened; without an earlier apply, the saved type and
            // value are the NONE and zero set at construction.
            percentDiscountInPrice = Amount.ZERO;
            discountType = savedDiscountType;
            discountValue = savedDiscountValue;
        }
        this.recalculate();
    }

    /**
     * Stored as given, with no scaling and no recalculation; the totals reflect it only after the
     * next call that recalculates.
     */
    void setPercentDiscountInPrice(CashbackAmount newPercentDiscountInPrice) {
        percentDiscountInPrice = newPercentDiscountInPrice;
    }

    /**
     * Value discounts in the unit price, in-price amount plus discount list total, without the
     * percent part folded by applyDiscount.
     */
    CashbackAmount getValueDiscountTotal() {
        return valueDiscountInPrice.add(discounts.getTotal(true));
    }

    @Override
    public DiscountInfo getDiscountInfo() {
        return new ItemDiscountView(this);
    }

    /**
     * A rate must lie between zero and Amount.MAX_RATE inclusive, or ItemException is thrown and
     * the previous discount stays. Value and markup amounts are accepted at scale 2, while a rate
     * keeps its own scale. NONE changes only the type and leaves the old discountValue in place,
     * which recalculate ignores and toProperties exports as zero. Each accepted change
     * recalculates, which may throw the min-price warning unchecked.
     */
    @Override
    public void setDiscount(DiscountType newDiscountType, CashbackAmount newDiscountValue) throws ItemException {
        switch (newDiscountType) {
            case NONE: {
                discountType = newDiscountType;
                break;
            }
            case RATE: {
                if (newDiscountValue.compareTo(Amount.ZERO) >= 0 && newDiscountValue.compareTo(Amount.MAX_RATE) <= 0) {
                    discountType = newDiscountType;
                    discountValue = Amount.copyOf(newDiscountValue);
                    break;
                }
                throw new ItemException(ErrorCode.ITEM_DISCOUNT_VALUE_INCORRECT);
            }
            case VALUE: {
                discountType = newDiscountType;
                discountValue = Amount.copyOf(newDiscountValue).setScale(2);
                break;
            }
            case MARKUP_RATE: {
                discountType = newDiscountType;
                discountValue = Amount.copyOf(newDiscountValue).setScale(2);
                break;
            }
            case MARKUP_VALUE: {
                discountType = newDiscountType;
                discountValue = Amount.copyOf(newDiscountValue).setScale(2);
            }
        }
        this.recalculate();
    }

    /**
     * A value discount added while a rate is selected switches the rate off so the two do not
     * apply together; the rate value stays in discountValue.
     */
    @Override
    public void addDiscount(Discount newDiscount) {
        discounts.add(newDiscount);
        if (discountType == DiscountType.RATE) {
            if (newDiscount.getInfo().getType() == DiscountType.VALUE) {
                discountType = DiscountType.NONE;
            }
        }
        this.recalculate();
    }

    @Override
    public ArrayList<Discount> getDiscounts() {
        return discounts.getAll();
    }

    @Override
    public String getDiscountsText() {
        return discounts.getDescription();
    }

    /**
     * Does not recalculate; components do not enter the totals here.
     */
    @Override
    public void addComponent(ItemComponent itemComponent) {
        components.add(itemComponent);
    }

    @Override
    public void clearDiscounts() {
        discounts.clear();
        this.recalculate();
    }

    /**
     * Assigns a new empty list, so a list obtained earlier from getComponents keeps its old
     * entries.
     */
    @Override
    public void resetComponents() {
        components = new ArrayList();
    }

    /**
     * Returns a copy of totalDiscount, which recalculate sets to the base-price total minus the
     * line total.
     */
    @Override
    public CashbackAmount getMinPriceValue() {
        return Amount.copyOf(totalDiscount);
    }

    /**
     * Returns quantity times base price as of the last recalculation.
     */
    @Override
    public CashbackAmount getTotalDiscountUnit() {
        return totalBruttoUnit;
    }

    /**
     * With a manual price, gross price times quantity at 2 places; otherwise line total plus total
     * discount, which outside return mode equals quantity times base price after a gross-side
     * recalculation, for example 17.00 + 3.00 = 20.00.
     */
    @Override
    public CashbackAmount getDiscountedPrice() {
        CashbackAmount tmpQuantity = null;
        if (this.isManualPrice()) {
            tmpQuantity = grossPrice.multiply(quantity).setScale(2);
        } else {
            tmpQuantity = this.getTotalMin().add(this.getMinPriceValue());
        }
        return tmpQuantity;
    }

    /**
     * Quantity times the base price less the folded per-unit percent discount, as of the last
     * recalculation.
     */
    CashbackAmount getBruttoUnit() {
        return totalBruttoPrice;
    }

    /**
     * Returns the minimum-price total, quantity times minimum price, which stays zero when
     * minimum-price checking is off; the line total comes from getTotalMin.
     */
    @Override
    public CashbackAmount getTotalBrutto() {
        return Amount.copyOf(minTotalBrutto);
    }

    /**
     * Returns the line gross total after all discounts and markups, negated in the return case
     * handled by recalculate.
     */
    @Override
    public CashbackAmount getTotalMin() {
        return Amount.copyOf(bruttoPrice);
    }

    @Override
    public CashbackAmount getTotalNetto() {
        return Amount.copyOf(nettoPrice);
    }

    @Override
    public CashbackAmount getTotalVatMin() {
        return Amount.copyOf(vatTotal);
    }

    @Override
    public boolean isStorno() {
        return storno;
    }

    /**
     * Only sets the flag; the totals are neither recalculated nor zeroed here.
     */
    void setStorno(boolean newStorno) {
        storno = newStorno;
    }

    void setStornoPending(boolean newStornoPending) {
        stornoPending = newStornoPending;
    }

    boolean isStornoPending() {
        return stornoPending;
    }

    @Override
    public ItemKind getItemKind() {
        return itemKind;
    }

    @Override
    public PriceMode getPriceMode() {
        return priceMode;
    }

    /**
     * Recalculates because the rate and markup-rate results depend on the mode; a min-price
     * warning is dropped.
     */
    @Override
    public void setPriceMode(PriceMode priceMode) {
        this.priceMode = priceMode;
        try {
            this.<WarningException>recalculate();
        } catch (WarningException warningException) {
            // ostrzeżenie o cenie minimalnej jest pomijane
        }
    }

    /**
     * Builds a new line from the same kind code and price mode, then copies the fields one by one,
     * derived totals included, so the copy is usable without recalculating. Amounts go through
     * Amount.copyOf, and the VAT rate, product and components go through their own copy methods.
     * receipt, lots, addon and relatedInfo are assigned as the same references, and the uuid is
     * the same, so both lines carry one identity. updatesSuspended is not carried over, so the
     * copy starts with recalculation enabled.
     */
    @Override
    public ItemCopy copy(boolean withState) {
        ReceiptItem tmpItemCopy = new ReceiptItem(ItemKindResolver.toCode(this.itemKind), this.priceMode);
        tmpItemCopy.receipt = receipt;
        tmpItemCopy.marked = marked;
        if (vatRate != null) {
            tmpItemCopy.vatRate = vatRate.copy(true);
        } else {
            tmpItemCopy.vatRate = null;
        }
        if (product != null) {
            tmpItemCopy.product = product.copy();
        } else {
            tmpItemCopy.product = null;
        }
        if (barcode != null) {
            tmpItemCopy.barcode = new String(barcode);
        } else {
            tmpItemCopy.barcode = null;
        }
        tmpItemCopy.basePriceSet = basePriceSet;
        tmpItemCopy.basePriceOverridden = basePriceOverridden;
        tmpItemCopy.basePrice = Amount.copyOf(basePrice);
        tmpItemCopy.sellPrice = Amount.copyOf(sellPrice);
        tmpItemCopy.grossPrice = Amount.copyOf(grossPrice);
        tmpItemCopy.valueDiscountInPrice = Amount.copyOf(valueDiscountInPrice);
        tmpItemCopy.percentDiscountInPrice = Amount.copyOf(percentDiscountInPrice);
        tmpItemCopy.minPrice = Amount.copyOf(minPrice);
        tmpItemCopy.discountValue = Amount.copyOf(discountValue);
        tmpItemCopy.savedDiscountValue = Amount.copyOf(savedDiscountValue);
        tmpItemCopy.totalDiscount = Amount.copyOf(totalDiscount);
        tmpItemCopy.bruttoPrice = Amount.copyOf(bruttoPrice);
        tmpItemCopy.nettoPrice = Amount.copyOf(nettoPrice);
        tmpItemCopy.vatTotal = Amount.copyOf(vatTotal);
        tmpItemCopy.minTotalBrutto = Amount.copyOf(minTotalBrutto);
        tmpItemCopy.totalBruttoUnit = Amount.copyOf(totalBruttoUnit);
        tmpItemCopy.totalBruttoPrice = Amount.copyOf(totalBruttoPrice);
        tmpItemCopy.quantity = Amount.copyOf(quantity);
        tmpItemCopy.discountType = discountType;
        tmpItemCopy.savedDiscountType = savedDiscountType;
        tmpItemCopy.storno = storno;
        tmpItemCopy.stornoPending = stornoPending;
        tmpItemCopy.priceMode = priceMode;
        tmpItemCopy.useNetPrice = useNetPrice;
        tmpItemCopy.returnMode = returnMode;
        tmpItemCopy.flagged = flagged;
        tmpItemCopy.lots = lots;
        tmpItemCopy.dispenserAuthorized = dispenserAuthorized;
        tmpItemCopy.soldOutsideDispenser = soldOutsideDispenser;
        tmpItemCopy.hoseCode = hoseCode;
        tmpItemCopy.tankCode = tankCode;
        tmpItemCopy.dispenserNumber = dispenserNumber;
        tmpItemCopy.flagU = flagU;
        tmpItemCopy.loyaltyPointsPrice = loyaltyPointsPrice;
        tmpItemCopy.loyaltyPointsValue = loyaltyPointsValue;
        tmpItemCopy.commentsFlag = commentsFlag;
        tmpItemCopy.addon = addon;
        if (this.customBasePrice != null) {
            tmpItemCopy.customBasePrice = Amount.copyOf(this.customBasePrice);
        }
        tmpItemCopy.customId = customId;
        tmpItemCopy.receiptItemId = receiptItemId;
        tmpItemCopy.frozenReceiptItemId = frozenReceiptItemId;
        tmpItemCopy.parentReceiptItemId = parentReceiptItemId;
        tmpItemCopy.parentUuid = parentUuid;
        tmpItemCopy.uuid = uuid;
        tmpItemCopy.comments = new String[comments.length];
        int i = 0;
        while (i < comments.length) {
            tmpItemCopy.comments[i] = comments[i];
            ++i;
        }
        // The discount list is rebuilt with the copy as its owner, so the copy's recalculations
        // read its own list.
        tmpItemCopy.discounts = discounts.copy(tmpItemCopy);
        tmpItemCopy.modifiedForKitchen = modifiedForKitchen;
        tmpItemCopy.sentToKitchen = sentToKitchen;
        tmpItemCopy.kitchenStornoType = kitchenStornoType;
        tmpItemCopy.externalIdSet = externalIdSet;
        if (externalId != null) {
            tmpItemCopy.externalId = new String(externalId);
        }
        if (this.fixedDiscount != null) {
            tmpItemCopy.fixedDiscount = Amount.copyOf(this.fixedDiscount);
        }
        tmpItemCopy.manualPrice = manualPrice;
        tmpItemCopy.forceDiscounts = forceDiscounts;
        tmpItemCopy.kitchenOrder = kitchenOrder;
        tmpItemCopy.itemComments = new String(itemComments);
        tmpItemCopy.forceNoMin = forceNoMin;
        tmpItemCopy.unitQuantity = Amount.copyOf(unitQuantity);
        tmpItemCopy.basePriceNet = Amount.copyOf(basePriceNet);
        tmpItemCopy.sellPriceOverride = sellPriceOverride;
        tmpItemCopy.discountApplied = discountApplied;
        tmpItemCopy.components = new ArrayList();
        for (ItemComponent itemComponent : components) {
            tmpItemCopy.components.add(itemComponent.copy());
        }
        tmpItemCopy.componentAsRecipe = componentAsRecipe;
        tmpItemCopy.componentUuid = componentUuid;
        tmpItemCopy.linkItemFromOrder = linkItemFromOrder;
        tmpItemCopy.relatedInfo = relatedInfo;
        // Copied only when already resolved; otherwise the copy reads the application setting
        // itself on first use.
        if (minPriceCheck != null) {
            tmpItemCopy.minPriceCheck = new Boolean(minPriceCheck.booleanValue());
        }
        return tmpItemCopy;
    }

    /**
     * Throws ItemException without declaring it when no product has been set.
     */
    @Override
    public Product getProduct() {
        if (product != null) {
            return product;
        }
        throw sneakyThrow(new ItemException(ErrorCode.ITEM_PRODUCT_NOT_SET));
    }

    /**
     * Stores a copy of the product and takes the barcode, VAT rate and minimum price from it; a
     * returnable product marks its VAT rate returnable. basePriceSet is cleared so that the new
     * product can receive its own base price, and the current return mode is re-checked against
     * the new product. No recalculation runs, so the totals wait for the next price or quantity
     * call.
     */
    @Override
    public void setProduct(Product newProduct) {
        product = newProduct.copy();
        barcode = new String(newProduct.getBarcode());
        vatRate = product.getVatRate();
        if (product.isReturnable()) {
            vatRate.setReturnable(true);
        }
        basePriceSet = false;
        minPrice = Amount.copyOf(product.getMinPrice());
        this.setReturnMode(returnMode);
    }

    /**
     * Same as setProduct, except that the given barcode replaces the product's own.
     */
    @Override
    public void setProductWithBarcode(Product newProduct, String useBarcode) {
        product = newProduct.copy();
        barcode = new String(useBarcode);
        vatRate = product.getVatRate();
        if (product.isReturnable()) {
            vatRate.setReturnable(true);
        }
        basePriceSet = false;
        minPrice = Amount.copyOf(product.getMinPrice());
        this.setReturnMode(returnMode);
    }

    /**
     * Unlike getBarcode, this method has no fallback and throws when no barcode is stored.
     */
    @Override
    public String getBarcodeOrThrow() throws ItemException {
        if (barcode == null) {
            throw new ItemException(ErrorCode.BARCODE_FOR_ITEM_NOT_DEFINED);
        }
        return new String(barcode);
    }

    /**
     * Falls back to the product's own barcode when the line holds none.
     */
    @Override
    public String getBarcode() {
        if (barcode != null) {
            return new String(barcode);
        }
        return product.getBarcode();
    }

    @Override
    public CashbackAmount getQuantityUnit() {
        return Amount.copyOf(quantity);
    }

    /**
     * Ignored while non-empty lots are assigned, unless forceDiscounts is set; setQuantityInternal
     * skips this check. A min-price warning from the recalculation is dropped.
     */
    @Override
    public void setQuantity(CashbackAmount number) {
        if (lots != null && !ArrayUtil.isEmpty(lots) && !forceDiscounts) {
            return;
        }
        quantity = Amount.copyOf(number);
        try {
            this.<WarningException>recalculate();
        } catch (WarningException warningException) {
            // ostrzeżenie o cenie minimalnej jest pomijane
        }
    }

    /**
     * Same as setQuantity without the lot check.
     */
    void setQuantityInternal(CashbackAmount number) {
        quantity = Amount.copyOf(number);
        try {
            this.<WarningException>recalculate();
        } catch (WarningException warningException) {
            // ostrzeżenie o cenie minimalnej jest pomijane
        }
    }

    @Override
    public CashbackAmount getUnitQuantity() {
        return unitQuantity;
    }

    /**
     * Stored as given, without recalculation.
     */
    @Override
    public void setUnitQuantity(CashbackAmount newUnitQuantity) {
        unitQuantity = newUnitQuantity;
    }

    /**
     * Sets receiptItemId, which starts at -1 and is exported as ReceiptItemId.
     */
    void setCustomReceiptItemId(int newReceiptItemIndex) {
        receiptItemId = newReceiptItemIndex;
    }

    void setFrozenReceiptItemId(int newFrozenReceiptItemIndex) {
        frozenReceiptItemId = newFrozenReceiptItemIndex;
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    /**
     * flagged always records the requested mode, while returnMode takes it only when the product
     * is returnable or the application allows returns, and is false otherwise. Reads the product,
     * so one must be set first. No recalculation runs; the sign of the totals follows on the next
     * one.
     */
    @Override
    public void setReturnMode(boolean newReturnMode) {
        flagged = newReturnMode;
        if (product.isReturnable()) {
            returnMode = newReturnMode;
        } else if (MainApplication.getInstance().isReturnAllowed()) {
            returnMode = newReturnMode;
        } else {
            returnMode = false;
        }
    }

    @Override
    public boolean isReturnMode() {
        return returnMode;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Recalculates only on the change from suspended to resumed, so setter calls made while
     * suspended are applied in one pass; any other change only stores the flag. A min-price
     * warning raised then is printed, not thrown.
     */
    void setUpdatesSuspended(boolean newUpdatesSuspended) {
        boolean recalculateNeeded = false;
        if (updatesSuspended && !newUpdatesSuspended) {
            recalculateNeeded = true;
        }
        updatesSuspended = newUpdatesSuspended;
        try {
            if (recalculateNeeded) {
                this.<WarningException>recalculate();
            }
        } catch (WarningException warningException) {
            warningException.printStackTrace();
        }
    }

    // ostrzeżenie o osiągnięciu ceny minimalnej jest rzucane bez deklaracji;
    // wywołania, które je przechwytują, podają WarningException jako E
    private <E extends Exception> void recalculate() throws E {
        // While suspended, every caller's recalculation is skipped and the derived fields keep
        // their previous values.
        if (updatesSuspended) {
            return;
        }
        WarningException warningException = null;
        // Reset first so it stays zero when checking is off; for example quantity 3 with minimum
        // 8.00 gives 24.00.
        minTotalBrutto = Amount.ZERO;
        if (this.isMinPriceCheck()) {
            minTotalBrutto = quantity.multiply(minPrice.setScale(2)).setScale(2);
        }
        // Reference totals from the base price: quantity 2 at base 10.00 gives 20.00, and with
        // 1.00 folded per unit totalBruttoPrice is 18.00.
        totalBruttoUnit = quantity.multiply(basePrice.setScale(2)).setScale(2);
        totalBruttoPrice = quantity.multiply(basePrice.setScale(2).subtract(percentDiscountInPrice.setScale(2))).setScale(2);
        String productName = "";
        if (product != null) {
            productName = product.getName();
        }
        // Loyalty points follow the quantity, with no rounding.
        loyaltyPointsValue = quantity.multiply(loyaltyPointsPrice);
        try {
            // A missing VAT rate throws ItemException here, which the catch below drops, so the
            // reference totals above are updated while the line total, VAT, net and discount keep
            // their old values.
            VatRate vrdto = this.getVatRate();
            CashbackAmount tmpMin = Amount.ZERO;
            PriceResult tmpPriceResult = null;
            // Each case sets bruttoPrice, the line gross total, and some rewrite discountValue
            // with what was applied; a warning is only recorded here, so all the totals are
            // finished before it is thrown.
            switch (discountType) {
                case NONE: {
                    // With checking on, a gross price below the minimum is raised to it and stays
                    // raised; for example gross 7.00 with minimum 8.00 stores 8.00 and records a
                    // warning.
                    if (this.isMinPriceCheck() && grossPrice.compareTo(minPrice) < 0) {
                        grossPrice = Amount.copyOf(minPrice);
                        warningException = new WarningException(WarningCode.MIN_PRICE_REACHED_FOR_PRODUCT, productName);
                    }
                    bruttoPrice = this.getPrice().multiply(quantity).setScale(2);
                    // Only the net-price mode goes on: net comes from the unit price, VAT from the
                    // net amount, and the gross total is rebuilt as their sum.
                    if (!useNetPrice) break;
                    nettoPrice = vrdto.netFromGross(this.getPrice()).setScale(2).multiply(quantity).setScale(2);
                    vatTotal = vrdto.vatFromNet(nettoPrice).setScale(2);
                    bruttoPrice = nettoPrice.add(vatTotal);
                    totalDiscount = Amount.ZERO;
                    break;
                }
                case RATE: {
                    if (this.isMinPriceCheck() && grossPrice.compareTo(minPrice) < 0) {
                        grossPrice = Amount.copyOf(minPrice);
                        warningException = new WarningException(WarningCode.MIN_PRICE_REACHED_FOR_PRODUCT, productName);
                    }
                    // Floor handed to PriceCalculator: the minimum price when checking is on,
                    // otherwise 0.01 whenever the minimum would be zero.
                    tmpMin = Amount.ZERO;
                    if (this.isMinPriceCheck()) {
                        tmpMin = minPrice;
                    }
                    if (tmpMin.isZero()) {
                        tmpMin = Amount.parse("0.01");
                    }
                    tmpPriceResult = PriceCalculator.applyRate(discountValue, this.getPrice(), tmpMin, quantity, priceMode);
                    bruttoPrice = tmpPriceResult.getTotal();
                    // discountValue takes the value PriceCalculator reports, replacing what
                    // setDiscount stored, and later recalculations start from it.
                    discountValue = tmpPriceResult.getDiscountValue();
                    if (!tmpPriceResult.isMinPriceReached()) break;
                    warningException = new WarningException(WarningCode.MIN_PRICE_REACHED_FOR_PRODUCT, productName);
                    break;
                }
                case VALUE: {
                    // The minimum here is a line total, minimum price times quantity. For example,
                    // unit price 10.00, quantity 3, discount 8.00 and minimum 8.00 give 30.00 -
                    // 8.00 = 22.00, below 24.00, so discountValue becomes 6.00, the total 24.00,
                    // and a warning is recorded.
                    tmpMin = Amount.ZERO;
                    if (this.isMinPriceCheck()) {
                        tmpMin = minPrice.multiply(quantity).setScale(2);
                    }
                    bruttoPrice = this.getPrice().multiply(quantity).setScale(2);
                    bruttoPrice = bruttoPrice.subtract(discountValue);
                    if (this.isMinPriceCheck() && bruttoPrice.compareTo(tmpMin) < 0) {
                        discountValue = this.getPrice().multiply(quantity).setScale(2).subtract(tmpMin);
                        bruttoPrice = tmpMin;
                        // No warning for zero or negative quantity, although the clamp above still
                        // applies.
                        if (quantity.isPositive()) {
                            warningException = new WarningException(WarningCode.MIN_PRICE_REACHED_FOR_PRODUCT, productName);
                        }
                    }
                    break;
                }
                // A value markup is added to the total.
                case MARKUP_VALUE: {
                    // The markup applies to the line rather than the unit: quantity 2 at 5.00 plus
                    // 1.00 gives 11.00.
                    bruttoPrice = this.getPrice().multiply(quantity).setScale(2).add(discountValue);
                    break;
                }
                case MARKUP_RATE: {
                    // Unlike the rate case there is no 0.01 floor; the minimum is zero when
                    // checking is off.
                    tmpMin = Amount.ZERO;
                    if (this.isMinPriceCheck()) {
                        tmpMin = minPrice;
                    }
                    tmpPriceResult = PriceCalculator.applyMarkupRate(discountValue, this.getPrice(), tmpMin, quantity, priceMode);
                    bruttoPrice = tmpPriceResult.getTotal();
                    discountValue = tmpPriceResult.getDiscountValue();
                }
            }
            // Gross-side split: VAT is taken from the gross total, net is the remainder, and the
            // discount is the base-price total minus the line total, for example 20.00 - 17.00 =
            // 3.00. With useNetPrice set this is skipped, so only the NONE case refreshes net, VAT
            // and discount in that mode.
            if (!useNetPrice) {
                vatTotal = vrdto.vatFromGross(bruttoPrice).setScale(2);
                nettoPrice = bruttoPrice.subtract(vatTotal);
                totalDiscount = totalBruttoUnit.subtract(bruttoPrice);
            }
            // Amounts turn negative only when return mode is on and the product is not returnable;
            // a returnable product in return mode keeps positive totals here.
            if (this.isReturnMode() && !this.getProduct().isReturnable()) {
                bruttoPrice = bruttoPrice.negate();
                vatTotal = vatTotal.negate();
                nettoPrice = nettoPrice.negate();
                totalDiscount = totalDiscount.negate();
            }
            // Thrown only after every field is updated, so a caller that catches the warning still
            // sees the new totals.
            if (warningException != null) {
                throw warningException;
            }
        } catch (Exception exception) {
            // błędy pozycji (np. brak stawki VAT) są pomijane
            if (!(exception instanceof ItemException)) {
                // Any exception that is not an ItemException is rethrown through sneakyThrow,
                // unchanged and unwrapped.
                throw sneakyThrow(exception);
            }
        }
    }

    /**
     * Flattens the line into a MutableDataRecord with fixed field names, reading the totals stored
     * by the last recalculation. A product must be set, since many fields read it directly; a
     * missing VAT rate only drops the three VAT fields, after printing the stack trace.
     */
    @Override
    public DataRecord toProperties() {
        MutableDataRecord receiptItemStruct = new MutableDataRecord();
        try {
            receiptItemStruct.put("VatRateId", this.getVatRate().getId());
            receiptItemStruct.put("VatRateTaxFree", this.getVatRate().isTaxFree() ? new Integer(1) : new Integer(0));
            receiptItemStruct.put("VatRateValue", this.getVatRate().getRate().toBigDecimal());
        } catch (Exception exception) {
            if (!(exception instanceof ItemException)) {
                throw sneakyThrow(exception);
            }
            exception.printStackTrace();
        }
        receiptItemStruct.put("ProductId", product.getIdentifier().getValue());
        receiptItemStruct.put("ProductType", new Integer(ItemKindResolver.toCode(product.getProductType())));
        receiptItemStruct.put("AllowValueDiscount", product.isValueDiscountAllowed());
        receiptItemStruct.put("BasePrice", this.getBasePrice().toBigDecimal());
        receiptItemStruct.put("Price", this.getPrice().toBigDecimal());
        receiptItemStruct.put("ValueDiscountInPrice", valueDiscountInPrice.toBigDecimal());
        receiptItemStruct.put("RabatBazowyPrzedKwotowym", percentDiscountInPrice.toBigDecimal());
        receiptItemStruct.put("PriceMin", minPrice.toBigDecimal());
        // A sell price copied from the gross price because none was set is exported as zero on
        // every receipt type except RECEIPT, RECEIPT_EXTERNAL_RELEASE and WYDANIE_PREZENTU;
        // without a linked receipt the stored value is exported.
        CashbackAmount tmpSellPrice = sellPrice;
        if (receipt != null && sellPriceOverride && receipt.getType() != ReceiptType.RECEIPT && receipt.getType() != ReceiptType.RECEIPT_EXTERNAL_RELEASE && receipt.getType() != ReceiptType.WYDANIE_PREZENTU) {
            tmpSellPrice = Amount.ZERO;
        }
        receiptItemStruct.put("SellPrice", tmpSellPrice.toBigDecimal());
        // Discount type codes: NONE 0, RATE 1, VALUE 2, MARKUP_RATE 3, MARKUP_VALUE 4; NONE also
        // exports a zero value whatever discountValue holds.
        int tmpType = 0;
        BigDecimal tmpValue = discountValue.toBigDecimal();
        switch (discountType) {
            case NONE: {
                tmpType = 0;
                tmpValue = BigDecimal.ZERO;
                break;
            }
            case RATE: {
                tmpType = 1;
                break;
            }
            case VALUE: {
                tmpType = 2;
                break;
            }
            case MARKUP_RATE: {
                tmpType = 3;
                break;
            }
            case MARKUP_VALUE: {
                tmpType = 4;
            }
        }
        receiptItemStruct.put("DiscountType", tmpType);
        receiptItemStruct.put("DiscountValue", tmpValue);
        receiptItemStruct.put("TotalDiscount", totalDiscount.toBigDecimal());
        receiptItemStruct.put("TotalBrutto", bruttoPrice.toBigDecimal());
        receiptItemStruct.put("TotalNetto", nettoPrice.toBigDecimal());
        receiptItemStruct.put("TotalVat", vatTotal.toBigDecimal());
        receiptItemStruct.put("Quantity", quantity.toBigDecimal());
        receiptItemStruct.put("Storno", storno ? new Integer(1) : new Integer(0));
        receiptItemStruct.put("IsReturn", returnMode ? new Integer(1) : new Integer(0));
        if (barcode != null) {
            receiptItemStruct.put("Barcode", new String(barcode));
        }
        // Lots are exported only when the product's stock period exists and is open and the line
        // has no related info; each lot contributes its id and quantity.
        if (lots != null && product.getStockPeriod() != null && product.getStockPeriod().getState() == PeriodState.PERIOD_OPEN && relatedInfo == null) {
            ArrayValue tmpLotTabStdt = new ArrayValue(ColumnType.STRUCT);
            int i = 0;
            while (i < lots.length) {
                MutableDataRecord tmpLotStdt = new MutableDataRecord();
                tmpLotStdt.put("LotId", lots[i].getIdentifier().getValue());
                tmpLotStdt.put("Quantity", lots[i].getQuantity().toBigDecimal());
                try {
                    tmpLotTabStdt.add(tmpLotStdt);
                } catch (Exception exception) {
                    if (!(exception instanceof MissingFieldException)) {
                        throw sneakyThrow(exception);
                    }
                    exception.printStackTrace();
                }
                ++i;
            }
            receiptItemStruct.put("LotTab", tmpLotTabStdt);
        }
        receiptItemStruct.put("IsFuel", product.isFuel());
        receiptItemStruct.put("KodWeza", hoseCode);
        receiptItemStruct.put("KodZbiornika", tankCode);
        receiptItemStruct.put("NrDystrybutora", dispenserNumber);
        receiptItemStruct.put("AutoryzacjaDystrybutora", dispenserAuthorized);
        receiptItemStruct.put("SprzedazPozaDystrybutorem", soldOutsideDispenser);
        receiptItemStruct.put("LoyaltyPointsValue", loyaltyPointsValue.toBigDecimal());
        receiptItemStruct.put("LoyaltyPointsPrice", loyaltyPointsPrice.toBigDecimal());
        receiptItemStruct.put("CustomId", new Integer(customId));
        receiptItemStruct.put("ReceiptItemId", new Integer(receiptItemId));
        receiptItemStruct.put("FrozenReceiptItemId", new Integer(frozenReceiptItemId));
        // Parent id and parent UUID appear only when set: a positive id and a non-empty string.
        if (parentReceiptItemId > 0) {
            receiptItemStruct.put("ParentReceiptItemId", parentReceiptItemId);
        }
        if (parentUuid != null && !parentUuid.isEmpty()) {
            receiptItemStruct.put("ParentUUID", parentUuid);
        }
        if (uuid != null) {
            receiptItemStruct.put("UUID", uuid.toString());
        }
        // Comments that are blank after trimming are left out of GastroComments.
        ArrayValue commentsTabStdt = new ArrayValue(ColumnType.STRING);
        for (String comment : comments) {
            if (comment.trim().length() <= 0) continue;
            try {
                commentsTabStdt.add(comment);
            } catch (Exception exception) {
                if (!(exception instanceof MissingFieldException)) {
                    throw sneakyThrow(exception);
                }
                exception.printStackTrace();
            }
        }
        receiptItemStruct.put("GastroComments", commentsTabStdt);
        receiptItemStruct.put("ModifiedForKitchen", modifiedForKitchen);
        receiptItemStruct.put("SentToKitchen", sentToKitchen);
        if (kitchenStornoType != null) {
            receiptItemStruct.put("StornoTypeForKitchen", kitchenStornoType.toString());
        }
        receiptItemStruct.put("ItemOrderForKitchen", kitchenOrder);
        receiptItemStruct.put("CommentsToItem", itemComments);
        receiptItemStruct.put("IsSkladnikZestawuJakoReceptura", componentAsRecipe);
        // Exported as the raw Boolean, which is null if isMinPriceCheck has never run for this
        // line.
        receiptItemStruct.put("IsObslugaCenyMin", minPriceCheck);
        // Set-type products also export whether the set is not handled as a recipe.
        if (product.getProductType() == ItemKind.GASTROSET) {
            receiptItemStruct.put("IsZestawJakoZestawProduktow", !product.getSetOptions().isRecipe());
        }
        if (linkItemFromOrder != null) {
            receiptItemStruct.put("LinkItemToOrderFromCustomer", linkItemFromOrder);
        }
        if (relatedInfo != null) {
            try {
                // A related-info record that is missing a field is skipped with a printed trace,
                // and the rest of the record is still returned.
                receiptItemStruct.put("ItemRelatedInfo", relatedInfo.toRecord());
            } catch (MissingFieldException missingFieldException) {
                missingFieldException.printStackTrace();
            }
        }
        receiptItemStruct.put("SkladnikZestawuProduktUUID", componentUuid);
        // ExternalId is exported only with its flag set; the package setters set the flag and the
        // value separately.
        if (externalIdSet && externalId != null) {
            receiptItemStruct.put("ExternalId", externalId);
        }
        return receiptItemStruct;
    }

    @Override
    public Lot[] getLots() {
        return lots;
    }

    /**
     * Stores the array itself; once it is non-empty, setQuantity ignores changes unless
     * forceDiscounts is on.
     */
    @Override
    public void setLots(Lot[] newLots) {
        lots = newLots;
    }

    @Override
    public ItemAddon getAddon() {
        return addon;
    }

    @Override
    public void setAddon(ItemAddon newAddon) {
        addon = newAddon;
    }

    @Override
    public String getHoseCode() {
        return hoseCode;
    }

    @Override
    public String getDispenserNumber() {
        return dispenserNumber;
    }

    @Override
    public boolean isSoldOutsideDispenser() {
        return soldOutsideDispenser;
    }

    /**
     * Dispenser data is stored as given and exported under the dispenser fields of toProperties.
     */
    @Override
    public void setDispenserAuthorized(boolean newDispenserAuthorized) {
        dispenserAuthorized = newDispenserAuthorized;
    }

    @Override
    public void setHoseCode(String newHoseCode) {
        hoseCode = newHoseCode;
    }

    @Override
    public void setTankCode(String newTankCode) {
        tankCode = newTankCode;
    }

    @Override
    public void setDispenserNumber(String newDispenserNumber) {
        dispenserNumber = newDispenserNumber;
    }

    @Override
    public void setSoldOutsideDispenser(boolean newSoldOutsideDispenser) {
        soldOutsideDispenser = newSoldOutsideDispenser;
    }

    @Override
    public boolean isFlagU() {
        return flagU;
    }

    @Override
    public void setFlagU(boolean newFlagU) {
        flagU = newFlagU;
    }

    @Override
    public void setCustomBasePriceValue(CashbackAmount newCustomBasePrice) {
        customBasePrice = newCustomBasePrice;
    }

    /**
     * Throws a bare Exception while unset, so callers must handle a checked exception even in the
     * ordinary unset case.
     */
    @Override
    public CashbackAmount getCustomBasePrice() throws Exception {
        if (customBasePrice == null) {
            throw new Exception();
        }
        return customBasePrice;
    }

    @Override
    public CashbackAmount getLoyaltyPointsPrice() {
        return loyaltyPointsPrice;
    }

    @Override
    public CashbackAmount getLoyaltyPointsValue() {
        return loyaltyPointsValue;
    }

    /**
     * Recalculates so that loyaltyPointsValue tracks quantity times this price; the recalculation
     * may throw the min-price warning unchecked.
     */
    @Override
    public void setLoyaltyPointsPrice(CashbackAmount newLoyaltyPointsPrice) {
        loyaltyPointsPrice = newLoyaltyPointsPrice;
        this.recalculate();
    }

    @Override
    public int getCustomId() {
        return customId;
    }

    @Override
    public void setCustomId(int newCustomId) {
        customId = newCustomId;
    }

    /**
     * Returns the stored array; setComments also keeps the caller's array, while copy duplicates
     * its entries.
     */
    @Override
    public String[] getComments() {
        return comments;
    }

    @Override
    public void setComments(String[] newComments) {
        comments = newComments;
    }

    @Override
    public boolean isCommentsFlag() {
        return commentsFlag;
    }

    @Override
    public void setCommentsFlag(boolean newCommentsFlag) {
        commentsFlag = newCommentsFlag;
    }

    /**
     * Returns the base price when the discounted unit price differs from it; otherwise it returns
     * the unit price, which then compares equal to the base price.
     */
    @Override
    public CashbackAmount getSellPriceOrBase() {
        if (this.getPrice().compareTo(this.getBasePrice()) != 0) {
            return this.getBasePrice();
        }
        return this.getPrice();
    }

    /**
     * When the unit price differs from the base price, the whole difference is reported as one
     * VALUE discount of totalDiscount; otherwise the line's live discount view is returned.
     */
    @Override
    public DiscountInfo getSellDiscountInfo() {
        if (this.getPrice().compareTo(this.getBasePrice()) != 0) {
            return DiscountInfoFactory.create(DiscountType.VALUE, totalDiscount);
        }
        return this.getDiscountInfo();
    }

    @Override
    public String getParentUuid() {
        return parentUuid;
    }

    @Override
    public void setParentUuid(String newParentUuid) {
        parentUuid = newParentUuid;
    }

    @Override
    public int getReceiptItemId() {
        return receiptItemId;
    }

    /**
     * Zero and negative ids are ignored, so this method can set the parent link but not clear it.
     */
    public void setParentReceiptItemId(int newParentReceiptItemId) {
        if (newParentReceiptItemId > 0) {
            parentReceiptItemId = newParentReceiptItemId;
        }
    }

    /**
     * Reports 0 when there is no parent.
     */
    @Override
    public int getParentReceiptItemId() {
        return parentReceiptItemId > 0 ? parentReceiptItemId : 0;
    }

    public void setModifiedForKitchen(boolean newModifiedForKitchen) {
        modifiedForKitchen = newModifiedForKitchen;
    }

    @Override
    public void setKitchenStornoType(KitchenStornoType newKitchenStornoType) {
        kitchenStornoType = newKitchenStornoType;
    }

    @Override
    public KitchenStornoType getKitchenStornoType() {
        return kitchenStornoType;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Replaces the random identity given by the constructor; copy carries the uuid over unchanged.
     */
    public void setUuid(UUID newUuid) {
        uuid = newUuid;
    }

    @Override
    public void setSentToKitchen(boolean newSentToKitchen) {
        sentToKitchen = newSentToKitchen;
    }

    @Override
    public boolean isSentToKitchen() {
        return sentToKitchen;
    }

    /**
     * Uses getTotal(false), whereas the in-price calculations use getTotal(true).
     */
    @Override
    public CashbackAmount getDiscountListTotal() {
        return discounts.getTotal(false);
    }

    void setExternalIdSet(boolean newExternalIdSet) {
        externalIdSet = newExternalIdSet;
    }

    @Override
    public boolean isExternalIdSet() {
        return externalIdSet;
    }

    void setExternalId(String newExternalId) {
        externalId = newExternalId;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public CashbackAmount getFixedDiscount() {
        return fixedDiscount;
    }

    void setFixedDiscount(CashbackAmount newDiscount) {
        fixedDiscount = newDiscount;
    }

    public boolean isManualPrice() {
        return manualPrice;
    }

    @Override
    public void setManualPrice(boolean newManualPrice) {
        manualPrice = newManualPrice;
    }

    /**
     * Lets setQuantity change the quantity even while lots are assigned.
     */
    @Override
    public void setForceDiscounts(boolean forceDiscounts) {
        this.forceDiscounts = forceDiscounts;
    }

    @Override
    public void setKitchenOrder(int newKitchenOrder) {
        kitchenOrder = newKitchenOrder;
    }

    @Override
    public int getKitchenOrder() {
        return kitchenOrder;
    }

    @Override
    public String getItemComments() {
        return itemComments;
    }

    @Override
    public void setItemComments(String newItemComments) {
        itemComments = newItemComments;
    }

    @Override
    public boolean isForceNoMin() {
        return forceNoMin;
    }

    @Override
    public void setForceNoMin(boolean setForceNoMin) {
        forceNoMin = setForceNoMin;
    }

    /**
     * Returns the live list, so changes made by the caller go straight into this line.
     */
    @Override
    public ArrayList<ItemComponent> getComponents() {
        return components;
    }

    @Override
    public boolean isComponentAsRecipe() {
        return componentAsRecipe;
    }

    @Override
    public void setComponentAsRecipe(boolean newComponentAsRecipe) {
        componentAsRecipe = newComponentAsRecipe;
    }

    @Override
    public void setComponentUuid(String newComponentUuid) {
        componentUuid = newComponentUuid;
    }

    public String getComponentUuid() {
        return componentUuid;
    }

    @Override
    public void setLinkItemFromOrder(String newLinkItemFromOrder) {
        linkItemFromOrder = newLinkItemFromOrder;
    }

    @Override
    public void setRelatedInfo(ItemRelatedInfo relatedInfo) {
        this.relatedInfo = relatedInfo;
    }

    /**
     * Reads the application setting once and caches it on the line, so later changes to the
     * setting do not affect this line or its copies.
     */
    public boolean isMinPriceCheck() {
        if (minPriceCheck == null) {
            minPriceCheck = MainApplication.getInstance().isMinPriceCheckEnabled();
        }
        return minPriceCheck;
    }

    // rzuca wyjątek sprawdzany bez deklarowania go w sygnaturze
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception, checked or not,
        // propagates as is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so that the compiler treats the path as ended.
        throw (T) thrown;
    }

    public boolean isModifiedForKitchen() {
        return modifiedForKitchen;
    }

    /** Keeps the line's kitchen data as edited: the line goes to the kitchen with the next order. */
    public void save() {
        // Only sets the flag; sentToKitchen is left as it was.
        modifiedForKitchen = true;
    }
}
