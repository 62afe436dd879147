/*
 * Immutable VAT rate, apart from its returnable flag, loaded from one VatRate row. It does the
 * net, VAT and gross arithmetic with two-decimal results. read builds it from the database, and
 * copy gives a sale line its own instance. vatFromGross is derived from netFromGross, so both
 * round the same way.
 */
package unnamed;

/**
 * A VAT rate of table VatRate: its id, the rate in percent, its fiscal letter and whether it is
 * tax free. Amounts are rounded to grosze.
 */
public class VatRateDto implements VatRate {

    private static final CashbackAmount HUNDRED = Amount.valueOf(100);

    private final int id;
    private final CashbackAmount rate;
    private final boolean taxFree;
    private final String symbol;
    private boolean returnable = false;

    public VatRateDto(int id, CashbackAmount rate, boolean taxFree, String symbol) {
        this.id = id;
        // A tax-free rate always stores zero whatever rate was given, so the arithmetic below
        // leaves gross equal to net and the VAT at zero.
        this.rate = taxFree ? Amount.ZERO : rate;
        this.taxFree = taxFree;
        // A null symbol becomes an empty string, so getSymbol never returns null.
        this.symbol = symbol == null ? "" : symbol;
    }

    /** The rate of the row of table VatRate with the id, or null when there is none. */
    static VatRateDto read(DbSession session, int id) throws DbException {
        java.util.ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("VatRateId", id));
        DataRecord row = DbUtil.querySingle(session, "SELECT * FROM VatRate WHERE VatRateId = :VatRateId", params,
                null, false);
        if (row == null) {
            return null;
        }
        // IsTaxFree is read as an integer: null and 0 mean taxable, and any other value means tax
        // free. A null Rate column becomes 0.
        Integer taxFree = row.getInteger("IsTaxFree");
        return new VatRateDto(id, Amount.of(row.getDecimal("Rate") == null ? 0 : row.getDecimal("Rate")),
                taxFree != null && taxFree != 0, row.getString("FiscalSymbol"));
    }

    @Override
    public VatRate copy(boolean withState) {
        VatRateDto copy = new VatRateDto(id, rate, taxFree, symbol);
        // The returnable flag carries over only when withState is true; otherwise the copy starts
        // with it false.
        copy.returnable = withState && returnable;
        return copy;
    }

    @Override
    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isTaxFree() {
        return taxFree;
    }

    @Override
    public CashbackAmount getRate() {
        return rate;
    }

    /** The fiscal printer's letter of the rate. */
    public String getSymbol() {
        return symbol;
    }

    @Override
    public CashbackAmount netFromGross(CashbackAmount gross) {
        // Gross times 100, divided by 100 plus the rate, to two decimals: gross 123.00 at rate 23
        // gives 12300 / 123 = 100.00.
        return gross.multiply(HUNDRED).divide(HUNDRED.add(rate), 2);
    }

    @Override
    public CashbackAmount vatFromNet(CashbackAmount net) {
        // Net times the rate, divided by 100: net 100.00 at rate 23 gives 23.00.
        return net.multiply(rate).divide(HUNDRED, 2);
    }

    @Override
    public CashbackAmount vatFromGross(CashbackAmount gross) {
        // Taken as a difference, so net plus VAT matches the gross: 123.00 − 100.00 = 23.00.
        return gross.subtract(netFromGross(gross));
    }
}
