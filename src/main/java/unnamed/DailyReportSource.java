/*
 * Keeps the PosDatabase given at construction as the source for the list of daily fiscal reports.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The daily fiscal reports of the database, for their list.
 */
public class DailyReportSource {

    private final PosDatabase database;

    public DailyReportSource(PosDatabase database) {
        this.database = database;
    }
}
