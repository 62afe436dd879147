/*
 * Holds the column list passed in, untyped and unchanged, and returns that same list to callers.
 */
package unnamed;

import java.util.List;

/**
 * Display options of a list frame: its columns.
 */
public class TableDisplayOptions {

    private final List columns;

    public TableDisplayOptions(List columns) {
        this.columns = columns;
    }

    /** The ids of the columns shown; none: every column of the list. */
    public List getColumns() {
        return columns;
    }
}
