package unnamed;

import java.util.List;

/** The lines of a receipt that count (not voided), each to edit as a ReceiptLine. */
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
        getLine(index);
        receipt.voidItem(receipt.getSoldItems().get(index));
    }
}
