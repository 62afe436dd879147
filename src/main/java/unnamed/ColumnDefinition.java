package unnamed;

import java.util.List;

/**
 * Makes the column definitions of a table.
 */
public final class ColumnDefinition {

    private ColumnDefinition() {
    }

    public static List create(String[] names, int[] widths, int[] alignments, String[] formats) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
