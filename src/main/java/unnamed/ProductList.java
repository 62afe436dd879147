/*
 * Loads the assortment names and the active products once, in the constructor, and afterwards
 * filters the products in memory. Each product is a three-slot array: its RecordId, its name and
 * its assortment name. GroupSelector.select rebuilds the shown list from all of them, and the
 * index getters read only the shown list, so indexes change after each selection. Group 0 is the
 * added "Wszystkie" entry, so group i maps to the i-th assortment name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The active products of the product table (Towar) with their assortment (Asort), filtered by
 * the group chosen: group 0 is all assortments, group i the i-th assortment by name.
 */
public class ProductList {

    /**
     * Every active product in name order; not changed after the constructor.
     */
    private final List<Object[]> all = new ArrayList<>();
    /**
     * Index 0 is the all-products entry; the assortments follow by name, matching the selector's
     * group numbers.
     */
    private final List<String> groups = new ArrayList<>();
    private final List<Object[]> shown = new ArrayList<>();

    /** Reads the products and the assortments. */
    ProductList(DbSession session) {
        groups.add("Wszystkie");
        DeviceIterator rows = DbUtil.query(session, "SELECT Nazwa FROM Asort ORDER BY Nazwa", DbUtil.newParams(), null,
                false);
        // Closed in finally, so the iterator is released even when reading a row fails.
        try {
            while (rows.hasNext()) {
                groups.add(rows.next().getString("Nazwa"));
            }
        } finally {
            rows.close();
        }
        rows = DbUtil.query(session, "SELECT t.TowId, t.Nazwa, a.Nazwa AS Asortyment FROM Towar t LEFT JOIN Asort a"
                + " ON a.AsId = t.AsId WHERE t.Aktywny = 1 ORDER BY t.Nazwa", DbUtil.newParams(), null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                all.add(new Object[] {new RecordId(row.getInt("TowId")), row.getString("Nazwa"),
                    row.getString("Asortyment") == null ? "" : row.getString("Asortyment")});
            }
        } finally {
            rows.close();
        }
        // At first nothing is filtered out.
        shown.addAll(all);
    }

    public int getCount() {
        return shown.size();
    }

    public RecordId getId(int index) {
        return (RecordId) shown.get(index)[0];
    }

    /** The value of the column (1 the name, 2 the assortment) of the product shown at index. */
    Object getValue(int index, int column) {
        return shown.get(index)[column];
    }

    /** The query of the list: the list itself, filtered by its group selector. */
    public ProductList getQuery() {
        return this;
    }

    public GroupSelector getGroupSelector() {
        // Each call makes a new selector, but every selector changes the same shown list.
        return new GroupSelector();
    }

    /** The filter by assortment. */
    public class GroupSelector {

        public Groups getGroups() {
            return new Groups();
        }

        /** Shows the products of the group (0: all). */
        public void select(int group) {
            shown.clear();
            for (Object[] product : all) {
                // Matching is by name: e.g. group 2 shows the products whose assortment name
                // equals the second assortment name read.
                if (group == 0 || product[2].equals(groups.get(group))) {
                    shown.add(product);
                }
            }
        }
    }

    /** The names of the groups. */
    public class Groups {

        public int getCount() {
            return groups.size();
        }

        public String getName(int index) throws ItemException {
            return groups.get(index);
        }
    }
}
