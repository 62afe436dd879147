/*
 * A stock document of type INVENTORY whose stock figures come from a map of product id to
 * quantity, given at construction.
 */
package unnamed;

import java.util.Map;

/**
 * An inventory (stock-taking) document of one warehouse: each product counted gets a line of the
 * quantity counted against the quantity the warehouse held; saved, the stock becomes the counted
 * quantity.
 */
public class InventoryDocument extends StockDocument {

    private final Map<Integer, CashbackAmount> stock;

    /** @param stock the quantity of each product (by id) in the warehouse */
    public InventoryDocument(int warehouse, Map<Integer, CashbackAmount> stock) {
        super(ReceiptType.INVENTORY, warehouse);
        this.stock = stock;
    }

    @Override
    protected CashbackAmount stockOf(int productId) {
        // A product missing from the map counts as Amount.ZERO rather than null, so a product the
        // warehouse never held can still be counted.
        return stock.getOrDefault(productId, Amount.ZERO);
    }
}
