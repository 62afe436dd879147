package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;

/**
 * Stored layouts of the item-list columns, under a key. Joined with the invoice jobs; until then
 * its members throw.
 */
final class ColumnConfig {

    private ColumnConfig() {
    }

    static ArrayList load(String key, boolean flag, ArrayList defaults) {
        throw new UnsupportedOperationException("not joined yet");
    }

    static ColumnPreview createPreview(ButtonFactory buttonFactory, ArrayList columns, int rows,
            boolean editable) {
        throw new UnsupportedOperationException("not joined yet");
    }

    static void save(ColumnPreview preview, ArrayList columns, String key) throws ApplicationException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
