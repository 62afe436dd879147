/*
 * Pairs a stored invoice record with the receipts the invoice was issued for. Callers add those
 * receipts through addBaseDocument before the invoice is rebuilt from the record and the list.
 * Only the record is kept from the constructor arguments.
 */
package unnamed;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored invoice's record with the base documents (the receipts) the invoice was issued to, from
 * which the invoice is rebuilt.
 */
public class CompositeReceipt {

    private final DataRecord record;
    private final List<OrderDocument> baseDocuments = new ArrayList<>();

    /**
     * @param flag an option the rebuilt invoice has no use for
     * @param roundingScale the scale its amounts are kept in (the record's amounts come stored at it)
     * @param roundingMode how they were rounded
     */
    public CompositeReceipt(DataRecord record, boolean flag, int roundingScale, RoundingMode roundingMode) {
        this.record = record;
    }

    DataRecord getRecord() {
        return record;
    }

    public void addBaseDocument(OrderDocument document) {
        // Documents keep their insertion order, and duplicates are not filtered out.
        baseDocuments.add(document);
    }

    List<OrderDocument> getBaseDocuments() {
        // Returns the live list, so any change the caller makes affects this object.
        return baseDocuments;
    }
}
