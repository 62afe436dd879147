/*
 * Builds and runs a Swing list window over a DataSource. attach lays out a search bar, a sortable
 * table and buttons in the host's content panel, then loads the rows. All rows live in one list
 * that the inner RowModel reads. Every add, edit or delete goes to the data source and is followed
 * by reload, so the table shows what the source last returned. The search field drives a row
 * filter on the table's sorter, and which columns are hidden is read from and written to the
 * settings store under the list's title. attach must run before the other actions, because it sets
 * the host and the add button.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The window of a list of the Wykazy and Konfiguracja menus: the rows of its data source in a
 * table, a search field over all columns, and the buttons the list allows: add, edit and delete
 * (a form of the columns; a required field left empty is refused), the choice of the columns shown
 * (kept in the settings under the list's title) and close.
 */
public class ListEditor implements ContentView {

    /** The settings section of the hidden columns of each list. */
    public static final String COLUMNS_SECTION = "Kolumny";

    private final BaseFrame frame;
    private final String title;
    private final DataSource source;
    private final boolean newAllowed;
    private final boolean readOnly;
    private final ProductValidator validator;
    /**
     * Rows in model order, as the source loaded them. RowModel indexes this list directly, so view
     * indexes must be converted before use.
     */
    private final List<Object[]> rows = new ArrayList<>();
    private final RowModel model;
    private final JTable table;
    private final TableRowSorter<RowModel> sorter;
    private final JTextField search = new JTextField(20);
    /**
     * Set by attach and cleared by close, so a second close does nothing.
     */
    private ViewHost host = null;
    /**
     * Created only when rows may be added; reload checks it for null.
     */
    private ActionButton addButton = null;

