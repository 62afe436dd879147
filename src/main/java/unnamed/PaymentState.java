/*
 * Holds the amount left and the total of a lane receipt's payment, both set once.
 */
package unnamed;

/** The state of a lane receipt's payment, in grosze: what is left to pay (amount) of the total (limit). */
public class PaymentState {

    public final CashbackAmount amount;
    public final CashbackAmount limit;

    PaymentState(CashbackAmount amount, CashbackAmount limit) {
        this.amount = amount;
        this.limit = limit;
    }
}
