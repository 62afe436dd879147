package unnamed;

import java.math.RoundingMode;

/**
 * A receipt rebuilt from a stored invoice record, with the base documents the invoice was issued
 * to. Joined with the invoices job; until then it cannot be made.
 */
public class CompositeReceipt {

    public CompositeReceipt(DataRecord record, boolean flag, int roundingScale,
            RoundingMode roundingMode) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addBaseDocument(OrderDocument document) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
