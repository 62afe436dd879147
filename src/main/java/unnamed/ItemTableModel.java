/*
 * Swing table model over a card's products. show turns the card's entries into codes and asks the
 * data service for the products. It then fetches one stock figure per product, keeping the two
 * lists index-aligned, and fires a full data change. The columns are CatalogItem's columns plus a
 * final stock column. choose passes the product of a row to every registered listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of products for the RTV sale: the products of the entries of the card chosen, with
 * their stock, and the listeners of the product chosen.
 */
public class ItemTableModel extends AbstractTableModel {

    private final ItemDataService dataService;
    private final List<ValueListener<Item>> listeners = new ArrayList<>();
    /**
     * Replaced as a whole by show, while stocks is cleared and refilled, so both have the same
     * length after show.
     */
    private List<CatalogItem> items = new ArrayList<>();
    private final List<CashbackAmount> stocks = new ArrayList<>();

    /** The products are read through the data service; the rest is not needed here. */
    public ItemTableModel(ItemDataService dataService, Object itemDatabase, Object itemService,
            Object priceService, SessionInfo session) {
        this.dataService = dataService;
    }

    /** Lists the products of the card's entries. */
    public void show(CardItem card) {
        List<String> codes = new ArrayList<>();
        for (CardEntry entry : card.entries()) {
            codes.add(entry.code());
        }
        items = dataService.items(new ItemQuery(codes));
        stocks.clear();
        for (CatalogItem item : items) {
            stocks.add(dataService.stock(item));
        }
        fireTableDataChanged();
    }

    public void addItemListener(ValueListener<Item> listener) {
        listeners.add(listener);
    }

    /** The product of the row is chosen: the listeners are told. */
    public void choose(int row) {
        for (ValueListener<Item> listener : listeners) {
            // The row must be a valid index into the shown products; every listener gets the same
            // item, in registration order.
            listener.valueChanged(items.get(row));
        }
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return CatalogItem.COLUMNS.length + 1;
    }

    @Override
    public String getColumnName(int column) {
        return column < CatalogItem.COLUMNS.length ? (String) CatalogItem.COLUMNS[column] : "Stan";
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each cell builds the item's whole row through toRow; the last column shows the stock to
        // 3 decimals.
        return column < CatalogItem.COLUMNS.length ? items.get(row).toRow()[column] : stocks.get(row).format(3);
    }
}