    /**
     * @param newAllowed rows may be added
     * @param readOnly the rows are only shown
     * @param validator further rules of a row to be stored, or null
     */
    public ListEditor(BaseFrame frame, String title, DataSource source, boolean newAllowed, boolean readOnly,
            ProductValidator validator) {
        this.frame = frame;
        this.title = title;
        this.source = source;
        // A read-only list never offers Dodaj, whatever newAllowed says.
        this.newAllowed = newAllowed && !readOnly;
        this.readOnly = readOnly;
        this.validator = validator;
        model = new RowModel();
        table = new JTable(model);
        sorter = new TableRowSorter<>(model);
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(title);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Szukaj:"));
        top.add(search);
        search.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }
        });
        content.add(top, BorderLayout.NORTH);

        table.setRowSorter(sorter);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Rows are at least as tall as the frame asks, and never below the table's own default
        // height.
        table.setRowHeight(Math.max(table.getRowHeight(), frame.getRowHeight()));
        if (!readOnly) {
            // A double-click opens the same form as Popraw; read-only lists get no such handler.
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        edit();
                    }
                }
            });
        }
        content.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (newAllowed) {
            addButton = frame.createButton("Dodaj", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT, e -> add());
            buttons.add(addButton);
        }
        if (!readOnly) {
            buttons.add(frame.createButton("Popraw", Icons.VALUE, true, null, IconPosition.ICON_ON_LEFT, e -> edit()));
            buttons.add(frame.createButton("Usuń", Icons.ABORT, true, null, IconPosition.ICON_ON_LEFT, e -> delete()));
        }
        buttons.add(frame.createButton("Kolumny", Icons.SELECT, true, null, IconPosition.ICON_ON_LEFT,
                e -> chooseColumns()));
        buttons.add(frame.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false)));
        content.add(buttons, BorderLayout.SOUTH);

        // Rows are loaded only after the buttons exist, so reload can set whether Dodaj is
        // visible; the saved column choice is applied afterwards.
        reload();
        showColumns(readHiddenColumns());
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(900, 560);
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public Component getFocusComponent() {
        return search;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * The ok flag is ignored; both paths only close the host.
     */
    @Override
    public void close(boolean ok) {
        if (host != null) {
            host.close();
            host = null;
        }
    }

    /**
     * Reads the rows again; a failure is shown and leaves the list empty. A source of no key columns
     * holds one row (its filter is its key): Dodaj is offered only while it has none.
     */
    void reload() {
        // Cleared first, so a failed load leaves an empty table instead of old rows.
        rows.clear();
        try {
            rows.addAll(source.load());
        } catch (TableAccessException e) {
            showFailure(e);
        }
        // Firing data-changed rather than structure-changed keeps the table's columns, and with
        // them the widths set by showColumns.
        model.fireTableDataChanged();
        if (addButton != null) {
            // Example: a source with no key columns whose single row is stored hides Dodaj;
            // deleting that row shows it again on the next reload.
            addButton.setVisible(source.getKeyCount() > 0 || rows.isEmpty());
        }
    }

    private void filter() {
        String text = search.getText().trim();
        // The text is quoted so that characters like '.' or '(' match literally, and (?i) ignores
        // case. The filter looks for the text anywhere in any column's shown value, so secret and
        // file columns match only on their mask. Blank text removes the filter.
        sorter.setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text)));
    }

    /** The row chosen in the table, or null (told to the operator) when none is. */
    private Object[] selected() {
        int index = table.getSelectedRow();
        if (index < 0) {
            frame.showInfo(title, "Wybierz wiersz listy.");
            return null;
        }
        // The view index differs from the rows index once the table is sorted or filtered, hence
        // the conversion.
        return rows.get(table.convertRowIndexToModel(index));
    }

    private void add() {
        // A row of nulls, one per column; form fills it in place.
        Object[] row = new Object[source.getColumns().length];
        if (form("Nowy wiersz", row, true)) {
            reload();
        }
    }

    private void edit() {
        Object[] row = selected();
        // A copy is edited, so a cancelled or failing form leaves the listed row as it was.
        if (row != null && form("Zmiana wiersza", row.clone(), false)) {
            reload();
        }
    }

    private void delete() {
        Object[] row = selected();
        if (row == null || frame.showConfirmDialog(title, "Usunąć wybrany wiersz?") != DialogResult.YES) {
            return;
        }
        try {
            source.delete(row);
        } catch (TableAccessException e) {
            showFailure(e);
        }
        // Reloads even after a failure, so the table matches the source.
        reload();
    }

    /**
     * Asks for the values of the row until they are stored or the form is cancelled. The key of a
     * row being changed, and a key the database gives, are not asked for.
     *
     * @return whether the row was stored
     */
    private boolean form(String caption, Object[] row, boolean isNew) {
        Column[] columns = source.getColumns();
        // Indexed like the columns; a generated key of a new row gets no field, stays null, and is
        // skipped by the store loop.
        JComponent[] fields = new JComponent[columns.length];
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 4));
        for (int i = 0; i < columns.length; i++) {
            boolean key = i < source.getKeyCount();
            // The database fills a generated key, so a new row does not ask for it.
            if (key && isNew && source.isKeyGenerated()) {
                continue;
            }
            Column column = columns[i];
            panel.add(new JLabel(column.caption + (column.required ? " *" : "")));
            if (column.type == ColumnType.BOOLEAN) {
                fields[i] = new JCheckBox("", isTrue(row[i]));
            } else if (column.secret) {
                fields[i] = new JPasswordField(24);
            } else if (column.file) {
                fields[i] = new JTextField(24);
            } else {
                fields[i] = new JTextField(row[i] == null ? "" : String.valueOf(row[i]), 24);
            }
            fields[i].setName(column.name);
            // Key fields of an existing row are shown but disabled, so their loaded values stay in
            // the row and identify it for update.
            fields[i].setEnabled(isNew || !key);
            panel.add(fields[i]);
        }
        // The form is shown over the open modal dialog when there is one, so that dialog does not
        // cover it. After a failure the same panel comes back with the typed values still in it.
        while (JOptionPane.showConfirmDialog(frame.modalDialog != null ? frame.modalDialog : frame, panel,
                title + " - " + caption, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
                == JOptionPane.OK_OPTION) {
            try {
                for (int i = 0; i < columns.length; i++) {
                    if (fields[i] != null && fields[i].isEnabled()) {
                        // An empty required field is refused for a new row, and for a column in
                        // which the row holds no value.
                        Object value = parse(columns[i], fields[i], isNew || row[i] == null);
                        // an empty secret or file of a row being changed keeps the value it has
                        row[i] = value == null && (columns[i].secret || columns[i].file) && !isNew ? row[i] : value;
                    }
                }
                if (validator != null) {
                    validator.check(columns, row, isNew);
                }
                // Any TableAccessException from parsing, checking or storing is shown, and the
                // form comes back; values parsed before the failure are already written into row.
                if (isNew) {
                    source.insert(row);
                } else {
                    source.update(row);
                }
                return true;
            } catch (TableAccessException e) {
                showFailure(e);
            }
        }
        // Reached only when the form is cancelled or closed.
        return false;
    }

    /**
     * The value of a field in the column's type; an empty text gives null. A secret gives its
     * digest, a file name the Base64 text of the file.
     *
     * @param required whether an empty required field is refused
     */
    static Object parse(Column column, JComponent field, boolean required) throws TableAccessException {
        if (field instanceof JCheckBox) {
            // Flags are stored as 1 or 0, not as Boolean; isTrue reads either form.
            return ((JCheckBox) field).isSelected() ? 1 : 0;
        }
        // Every other field is a text field; surrounding spaces are dropped before parsing, so " 7
        // " gives 7.
        String text = ((JTextField) field).getText().trim();
        if (text.isEmpty()) {
            if (column.required && required) {
                throw new TableAccessException("Pole „" + column.caption + "” jest wymagane.", null);
            }
            return null;
        }
        if (column.secret) {
            return OperatorLogin.digest(text);
        }
        if (column.file) {
            try {
                // The whole file is read into memory; an unreadable file or a malformed path
                // becomes a TableAccessException naming the typed text.
                return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(text)));
            } catch (IOException | InvalidPathException e) {
                throw new TableAccessException("Nie można odczytać pliku " + text + ".", e);
            }
        }
        try {
            switch (column.type) {
                case INTEGER:
                    // "12,5" in an INTEGER column throws NumberFormatException, which is reported
                    // below as not a number.
                    return Integer.valueOf(text);
                case BIGDECIMAL:
                    // A comma is taken as the decimal separator: "12,50" becomes 12.50, while
                    // "1.234,5" turns into "1.234.5" and is refused.
                    return new BigDecimal(text.replace(',', '.'));
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            throw new TableAccessException("Pole „" + column.caption + "” musi być liczbą.", e);
        }
    }

    static boolean isTrue(Object value) {
        // Null and strings such as "1" give false; only non-zero numbers and Boolean.TRUE count as
        // set.
        return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.TRUE.equals(value);
    }

    /** Lets the operator pick the columns shown, and keeps the choice under the list's title. */
    private void chooseColumns() {
        Column[] columns = source.getColumns();
        Set<String> hidden = readHiddenColumns();
        JPanel panel = new JPanel(new GridLayout(0, 1));
        JCheckBox[] boxes = new JCheckBox[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Each box starts from the saved choice, matched by column name.
            boxes[i] = new JCheckBox(columns[i].caption, !hidden.contains(columns[i].name));
            panel.add(boxes[i]);
        }
        if (JOptionPane.showConfirmDialog(frame.modalDialog != null ? frame.modalDialog : frame, panel,
                title + " - kolumny", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        // The new choice replaces the old set. For example, unticking pin and photo stores
        // "pin,photo", and ticking every box stores an empty value.
        hidden.clear();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (!boxes[i].isSelected()) {
                hidden.add(columns[i].name);
                value.append(value.length() > 0 ? "," : "").append(columns[i].name);
            }
        }
        try {
            // A failure to save is shown, but the choice still applies to this window.
            MainApplication.getSettingsStore().setValue(COLUMNS_SECTION, title, value.toString());
        } catch (SettingsException e) {
            showFailure(e);
        }
        showColumns(hidden);
    }

    private Set<String> readHiddenColumns() {
        Set<String> hidden = new HashSet<>();
        try {
            // Names are trimmed, so "pin, photo" hides both columns.
            for (String name : MainApplication.getSettingsStore().getValue(COLUMNS_SECTION, title).split(",")) {
                hidden.add(name.trim());
            }
        } catch (SettingsException e) {
            // no choice kept: all columns are shown
        }
        return hidden;
    }

    private void showColumns(Set<String> hidden) {
        Column[] columns = source.getColumns();
        for (int i = 0; i < columns.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            // Hidden columns stay in the column model, so column i still matches the source's
            // column i; they are only squeezed to width 0.
            int width = hidden.contains(columns[i].name) ? 0 : 120;
            // The minimum is lowered first so that a zero maximum and zero preferred width are
            // possible. Shown columns get 120 with no upper bound, which undoes an earlier hide.
            column.setMinWidth(0);
            column.setMaxWidth(width == 0 ? 0 : Integer.MAX_VALUE);
            column.setPreferredWidth(width);
        }
    }

    private void showFailure(Exception e) {
        // The exception is logged with its stack trace at INFO, and only its message is shown to
        // the operator.
        MainApplication.getLogger().log(Level.INFO, title, e);
        frame.showError(title, e.getMessage());
    }

    /** The rows as the table shows them; flags as check boxes. */
    private final class RowModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            // Column count and captions are asked of the source on each call. Cells are not
            // editable in the table, so changes go only through the form.
            return source.getColumns().length;
        }

        @Override
        public String getColumnName(int column) {
            return source.getColumns()[column].caption;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Boolean makes the table draw a check box, matching the Boolean that isTrue gives in
            // getValueAt.
            return source.getColumns()[column].type == ColumnType.BOOLEAN ? Boolean.class : Object.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object value = rows.get(row)[column];
            Column shown = source.getColumns()[column];
            // Secret and file values are masked: empty when null and three dots otherwise, so
            // digests and file data never appear in the table.
            if (shown.secret || shown.file) {
                return value == null ? "" : "•••";
            }
            return shown.type == ColumnType.BOOLEAN ? isTrue(value) : value;
        }
    }
}
