/*
 * One constant per kind of master data in the local copy; values() and ordinal follow this
 * declaration order.
 */
package unnamed;

/**
 * Kinds of master data the point of sale keeps a copy of and refreshes from the premium database.
 */
public enum DataType {
    PRODUCT,
    UNIT_NAME,
    VAT_RATE,
    OPERATOR,
    PAYMENT_FORM,
    CUSTOMER,
    CURRENCY,
    FROZEN_RECEIPT,
    PRODUCT_GROUP,
    CATEGORY,
    CATEGORY_GROUP,
    BARCODE_FORMAT,
    CUSTOMER_CARD_FORMAT,
    PRODUCT_STOCK,
    DISCOUNT_LEVEL,
    PCM_DEFAULT_RULE,
    RULE
}
