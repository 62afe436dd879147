/*
 * Builds an OperatorList by loading the operator rows of the data source first. A failed load is
 * turned into the checked OperatorListException, so callers never get a half-loaded list.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.OperatorDataSource;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Makes the model of the operator list editor.
 */
public final class OperatorLists {

    private OperatorLists() {
    }

    /**
     * @param printer the station's POS printer, or null without one
     * @throws OperatorListException when the operators cannot be read
     */
    public static OperatorList create(OperatorDataSource operators, Object owner, PosDevice printer)
            throws OperatorListException {
        // The same table object is loaded and then wrapped, so the list sees the rows that load
        // read.
        PosDatabase.Table rows = operators.getRows();
        try {
            rows.load();
        } catch (TableAccessException e) {
            // The table error's message is kept as this exception's message, and the error itself
            // is kept as the cause.
            throw new OperatorListException(e.getMessage(), e);
        }
        // Reached only after a successful load.
        return new OperatorList(rows);
    }
}
