/*
 * Codes of sale-line warnings; a code's name starts each WarningException message.
 */
package unnamed;

/**
 * Warnings of a sale line.
 */
public enum WarningCode {
    MIN_PRICE_REACHED_FOR_PRODUCT
}
