/*
 * Holder for the database from which the year document list is read.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The database of the list of one year's documents.
 */
public class YearReportSource {

    private final PosDatabase database;

    public YearReportSource(PosDatabase database) {
        this.database = database;
    }
}
