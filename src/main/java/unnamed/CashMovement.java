/*
 * Wraps a Receipt row read together with operator and currency columns and answers its fields,
 * turning nulls into defaults; getAmount pairs the gross total with the currency code for
 * printing.
 */
package unnamed;

/**
 * A stored pay-in or pay-out document: its row of Receipt (Type, DocNr, ExtType, TotalBrutto) with
 * the operator's name and the code of the currency it was paid in.
 */
public class CashMovement {

    private final DataRecord row;

    public CashMovement(DataRecord row) {
        this.row = row;
    }

    public String getOperatorName() {
        // A missing part becomes empty and trim drops the spare space, so a row with only a first
        // name gives that name alone.
        return ((row.getString("FirstName") == null ? "" : row.getString("FirstName")) + " "
                + (row.getString("FamilyName") == null ? "" : row.getString("FamilyName"))).trim();
    }

    /** PAY_IN or PAY_OUT. */
    public ReceiptType getType() {
        // Any code other than PAY_IN's, an unexpected one included, is reported as PAY_OUT.
        return row.getInt("Type") == ReceiptType.PAY_IN.getCode() ? ReceiptType.PAY_IN : ReceiptType.PAY_OUT;
    }

    public String getNumber() {
        return row.getString("DocNr");
    }

    /** The kind of the cash document (ExtType): 19 the payment of an invoice, 0 a plain one. */
    public int getDocumentKind() {
        // A null ExtType reads as 0.
        return row.getInteger("ExtType") == null ? 0 : row.getInteger("ExtType");
    }

    public Value getAmount() {
        return new Value(Amount.of(row.getDecimal("TotalBrutto")), row.getString("Code"));
    }

    /** The amount of the movement in its currency. */
    public static class Value {

        private final CashbackAmount amount;
        private final String currency;

        Value(CashbackAmount amount, String currency) {
            this.amount = amount;
            this.currency = currency;
        }

        /** The amount with its currency, as printed. */
        public String format() {
            // Two decimals half-up, so 12.5 with EUR gives "12.50 EUR"; with no currency the
            // trailing space is trimmed away, giving "12.50".
            return (amount.format(2) + " " + (currency == null ? "" : currency)).trim();
        }
    }
}
