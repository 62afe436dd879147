/*
 * Gives two index-based views of a receipt's items. The first holds ReceiptLine editors over the
 * sold (non-voided) items. The second gives direct ReceiptItem access over all items, voided ones
 * included. Every call reads the receipt's lists again, so an index always refers to the lists as
 * they are at that moment.
 */
package unnamed;

import java.util.List;
import java.util.UUID;

/**
 * The lines of a receipt: those that count (not voided), each to edit as a ReceiptLine; and, as the
 * kitchen order editor reads them, all lines by index, the voided ones marked removed.
 */
public class ReceiptLines {

    private final Receipt receipt;

    ReceiptLines(Receipt receipt) {
        this.receipt = receipt;
    }

    public int getCount() {
        return receipt.getSoldItems().size();
    }

    /** The line at the index. @throws SafeDocumentException when there is none */
    public ReceiptLine getLine(int index) throws SafeDocumentException {
        List<ReceiptItem> items = receipt.getSoldItems();
        // An index out of range becomes a document error instead of reaching List.get.
        if (index < 0 || index >= items.size()) {
            throw new SafeDocumentException(ErrorCode.ITEM_NOT_FOUND);
        }
        return new ReceiptLine(receipt, items.get(index));
    }

    /** A new line: a draft when draft, that adds a product to the receipt when committed. */
    public ReceiptLine createLine(boolean draft) {
        ReceiptLine line = new ReceiptLine(receipt, null);
        line.setDraft(draft);
        return line;
    }

    /** Voids the line at the index. */
    public void remove(int index, boolean byOperator) throws SafeDocumentException {
        // Called only for its range check; the index counts sold items, not all items.
        getLine(index);
        receipt.voidItem(receipt.getSoldItems().get(index));
    }

    public int count() {
        return receipt.getItems().size();
    }

    /** The line; a voided one is unavailable unless asked for all. */
    public ReceiptItem getLine(int index, boolean all) throws SafeDocumentException {
        // Here indexes count all items: asking for a voided index 0 with all false throws, and the
        // message carries the 1-based number 1.
        if (!all && isRemoved(index)) {
            throw new SafeDocumentException("Pozycja " + (index + 1) + " jest stornowana");
        }
        return getItem(index);
    }

    public ReceiptItem getItem(int index) {
        return receipt.getItems().get(index);
    }

    public boolean isRemoved(int index) {
        return getItem(index).isStorno();
    }

    public String getDescription(int index) {
        return getItem(index).getProduct().getName();
    }

    public UUID getUuid(int index) {
        return getItem(index).getUuid();
    }
}
