package unnamed;

/**
 * A stored pay-in or pay-out document. Joined with the cash operations job; until then it throws.
 */
public class CashMovement {

    public String getOperatorName() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** PAY_IN or PAY_OUT. */
    public ReceiptType getType() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getDocumentKind() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Value getAmount() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The amount of the movement in its currency. */
    public static class Value {

        /** The amount with its currency, as printed. */
        public String format() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }
}
