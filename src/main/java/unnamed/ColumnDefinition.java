/*
 * Builds a new modifiable list holding the given column names in order, so callers can change it
 * without touching the array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the column definitions of a table.
 */
public final class ColumnDefinition {

    private ColumnDefinition() {
    }

    /** The ids of the columns (names); a list shows its columns of these ids with its own captions. */
    public static List create(String[] names, int[] widths, int[] alignments, String[] formats) {
        return new ArrayList<>(Arrays.asList(names));
    }
}
