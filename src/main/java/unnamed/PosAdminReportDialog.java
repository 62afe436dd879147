package unnamed;

import java.sql.Connection;

/**
 * The PosAdmin report window over a connection to the database.
 */
public class PosAdminReportDialog implements ContentView {

    public PosAdminReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
