/*
 * Read-only view of a priced line; PriceCalculator returns anonymous implementations holding fixed
 * values.
 */
package unnamed;

/**
 * The result of a rate discount or markup on a sale line: the line total, the discount or markup
 * value that was applied, and whether the minimum price stopped the discount.
 */
public interface PriceResult {

    CashbackAmount getTotal();

    CashbackAmount getDiscountValue();

    boolean isMinPriceReached();
}
