/*
 * Product picker built on ColumnsDialog. At construction it loads every Towar row, sorted by name,
 * as a ColumnSpec of id and name, and it starts with an empty selection. The selection it inherits
 * can be read back as ids or as names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Chooses the products (Towar) a report is limited to; none chosen means all. The choice is
 * kept until it is cleared.
 */
class FilterSettings extends ColumnsDialog {

    FilterSettings(ButtonFactory buttonFactory) {
        super(buttonFactory, loadProducts(), new ArrayList<Integer>(), "Towary na raporcie", -1);
    }

    private static List<ColumnSpec> loadProducts() {
        List<ColumnSpec> products = new ArrayList<>();
        // The cursor is closed in finally, so it is released even when reading a row fails.
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(),
                "SELECT TowId, Nazwa FROM Towar ORDER BY Nazwa", DbUtil.newParams(), null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                products.add(new ColumnSpec(row.getInt("TowId"), row.getString("Nazwa")));
            }
        } finally {
            rows.close();
        }
        return products;
    }

    /** The ids of the products chosen. */
    List getSelectedProducts() {
        // Returns a new list, so the caller can change it without touching the dialog's selection.
        return new ArrayList<>(selection);
    }

    List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        // Walks items rather than the selection, so names come in the list's name order, not in
        // the order they were picked.
        for (ColumnSpec item : items) {
            if (selection.contains(item.getKey())) {
                names.add(item.getName());
            }
        }
        return names;
    }

    void clear() {
        selection.clear();
    }
}
