/*
 * Stores and restores the order of item-list column titles under a key, joined by semicolons in
 * the settings. A preview is made from a column list, and after the operator moves columns,
 * arrange copies the table's current header order into it. save then writes that order. load later
 * gives it back as a list, or gives the defaults when nothing is stored.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Stored layouts of the item-list columns, under a key: the titles in their order, kept in the
 * settings (section KolumnyPozycji).
 */
final class ColumnConfig {

    private static final String SECTION = "KolumnyPozycji";
    static final String[] DEFAULT = {"Kod", "Nazwa", "Ilość", "Cena", "Wartość"};

    private ColumnConfig() {
    }

    /**
     * The columns kept under the key, or the defaults (the list's own when null is given).
     *
     * @param flag an option of the list a plain column list has no use for
     */
    static ArrayList load(String key, boolean flag, ArrayList defaults) {
        String stored = MainApplication.getSettingsStore().getValueOrDefault(SECTION, key, "");
        if (!stored.isEmpty()) {
            // A stored "Kod;Cena" comes back as a new modifiable list [Kod, Cena].
            return new ArrayList<>(Arrays.asList(stored.split(";")));
        }
        // The caller's defaults list is returned as it is, not copied. The built-in default is
        // copied into a fresh list on each call.
        return defaults != null ? defaults : new ArrayList<>(Arrays.asList(DEFAULT));
    }

    /**
     * The preview the list shows its columns in.
     *
     * @param rows, editable the look of a preview table a plain list has no use for
     */
    static ColumnPreview createPreview(ButtonFactory buttonFactory, ArrayList columns, int rows, boolean editable) {
        return new ColumnPreview(columns);
    }

    /** The columns as the operator left them in the list, kept under the key. */
    static void save(ColumnPreview preview, ArrayList columns, String key) throws ApplicationException {
        try {
            // Titles are joined with semicolons, so a title containing ";" would come back from
            // load split in two.
            MainApplication.getSettingsStore().setValue(SECTION, key, String.join(";", preview.columns));
        } catch (SettingsException e) {
            // SettingsException is rethrown as ApplicationException with the same message, keeping
            // the cause.
            throw new ApplicationException(e.getMessage(), e);
        }
    }

    /** Takes the order of the table's columns into the preview, after the operator moved them. */
    static void arrange(ColumnPreview preview, JTable table) {
        // JTable.getColumnName reads by view position, so the titles follow any dragging of
        // columns in the table.
        preview.columns.clear();
        for (int i = 0; i < table.getColumnCount(); i++) {
            preview.columns.add(table.getColumnName(i));
        }
    }
}
