package unnamed;

import java.sql.Connection;

/**
 * The cashier report window over a connection to the database.
 */
public class CashierReportDialog implements ContentView {

    public CashierReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
