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
}
