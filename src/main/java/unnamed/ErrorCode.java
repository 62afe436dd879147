package unnamed;

/**
 * Faults of a sale line or document.
 */
public enum ErrorCode {
    ITEM_NOT_FOUND, ITEM_PRODUCT_NOT_SET, ITEM_VAT_RATE_NOT_SET, ITEM_DISCOUNT_VALUE_INCORRECT,
    BASE_PRODUCT_PRICE_ALREADY_SET, BARCODE_FOR_ITEM_NOT_DEFINED
}
