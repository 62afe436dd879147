/*
 * Its constants name the two ways of applying products that an import request picks from.
 */
package unnamed;

/**
 * How an import request changes the products: by their changes, or as the whole list of
 * products (the others are deleted).
 */
public enum ExchangeMode {
    CHANGES, PRODUCT_LIST_EXCHANGE
}
