package unnamed;

import java.awt.Font;

/**
 * The options of a database cleanup: the date up to which data goes, and the backups.
 */
public class CleanDatabaseDialog implements ContentView {

    public CleanDatabaseDialog(MainAppFrame frame, Font font) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isConfirmed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CleanDatabaseSettings getSettings() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
