/*
 * Holds the inputs of a document query: a database, the document kind codes, and the two ChangeSet
 * bounds of an optional date range. All four are set once by the constructor and never reassigned.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * A request for the documents of some document kinds from the database, optionally between two
 * dates.
 */
public class DocumentRequest {

    private final PosDatabase database;
    private final int[] kinds;
    private final ChangeSet dateFrom;
    private final ChangeSet dateTo;

    public DocumentRequest(PosDatabase database, int[] kinds, ChangeSet dateFrom,
            ChangeSet dateTo) {
        this.database = database;
        this.kinds = kinds;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }
}
