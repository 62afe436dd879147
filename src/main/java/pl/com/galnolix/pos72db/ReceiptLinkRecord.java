/*
 * Holds a ReceiptToReceipt row. All four document columns form the key and Type is the only other
 * column, so save with replace rewrites just the link type of an existing link, and a link with no
 * type set is always inserted.
 */
package pl.com.galnolix.pos72db;

/**
 * Row of ReceiptToReceipt: document (PosId, ReceiptId) is linked to document (PosId2, ReceiptId2) with
 * a link type, e.g. 9 for the order a document realises.
 */
public class ReceiptLinkRecord extends TableRecord {

    public ReceiptLinkRecord() {
        super("ReceiptToReceipt", null, "PosId", "ReceiptId", "PosId2", "ReceiptId2");
    }

    public void setPosId(int value) {
        set("PosId", value);
    }

    public void setReceiptId(int value) {
        set("ReceiptId", value);
    }

    public void setLinkedPosId(int value) {
        set("PosId2", value);
    }

    public void setLinkedReceiptId(int value) {
        set("ReceiptId2", value);
    }

    public void setType(int value) {
        set("Type", value);
    }
}
