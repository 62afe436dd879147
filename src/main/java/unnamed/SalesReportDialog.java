package unnamed;

import java.sql.Connection;

/**
 * The sales report window over a connection to the database.
 */
public class SalesReportDialog implements ContentView {

    public SalesReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
