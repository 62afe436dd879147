/*
 * Factory that turns the offered ids, the default ids and a window title into a new
 * ColumnCollector with no choices made yet.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Makes the column collector of the column configuration.
 */
public final class ColumnConfigurator {

    private ColumnConfigurator() {
    }

    /**
     * @param columns the ids of the columns offered
     * @param names the ids of the columns a document type shows until a choice is kept
     * @param title the title of the configuration's window
     */
    public static ColumnCollector create(MainAppFrame frame, ArrayList columns, ArrayList names, String title) {
        return new ColumnCollector(columns, names, title);
    }
}
