package unnamed;

import java.util.ArrayList;

/**
 * Price rules of the warehouse: the weighted warehouse price after a delivery and the price a
 * warehouse keeps for a product. Warehouse prices have four decimals, as the MONEY columns.
 */
public final class PriceCalculator {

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
        if (!newStock.isPositive()) {
            return oldPrice;
        }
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
        return istw == null ? Amount.ZERO : Amount.of(istw.getDecimal("CenaMag"));
    }

    /**
     * A rate discount of a sale line: the total of quantity at price less the rate, kept at least
     * at the minimum price. Joined with the sale jobs.
     */
    public static PriceResult applyRate(CashbackAmount rate, CashbackAmount price, CashbackAmount minPrice,
            CashbackAmount quantity, PriceMode priceMode) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /**
     * A rate markup of a sale line: the total of quantity at price plus the rate. Joined with the
     * sale jobs.
     */
    public static PriceResult applyMarkupRate(CashbackAmount rate, CashbackAmount price, CashbackAmount minPrice,
            CashbackAmount quantity, PriceMode priceMode) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
