/*
 * Contract for a VAT rate that converts between net, VAT and gross amounts, all as CashbackAmount
 * values. A sale line can take its own copy of the rate, with or without its returnable flag.
 */
package unnamed;

/**
 * A VAT rate of a product and its arithmetic. A sale line keeps its own copy.
 */
public interface VatRate {

    /** A copy of the rate; withState asks for its state (e.g. returnable) as well. */
    VatRate copy(boolean withState);

    /** Marks the rate as one of a returnable product. */
    void setReturnable(boolean returnable);

    /** The id of the rate, as a sale line exports it (VatRateId). */
    int getId();

    boolean isTaxFree();

    /** The rate in percent. */
    CashbackAmount getRate();

    /** The net part of a gross amount. */
    CashbackAmount netFromGross(CashbackAmount gross);

    /** The VAT on a net amount. */
    CashbackAmount vatFromNet(CashbackAmount net);

    /** The VAT contained in a gross amount. */
    CashbackAmount vatFromGross(CashbackAmount gross);
}
