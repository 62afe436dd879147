/*
 * Builds a sale or refund packet of type S1 from two amounts. The constructor fixes a new token
 * and the kind letter, and fillFields writes the fields after rebuildFields.
 */
package unnamed;

/**
 * Transakcja (S1): the program asks the terminal for a sale (S) or refund (R) of the amount, with
 * the cash paid out (CashBack); the terminal ends it with a PacketA1 under the same token.
 */
public class SaleRequest extends Packet {

    private final String kind;
    private final CashbackAmount amount;
    private final CashbackAmount cashback;

    public SaleRequest(boolean refund, CashbackAmount amount, CashbackAmount cashback) {
        // Every request gets a freshly generated token, so two requests for the same amount are
        // still told apart.
        super(PacketUtils.generateToken(), PacketType.S1);
        this.kind = refund ? "R" : "S";
        this.amount = amount;
        this.cashback = cashback;
    }

    @Override
    protected void fillFields() {
        rebuildFields();
        // The fields follow rebuildFields in a fixed order: kind, then amount, then cash-back.
        addField(kind);
        addField(PacketUtils.fieldToString(amount));
        addField(PacketUtils.fieldToString(cashback));
    }
}
