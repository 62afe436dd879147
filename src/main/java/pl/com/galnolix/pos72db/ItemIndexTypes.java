/*
 * Holds the numeric type codes under which per-item texts are stored in ReceiptItemIndex, so
 * callers share one set of codes instead of writing literal numbers.
 */
package pl.com.galnolix.pos72db;

/**
 * Types of the texts kept for a document item in ReceiptItemIndex. Other types are used as plain
 * numbers: 16 the related item ("PosId;ReceiptId;ReceiptItemId"), 20 the changed retail price,
 * 22 the link to a customer order, 23 the stock quantity when the item was written.
 */
public final class ItemIndexTypes {

    /** The item's description. */
    public static final int DESCRIPTION = 1;

    public static final int SERIAL_NUMBER = 2;

    /** Position (0-based) of the matching item in the connected document. */
    public static final int CONNECTED_ITEM = 3;

    public static final int COMMENT1 = 4;

    public static final int COMMENT2 = 5;

    private ItemIndexTypes() {
    }
}
