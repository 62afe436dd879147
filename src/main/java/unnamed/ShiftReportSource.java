/*
 * Holds the database that the shift list is read from; it only keeps the reference.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The cashier shifts of the database, for their list.
 */
public class ShiftReportSource {

    private final PosDatabase database;

    public ShiftReportSource(PosDatabase database) {
        this.database = database;
    }
}
