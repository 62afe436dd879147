/*
 * Shows the records from a report cursor as a table with a totals row. The constructor drains the
 * cursor into records, then compute groups, filters and sums them into the rows and totals table
 * models. attach builds the parameter bar, the table area and the buttons. A combo box change
 * reruns compute and rebuilds the table area. print and export use the computed rows and totals,
 * and close releases the host only once.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A report window over the rows of a report query: the report's parameters at the top (a combo
 * box of a field that has one changes the figures at once), the rows in the report model's
 * columns with the totals under them, and print, export and close. The sales report sums the
 * items of each product, leaving out returns (unless refunds are included) and packages (when
 * they are skipped); rows of zero quantity and value are shown only when asked for. A report
 * without rows shows the code's "no data" text.
 */
class ColumnReportView implements ContentView {

    static final String NO_DATA = "Brak danych do raportu.";

    final MainAppFrame frame;
    final String title;
    final boolean details;
    final ColumnReportModel model;
    final Object selection;
    final FormField[] fields;
    final List<DataRecord> records = new ArrayList<>();
    final Rows rows;
    final Rows totals;
    /**
     * Null until attach and null again after close, so close acts only once.
     */
    private ViewHost host = null;
    /**
     * Holds either the tables or the no-data label. showRows replaces its content each time.
     */
    private final JPanel center = new JPanel(new BorderLayout());

    /** Reads the rows of the cursor and closes it. */
    ColumnReportView(MainAppFrame frame, DeviceIterator cursor, String title, boolean details, ColumnReportModel model,
            Object selection, FormField[] fields) {
        this.frame = frame;
        this.title = title;
        this.details = details;
        this.model = model;
        this.selection = selection;
        this.fields = fields;
        // The cursor is closed in finally, even when reading a record fails.
        try {
            while (cursor.hasNext()) {
                records.add(cursor.next());
            }
        } finally {
            cursor.close();
        }
        // Both models parse the same specs, so rows and totals share keys, headers and widths.
        // This lets the totals line up under the rows.
        rows = new Rows(model.columns);
        totals = new Rows(model.columns);
        // compute runs before attach, so the tables already have data when first shown.
        compute();
    }

