/*
 * Pairs one column name with the list of accepted values. The list is kept by reference, so later
 * changes by the caller show through getValues.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A condition of a document list: the column equals one of the values.
 */
public class ColumnFilter {

    private final String column;
    private final ArrayList<String> values;

    /** column is a (table.)column name; values are compared as text. */
    public ColumnFilter(String column, ArrayList<String> values) {
        this.column = column;
        this.values = values;
    }

    public String getColumn() {
        return column;
    }

    public ArrayList<String> getValues() {
        return values;
    }
}
