package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The documents of one year of the database, for their list. Joined with the document lists job.
 */
public class YearReportSource {

    private final PosDatabase database;

    public YearReportSource(PosDatabase database) {
        this.database = database;
    }
}