    @Override
    public void attach(ViewHost viewHost) {
        host = viewHost;
        host.setTitle(selection == null ? title : title + " (" + selection + ")");
        JPanel parameters = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        for (FormField field : fields) {
            // Null entries in fields are skipped here and in option.
            if (field == null) {
                continue;
            }
            if (field.getType() == FieldType.COMBOBOX) {
                parameters.add(new JLabel(field.getName() + ":"));
                JComboBox<String> combo = new JComboBox<>(field.getOptions());
                // The combo starts on the field's stored index. A change writes the index back
                // before compute reads the field's value through option.
                combo.setSelectedIndex(field.getIndex());
                combo.addActionListener(e -> {
                    field.setIndex(combo.getSelectedIndex());
                    compute();
                    showRows();
                    host.updateLayout(true);
                });
                parameters.add(combo);
            } else {
                parameters.add(new JLabel(field.getName() + ": " + field.getLabel()));
            }
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(frame.createButton("Wydrukuj", Icons.PRINT, true, null, IconPosition.ICON_ON_LEFT, e -> print()));
        buttons.add(frame.createButton("Eksport", Icons.EXPORT, true, null, IconPosition.ICON_ON_LEFT, e -> export()));
        buttons.add(frame.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false)));
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout());
        content.add(parameters, BorderLayout.NORTH);
        content.add(center, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        showRows();
    }

    /** The table of the rows, or the "no data" text. */
    private void showRows() {
        // Removes the old table or label, because each call builds new components.
        center.removeAll();
        if (rows.getRowCount() == 0) {
            JLabel noData = new JLabel(NO_DATA, SwingConstants.CENTER);
            noData.setBorder(BorderFactory.createEmptyBorder(40, 40, 40, 40));
            center.add(noData, BorderLayout.CENTER);
        } else {
            SplitTablePanel tables = SplitTables.create(rows, totals, 1);
            tables.getTable().setDefaultRenderer(Object.class, new AmountRenderer());
            tables.getSummaryTable().setDefaultRenderer(Object.class, new AmountRenderer());
            // Both tables get the amount renderer and the same widths, so the totals stay aligned
            // with the columns above them.
            for (int i = 0; i < rows.getColumnCount(); i++) {
                tables.getTable().getColumnModel().getColumn(i).setPreferredWidth(rows.getColumnWidth(i));
                tables.getSummaryTable().getColumnModel().getColumn(i).setPreferredWidth(rows.getColumnWidth(i));
            }
            center.add(tables, BorderLayout.CENTER);
        }
    }

    /** The value of the combo box of the option, or the default when the report has none. */
    private boolean option(FieldOption option, boolean otherwise) {
        for (FormField field : fields) {
            // Only a combo box field for that option counts. Its value is cast to Boolean, so such
            // a field must yield a Boolean.
            if (field != null && field.getOption() == option && field.getType() == FieldType.COMBOBOX) {
                return (Boolean) field.getValue();
            }
        }
        return otherwise;
    }

    /** Makes the rows and the totals from the records by the report's options. */
    final void compute() {
        boolean sales = model.type == ReportType.ReportSale;
        // By default, zero rows are skipped unless the report shows details. Refunds are included
        // and packages kept unless a combo box says otherwise.
        boolean skipZeros = option(FieldOption.SkipZeros, !details);
        boolean skipPackages = option(FieldOption.SkipPackages, false);
        boolean refunds = option(FieldOption.IncludeRefund, true);
        // LinkedHashMap keeps the rows in the order their first record came in.
        Map<String, Object[]> byKey = new LinkedHashMap<>();
        for (DataRecord record : records) {
            // Only sales reports drop records. A return (IsReturn not 0) is dropped when refunds
            // are excluded. A record whose TypTowaru equals the package code is dropped when
            // packages are skipped.
            if (sales && ((!refunds && record.getInt("IsReturn") != 0) || (skipPackages
                    && record.getInt("TypTowaru") == ItemKindResolver.toCode(ItemKind.PACKAGE)))) {
                continue;
            }
            Object[] row = new Object[rows.keys.length];
            // Sales rows are grouped by a key built from their non-amount values. Other reports
            // start each key with the number of rows so far, so two equal records never share a
            // key and each stays its own row.
            StringBuilder key = new StringBuilder(sales ? "" : String.valueOf(byKey.size()));
            for (int i = 0; i < row.length; i++) {
                Object value = record.getValue(rows.keys[i]);
                // BigDecimal values are converted with Amount.of before the key, the merging and
                // the sums, all of which look for CashbackAmount values.
                row[i] = value instanceof BigDecimal ? Amount.of(value) : value;
                // Amounts are left out of the key, and every other value is followed by a tab. For
                // a sale with code 5, name Olej and amounts, the key is "5\tOlej\t".
                key.append(row[i] instanceof CashbackAmount ? "" : row[i] + "\t");
            }
            // The first row of a key stays in the map. A later row with the same key is not added;
            // instead its amounts are added into the first row, column by column.
            Object[] same = byKey.putIfAbsent(key.toString(), row);
            for (int i = 0; same != null && i < row.length; i++) {
                if (row[i] instanceof CashbackAmount) {
                    same[i] = ((CashbackAmount) same[i]).add((CashbackAmount) row[i]);
                }
            }
        }
        rows.values.clear();
        Object[] sum = new Object[rows.keys.length];
        for (Object[] row : byKey.values()) {
            boolean zero = true;
            for (Object value : row) {
                // A row counts as zero when it has no amounts or all its amounts are zero.
                // Non-amount values play no part.
                zero &= !(value instanceof CashbackAmount) || ((CashbackAmount) value).isZero();
            }
            if (skipZeros && zero) {
                continue;
            }
            rows.values.add(row);
            for (int i = 0; i < row.length; i++) {
                if (row[i] instanceof CashbackAmount) {
                    // Each column sum starts from the first amount in that column. A column
                    // without amounts stays null and shows as empty through getValueAt.
                    sum[i] = sum[i] == null ? row[i] : ((CashbackAmount) sum[i]).add((CashbackAmount) row[i]);
                }
            }
        }
        // The label Razem goes into the first column only when that column has no sum.
        sum[0] = sum[0] == null ? "Razem" : sum[0];
        totals.values.clear();
        // Without summary the totals model stays empty, so no totals row is shown.
        if (model.summary) {
            totals.values.add(sum);
        }
        // Both models fire, so any table bound to them refreshes.
        rows.fireTableDataChanged();
        totals.fireTableDataChanged();
    }

    private void print() {
        // An empty report is answered with a message before any cashier check.
        if (rows.getRowCount() == 0) {
            frame.showMessage("Brak danych do raportu", NO_DATA);
            return;
        }
        try {
            // A cashier must authenticate before printing, and the user returned is passed on to
            // the printer.
            CashierUser user = frame.authenticateCashier("Wydruk raportu", 0, false, true, true, true);
            MainApplication.getTablePrinter().print(new ReportPrintBody(title, rows, totals),
                    new ReportPrintFooter(title, rows, totals), false, user);
        } catch (ReportPrintException ex) {
            frame.showError("Błąd", "Błąd drukowania raportu", ex);
        }
    }

    private void export() {
        if (rows.getRowCount() == 0) {
            frame.showMessage("Brak danych do eksportu", "Brak danych do eksportu.");
            return;
        }
        // The two flags tell the export dialog whether the OODir and ExcelTmpPath local settings
        // are non-empty.
        frame.showDialog(new ExportDialog(frame, rows, totals,
                !MainApplication.getSettingsStore().getValueOrDefault("LocalResources", "OODir", "").isEmpty(),
                !MainApplication.getSettingsStore().getValueOrDefault("LocalResources", "ExcelTmpPath", "").isEmpty()),
                true);
    }

    @Override
    public void close(boolean ok) {
        // Closes the host and clears it, so a second close does nothing.
        if (host != null) {
            host.close();
            host = null;
        }
    }

    /** Shows amounts with two decimals on the right. */
    static final class AmountRenderer extends DefaultTableCellRenderer {
        @Override
        protected void setValue(Object value) {
            // Alignment is reset for every value because the renderer is reused: amounts go to the
            // right, anything else to the left.
            setHorizontalAlignment(value instanceof CashbackAmount ? SwingConstants.RIGHT : SwingConstants.LEFT);
            super.setValue(value instanceof CashbackAmount ? ((CashbackAmount) value).format(2) : value);
        }
    }

    /**
     * Rows in the columns of the report's column specs ("column/width/header/height"): the column
     * is the field of the record, the width in pixels.
     */
    static final class Rows extends AbstractTableModel implements ReportTableModel {

        /**
         * keys hold the record field names, headers the captions and widths the pixel widths, all
         * indexed by column.
         */
        final String[] keys;
        final String[] headers;
        final int[] widths;
        final List<Object[]> values = new ArrayList<>();

        Rows(String[] columns) {
            keys = new String[columns.length];
            headers = new String[columns.length];
            widths = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A spec "Qty/150/Ilość/2" gives key Qty, width 150 and header Ilość. A spec with
                // fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
                // width throws NumberFormatException.
                String[] spec = columns[i].split("/");
                keys[i] = spec[0];
                widths[i] = Integer.parseInt(spec[1]);
                headers[i] = spec[2];
            }
        }

        @Override
        public int getColumnWidth(int column) {
            return widths[column];
        }

        @Override
        public int getRowCount() {
            return values.size();
        }

        @Override
        public int getColumnCount() {
            return keys.length;
        }

        @Override
        public String getColumnName(int column) {
            return headers[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object value = values.get(row)[column];
            // Null cells, such as a totals column without a sum, show as empty text.
            return value == null ? "" : value;
        }
    }
}
