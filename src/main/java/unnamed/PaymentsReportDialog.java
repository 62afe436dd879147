package unnamed;

import java.sql.Connection;

/**
 * The payments report window over a connection to the database.
 */
public class PaymentsReportDialog implements ContentView {

    public PaymentsReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
