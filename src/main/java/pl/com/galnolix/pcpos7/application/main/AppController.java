/*
 * Holds the program's database session, fixed at construction, and the main panel registered once
 * the main window exists.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.DbSession;
import unnamed.MainPanel;

/**
 * The program's connection to its database and its main panel, the owner of the messages and
 * questions MainApplication shows.
 */
public class AppController {

    private final DbSession connection;
    /**
     * Stays null until registerMainPanel is called.
     */
    private MainPanel mainPanel = null;

    public AppController(DbSession connection) {
        this.connection = connection;
    }

    /** The session of the POS database. */
    public DbSession getConnection() {
        return connection;
    }

    /** Makes the panel the owner of the messages shown from now on. */
    public void registerMainPanel(MainPanel panel) {
        // A later call replaces the panel registered before.
        mainPanel = panel;
    }

    /** The registered panel, or null before the main window exists. */
    MainPanel getMainPanel() {
        return mainPanel;
    }
}
