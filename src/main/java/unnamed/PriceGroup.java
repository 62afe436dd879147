/*
 * The four price columns a new receipt can sell at.
 */
package unnamed;

/**
 * The price group a new receipt sells at: the retail, wholesale, night or extra price of a product.
 */
public enum PriceGroup {
    RETAIL, WHOLESALE, NIGHT, EXTRA
}
