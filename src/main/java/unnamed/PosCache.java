/*
 * Stateless helpers that build DocumentId values from int parts and read the parts back; every
 * method works on the given id alone, so the one instance can be shared.
 */
package unnamed;

/**
 * Converts between record ids and the plain int keys of the database: a single key (a product,
 * customer, store ...), a pos and receipt number, or pos, receipt and item. The shared instance
 * comes from PosCacheFactory.getInstance().
 */
public class PosCache {

    /**
     * Package-private, so instances come only from this package, the factory keeping one.
     */
    PosCache() {
    }

    /** The single-part id of key. */
    public DocumentId fromInt(int key) {
        return new DocumentId(key);
    }

    /** The id of receipt receiptId of pos posId. */
    public DocumentId fromParts(int posId, int receiptId) {
        return new DocumentId(posId, receiptId);
    }

    /** The id of the given parts, in order (e.g. pos, receipt, item). */
    public DocumentId createId(int... parts) {
        return new DocumentId(parts);
    }

    /** The id without parts, standing for no record. */
    public DocumentId emptyId() {
        return new DocumentId();
    }

    /**
     * The parts of id in order: for a receipt id the pos at 0 and the receipt at 1.
     *
     * @throws RecordException when id is null or empty
     */
    public int[] split(DocumentId id) throws RecordException {
        // Rejects null and empty ids with a checked RecordException, unlike splitId, which returns
        // whatever parts the id has.
        if (id == null || id.isEmpty()) {
            throw new RecordException("Pusty identyfikator", null);
        }
        return id.getParts();
    }

    /**
     * The key of a single-part id; of an id of several parts the last one (the item of a pos,
     * receipt and item id).
     *
     * @throws IllegalArgumentException when id is empty
     */
    public int toInt(DocumentId id) {
        int[] parts = id.getParts();
        if (parts.length == 0) {
            throw new IllegalArgumentException("Pusty identyfikator");
        }
        // Takes the last part: for parts {3, 120, 5} it returns 5, and for a single-part id that
        // part itself.
        return parts[parts.length - 1];
    }

    /** The number of the cash desk of a POS record (Pos.Number). */
    public int getCashDeskNumber(DataRecord cashDesk) {
        return cashDesk.getInt("Number");
    }

    /** The parts of the id, an empty id giving none (split refuses it). */
    public int[] splitId(DocumentId id) {
        return id.getParts();
    }

    /** The order in which the cards of a customer are taken: the card recorded first goes first. */
    public int priorityOf(DocumentId cardId) {
        // The priority is the card's own key, so a lower key sorts first; an empty id throws
        // through toInt.
        return toInt(cardId);
    }
}
