/*
 * Holds two parallel lists that were read up front, one of ids and one of names, and answers by
 * row index. A row's id and name come from the same position in each list.
 */
package unnamed;

import java.util.List;

/**
 * The ids and names of a table's rows (operators, stations), read once; a row's id and name by
 * its index.
 */
public class ValueTable {

    /**
     * The size of this list is the row count, so the names list is expected to be at least as
     * long.
     */
    private final List<DocumentId> ids;
    private final List<String> names;

    public ValueTable(List<DocumentId> ids, List<String> names) {
        // The lists are kept as passed, not copied.
        this.ids = ids;
        this.names = names;
    }

    public int getRowCount() {
        return ids.size();
    }

    public DocumentId getId(int row) throws ValueTableException {
        return ids.get(row);
    }

    public String getName(int row) throws ValueTableException {
        return names.get(row);
    }

    /** Nothing stays open: the rows were read when the table was made. */
    public void close() {
    }
}
