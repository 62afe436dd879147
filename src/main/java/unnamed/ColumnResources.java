package unnamed;

import java.util.ArrayList;

/**
 * The column names the column configuration offers.
 */
public class ColumnResources {

    private final ArrayList columns;

    public ColumnResources(ArrayList columns) {
        this.columns = columns;
    }
}
