/*
 * Static price arithmetic on CashbackAmount values, plus one stock lookup. weightedPrice blends a
 * delivery into the warehouse price and getWarehousePrice reads that price from Istw. applyRate
 * and applyMarkupRate turn a percent rate into a line total, which result wraps in an anonymous
 * PriceResult.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Price rules of the warehouse: the weighted warehouse price after a delivery and the price a
 * warehouse keeps for a product. Warehouse prices have four decimals, as the MONEY columns.
 */
public final class PriceCalculator {

    private static final CashbackAmount HUNDRED = Amount.valueOf(100);

    private PriceCalculator() {
    }

    /**
     * The warehouse price after a quantity comes in at a price: the average of the old price over
     * the old stock and the new price over the quantity, rounded half-up to four decimals. With no
     * positive old stock the new price is taken as is; when the quantity would leave no positive
     * stock the old price stays.
     */
    public static CashbackAmount weightedPrice(CashbackAmount oldPrice, CashbackAmount oldStock,
            CashbackAmount price, CashbackAmount quantity) {
        if (!oldStock.isPositive()) {
            return price;
        }
        CashbackAmount newStock = oldStock.add(quantity);
        // This check keeps the division below from ever seeing a zero or negative divisor.
        if (!newStock.isPositive()) {
            return oldPrice;
        }
        // E.g. 10 units at 5.00 plus 30 at 7.00 give (50 + 210) / 40 = 6.5000.
        return oldPrice.multiply(oldStock).add(price.multiply(quantity)).divide(newStock, 4);
    }

    /** The warehouse price (Istw.CenaMag) of the product in the warehouse; zero without a stock row. */
    public static CashbackAmount getWarehousePrice(int towId, int magId, DbSession session, boolean releaseSession)
            throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        params.add(DbUtil.param(2, magId));
        DataRecord istw = DbUtil.querySingle(session, "SELECT CenaMag FROM Istw WHERE TowId=? AND MagId=?", params,
                null, releaseSession);
        // A missing row yields zero rather than null.
        return istw == null ? Amount.ZERO : Amount.of(istw.getDecimal("CenaMag"));
    }

    /**
     * A rate discount of a sale line: the total of quantity at price less the rate, kept at least
     * at the minimum price.
     */
    /**
     * The line total with a discount of rate percent off the unit price, rounded to grosze. A unit
     * price that would fall below minPrice is held at it, and the rate is lowered to what reaches
     * it: e.g. price 10.00, rate 30, minimum 8.00 give 8.00 a unit and the rate 20.
     */
    public static PriceResult applyRate(CashbackAmount rate, CashbackAmount price, CashbackAmount minPrice,
            CashbackAmount quantity, PriceMode priceMode) {
        // The discount per unit is rounded before it is subtracted: price 10.00 at rate 30 takes
        // off 3.00, leaving 7.00.
        CashbackAmount unit = price.subtract(price.multiply(rate).divide(HUNDRED, 2));
        // The cap applies only when the list price itself is above the minimum; a price at or
        // below it keeps the discounted unit.
        if (unit.compareTo(minPrice) < 0 && price.compareTo(minPrice) > 0) {
            // The rate reached is (price - minPrice) * 100 / price at two decimals, so it matches
            // the held unit price.
            CashbackAmount reached = price.subtract(minPrice).multiply(HUNDRED).divide(price, 2);
            return result(minPrice.multiply(quantity).setScale(2), reached, true);
        }
        // The rounded unit is multiplied by the quantity, so rounding happens per unit and not on
        // the whole line.
        return result(unit.multiply(quantity).setScale(2), rate, false);
    }

    /** The line total with a markup of rate percent on the unit price, rounded to grosze. */
    public static PriceResult applyMarkupRate(CashbackAmount rate, CashbackAmount price, CashbackAmount minPrice,
            CashbackAmount quantity, PriceMode priceMode) {
        // No minimum applies to a markup, and the rate is reported back unchanged.
        CashbackAmount unit = price.add(price.multiply(rate).divide(HUNDRED, 2));
        return result(unit.multiply(quantity).setScale(2), rate, false);
    }

    private static PriceResult result(CashbackAmount total, CashbackAmount discountValue, boolean minPriceReached) {
        return new PriceResult() {
            @Override
            public CashbackAmount getTotal() {
                return total;
            }

            @Override
            public CashbackAmount getDiscountValue() {
                return discountValue;
            }

            @Override
            public boolean isMinPriceReached() {
                return minPriceReached;
            }
        };
    }
}
