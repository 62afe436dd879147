/*
 * Holds a database controller, an array of document type codes and two ChangeSet date bounds, all
 * set once in the constructor; only the types are exposed.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication.DatabaseController;

/**
 * The document types the column configuration works on, optionally between two dates.
 */
public class DocumentTypeFilter {

    private final DatabaseController databaseController;
    private final int[] types;
    private final ChangeSet dateFrom;
    private final ChangeSet dateTo;

    public DocumentTypeFilter(DatabaseController databaseController, int[] types,
            ChangeSet dateFrom, ChangeSet dateTo) {
        this.databaseController = databaseController;
        this.types = types;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    /** The document types (Receipt.Type). */
    public int[] getTypes() {
        // Returns the array the filter holds, not a copy, so changes made to it are seen by the
        // filter.
        return types;
    }
}
