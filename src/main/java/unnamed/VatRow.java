/*
 * Running totals of net and gross for one VAT rate label. Lines are added one by one, and the VAT
 * is derived as gross minus net.
 */
package unnamed;

/**
 * The net, VAT and gross of the lines of one VAT rate of a printed document.
 */
public class VatRow {

    private final String rate;
    private CashbackAmount net = Amount.ZERO;
    private CashbackAmount gross = Amount.ZERO;

    public VatRow(String rate) {
        this.rate = rate;
    }

    void add(CashbackAmount lineNet, CashbackAmount lineGross) {
        net = net.add(lineNet);
        gross = gross.add(lineGross);
    }

    public String getRate() {
        return rate;
    }

    public CashbackAmount getNet() {
        return net;
    }

    /**
     * Two lines, 10.00/12.30 and 5.00/6.15, give net 15.00, gross 18.45 and VAT 3.45.
     */
    public CashbackAmount getVat() {
        return gross.subtract(net);
    }

    public CashbackAmount getGross() {
        return gross;
    }
}
