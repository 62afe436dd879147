/*
 * Static parser that turns the three-number text back into an ItemRelatedInfo, reporting any parse
 * failure as IllegalArgumentException.
 */
package unnamed;

/**
 * Reads the text of item index type 16: "PosId;ReceiptId;ReceiptItemId" of the related item.
 */
public final class ItemRelatedInfoParser {

    private ItemRelatedInfoParser() {
    }

    /** @throws IllegalArgumentException when text is not three numbers separated by ';' */
    public static ItemRelatedInfo parse(String text) {
        // String.split drops trailing empty parts, so "1;2;" has two parts and is rejected, while
        // "1;2;3;" passes.
        String[] parts = text.split(";");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Niepoprawne powiązanie pozycji: " + text);
        }
        try {
            // Each part is trimmed first, so " 4; 17 ;2" reads as 4, 17 and 2.
            int posId = Integer.parseInt(parts[0].trim());
            int receiptId = Integer.parseInt(parts[1].trim());
            int receiptItemId = Integer.parseInt(parts[2].trim());
            return new ItemRelatedInfo(PosCacheFactory.getInstance().fromParts(posId, receiptId), receiptItemId);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Niepoprawne powiązanie pozycji: " + text, e);
        }
    }
}
