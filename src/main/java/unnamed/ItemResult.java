/*
 * Mutable result object filled by setters and read through getters. The defaults describe an empty
 * product line: type Product, zero price, quantity, weight and stock, an empty unit, no message
 * and no linked item. setPricing derives the receipt number, the whole-number price and either the
 * quantity or the weight from the line value. Which of the last two it sets depends on the unit
 * already stored, so setUnit has to come first. A linked item is itself an ItemResult, forming a
 * chain.
 */
package unnamed;

/**
 * What became of a code scanned at the lane (TransactionEngine), as PosNcrClient reports it: a
 * product sold (its code, name, line number, price in grosze, quantity or weight, the buyer's
 * minimum age, the package linked to it), a customer card, or a code not found, blocked, or a
 * transaction started or voided.
 */
public class ItemResult {

    /**
     * A result counts as a product unless setItemType changes it.
     */
    private ItemType itemType = ItemType.Product;
    private String message;
    String upc;
    String description;
    private String itemNumber;
    CashbackAmount price = Amount.ZERO;
    CashbackAmount quantity = Amount.ZERO;
    CashbackAmount weight = Amount.ZERO;
    private int age;
    /**
     * Empty rather than null, so the equals call in setPricing never meets null unless
     * setUnit(null) was called.
     */
    private String unit = "";
    private CashbackAmount stock = Amount.ZERO;
    private String codeValue;
    private boolean visualVerifyRequired;
    private boolean priceRequired;
    private boolean quantityRequired;
    private boolean weightRequired;
    private ItemResult linkedItem;
    private String couponDescription;
    private String couponAmount;
    private String accountNumber;
    private boolean transactionStarted;
    private boolean transactionVoided;
    private boolean notFound;
    private boolean inactive;

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /** The text shown to the customer with the result; null when there is none (a change went well). */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The product's own code (Towar.Kod). */
    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    /** The unit the product is sold in: "kg" when weighed, else "szt". */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStock(CashbackAmount stock) {
        this.stock = stock;
    }

    /**
     * The line's pricing: the buyer's minimum age (0: none), its value (a positive one, or the
     * negative one of a return), its unit price and its number on the receipt. The quantity, or for
     * a product sold by weight the weight, is the value at the price.
     */
    public void setPricing(int minAge, CashbackAmount value, CashbackAmount negativeValue, CashbackAmount unitPrice,
            int position) {
        this.age = minAge;
        // The receipt position is stored as its decimal text, so 3 becomes "3".
        this.itemNumber = Integer.toString(position);
        // The unit price is multiplied by Amount.CENT_FACTOR and set to scale 0, giving a whole
        // number in the class's price unit.
        this.price = unitPrice.multiply(Amount.CENT_FACTOR).setScale(0);
        // A zero value means the line is a return, so the negative value is negated: value 0 and
        // negativeValue -5.00 give 5.00.
        CashbackAmount lineValue = value.isZero() ? negativeValue.negate() : value;
        // With a zero unit price the amount is 1; otherwise it is the line value over the unit
        // price to 3 decimals, e.g. 7.50 / 2.50 = 3.000.
        CashbackAmount amount = unitPrice.isZero() ? Amount.ONE : lineValue.divide(unitPrice, 3);
        // Only one of weight and quantity is set, chosen by the unit stored now; the other keeps
        // its earlier value, which is zero by default.
        if (unit.equals("kg")) {
            weight = amount;
        } else {
            quantity = amount;
        }
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public int getAge() {
        return age;
    }

    public boolean isVisualVerifyRequired() {
        return visualVerifyRequired;
    }

    public boolean isPriceRequired() {
        return priceRequired;
    }

    public boolean isQuantityRequired() {
        return quantityRequired;
    }

    public boolean isWeightRequired() {
        return weightRequired;
    }

    /** The package sold with the product (Towar's linked product), or null. */
    public ItemResult getLinkedItem() {
        return linkedItem;
    }

    public void setLinkedItem(ItemResult linkedItem) {
        this.linkedItem = linkedItem;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    /** The number of the customer card. */
    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public boolean isTransactionStarted() {
        return transactionStarted;
    }

    public void setTransactionStarted(boolean transactionStarted) {
        this.transactionStarted = transactionStarted;
    }

    public boolean isTransactionVoided() {
        return transactionVoided;
    }

    public void setTransactionVoided(boolean transactionVoided) {
        this.transactionVoided = transactionVoided;
    }

    public boolean isNotFound() {
        return notFound;
    }

    public void setNotFound(boolean notFound) {
        this.notFound = notFound;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }
}
