/*
 * Keeps the ColumnTypes of a list frame, given at construction and fixed for the object's life.
 */
package unnamed;

import pl.com.galnolix.pos72db.ColumnTypes;

/**
 * How a list frame renders the types of its columns.
 */
public class ColumnTypeTransform {

    private final ColumnTypes columnTypes;

    public ColumnTypeTransform(ColumnTypes columnTypes) {
        this.columnTypes = columnTypes;
    }
}
