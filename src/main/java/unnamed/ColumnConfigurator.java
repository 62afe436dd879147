package unnamed;

import java.util.ArrayList;

/**
 * Makes the column collector of the column configuration.
 */
public final class ColumnConfigurator {

    private ColumnConfigurator() {
    }

    public static ColumnCollector create(MainAppFrame frame, ArrayList columns, ArrayList names, String key) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
