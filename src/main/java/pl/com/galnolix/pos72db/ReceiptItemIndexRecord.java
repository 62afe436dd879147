/*
 * Holds a ReceiptItemIndex row whose five key columns include Type and Sequence, so save with
 * replace updates only the text column.
 */
package pl.com.galnolix.pos72db;

/**
 * Row of ReceiptItemIndex: a text of one document item (ItemIndexTypes), the sequence-th of its type.
 */
public class ReceiptItemIndexRecord extends TableRecord {

    public ReceiptItemIndexRecord() {
        super("ReceiptItemIndex", null, "PosId", "ReceiptId", "ReceiptItemId", "Type", "Sequence");
    }

    public void setPosId(int value) {
        set("PosId", value);
    }

    public void setReceiptId(int value) {
        set("ReceiptId", value);
    }

    public void setReceiptItemId(int value) {
        set("ReceiptItemId", value);
    }

    public void setType(int value) {
        set("Type", value);
    }

    public void setSequence(Integer value) {
        set("Sequence", value);
    }

    /**
     * The Java name differs from the column: the text is stored in ItemIndex, the column
     * ReceiptItemIndexService.get reads.
     */
    public void setValue(String value) {
        set("ItemIndex", value);
    }
}
