/*
 * Collects the values a print template fills in: named single fields, rows of the main table keyed
 * by column title, and rows of extra tables keyed by band name. ReportPrintBody and
 * ReportPrintFooter each build one per printout and fill it through setField and addRow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a printout: the value of each field by its name, and the rows of its table, each a
 * value by column title. width and height are the size of the printout's page header.
 */
public class ReportOwner {

    final Map<String, String> fields = new HashMap<>();
    final List<Map<String, String>> rows = new ArrayList<>();
    /** The rows of the other tables of the printout, by the name of their bands. */
    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    final int width;
    final int height;
    /** The titles of the table's columns. */
    final String[] columns;

    public ReportOwner(int width, int height, String[] columns) {
        this.width = width;
        this.height = height;
        this.columns = columns;
    }

    /** Adds a row of the table: its values in the order of the columns. */
    public void addRow(String... values) {
        Map<String, String> row = new HashMap<>();
        // Stops at the shorter of the two arrays. With columns {A, B, C} and values (x, y), the
        // row is {A=x, B=y} and C is absent. Extra values beyond the columns are dropped.
        for (int i = 0; i < columns.length && i < values.length; i++) {
            row.put(columns[i], values[i]);
        }
        rows.add(row);
    }

    public void setField(String name, String value) {
        fields.put(name, value);
    }

    /** Adds a row of the named table: its values by field name. */
    public void addRow(String table, Map<String, String> values) {
        // A table's list is created on its first row, and the map passed in is stored as is,
        // without a copy.
        tables.computeIfAbsent(table, name -> new ArrayList<>()).add(values);
    }
}
