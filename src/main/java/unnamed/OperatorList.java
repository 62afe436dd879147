/*
 * Wraps the data source of the operator rows, which OperatorLists loads before building the list.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The operators of the operator list editor, made by OperatorLists and shown by the view factory's
 * editor.
 */
public class OperatorList {

    /**
     * Package-visible so code in this package reads the rows directly.
     */
    final DataSource rows;

    public OperatorList(DataSource rows) {
        this.rows = rows;
    }
}
