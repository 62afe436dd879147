/*
 * Keeps a row's columns in a map and builds the SQL text to insert or update that row. Subclasses
 * fill values from a DataRecord with the load methods, which never mark a column changed, and
 * through the set methods, which always do. The build…Sql methods produce the statement text, and
 * buildParams and buildKeyParams produce the matching parameters, keyed or plain. markLoaded and
 * markSaved empty the change set, so an update with changedOnly writes only what was set after the
 * latest of those calls.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * A table row held as column values (fieldValues), for the line classes that read, insert and
 * update their own rows. Column names match without regard to case; a column keeps the spelling
 * it was first stored under. The class remembers which columns were set since the row was loaded
 * or saved, so an update can write just those.
 *
 * <p>Statements that find the row by its key use parameters named "d" + column ({@code :dDokId});
 * inserts use the plain column names ({@code :DokId}).
 */
public abstract class RecordBase {

    /** Column name to value (Integer or CashbackAmount; null for NULL). */
    protected HashMap<String, Object> fieldValues = new HashMap<>();

    /** Lower-case names of the columns set since markLoaded or markSaved. */
    private final HashSet<String> changedColumns = new HashSet<>();

    /**
     * Reads the column under its held spelling; a value of another kind throws ClassCastException,
     * and a column that was never held gives null.
     */
    protected Integer getInteger(String column) {
        return (Integer) fieldValues.get(keyOf(column));
    }

    protected CashbackAmount getAmount(String column) {
        return (CashbackAmount) fieldValues.get(keyOf(column));
    }

    /**
     * Unlike the load methods, the set methods mark the column changed.
     */
    protected void setIntegerField(String column, Integer value) {
        set(column, value);
    }

    protected void setAmountField(String column, CashbackAmount value) {
        set(column, value);
    }

    /** Stores the record's value of column; a missing column or NULL gives null. */
    protected void loadInteger(String column, DataRecord record) {
        // Stores a value even when the record lacks the column, so the column is held afterwards
        // as null, and it is not marked changed.
        fieldValues.put(keyOf(column), readInteger(record, column));
    }

    /** Stores the record's value of column; a missing column or NULL gives null. */
    protected void loadAmount(String column, DataRecord record) {
        fieldValues.put(keyOf(column), readAmount(record, column));
    }

    /**
     * Stores the column only when the record has it, so a missing column is never written. A NULL
     * is stored only with keepNull (an update then writes NULL back); otherwise it is skipped too.
     */
    protected void loadOptionalInteger(String column, DataRecord record, boolean keepNull) {
        // For example, a column that is present but NULL stores nothing when keepNull is false and
        // stores null when it is true.
        Integer value = readInteger(record, column);
        if (record.has(column) && (value != null || keepNull)) {
            fieldValues.put(keyOf(column), value);
        }
    }

    /** As {@link #loadOptionalInteger}, for an amount. */
    protected void loadOptionalAmount(String column, DataRecord record, boolean keepNull) {
        CashbackAmount value = readAmount(record, column);
        if (record.has(column) && (value != null || keepNull)) {
            fieldValues.put(keyOf(column), value);
        }
    }

    /** The values now match their source: no column counts as changed. */
    protected void markLoaded() {
        changedColumns.clear();
    }

    /** The values are now in the database: no column counts as changed. */
    protected void markSaved() {
        changedColumns.clear();
    }

    /** The values as a record; with changedOnly just the columns set since loaded or saved. */
    protected DataRecord toRecord(boolean changedOnly) {
        MutableDataRecord record = new MutableDataRecord();
        for (Map.Entry<String, Object> field : fieldValues.entrySet()) {
            // Each column keeps its held spelling in the record.
            if (!changedOnly || isChanged(field.getKey())) {
                record.put(field.getKey(), field.getValue());
            }
        }
        return record;
    }

    /** Copies every value into target (the field map of another row). */
    protected void copyValuesTo(Map<String, Object> target) {
        // Values go in under their held spelling and replace only target entries with exactly that
        // spelling; keys that differ only in case both remain.
        target.putAll(fieldValues);
    }

    /** One parameter per column: named "d" + column when keyed, else the column name. */
    protected ArrayList<SqlParam> buildParams(boolean keyed) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        for (Map.Entry<String, Object> field : fieldValues.entrySet()) {
            // Every held column gets a parameter, nulls included; for example, DokId becomes
            // dDokId when keyed.
            params.add(DbUtil.param(paramName(keyed, field.getKey()), field.getValue()));
        }
        return params;
    }

    /** As {@link #buildParams}, for the key columns only. */
    protected ArrayList<SqlParam> buildKeyParams(boolean keyed, String[] keyColumns) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        for (String key : keyColumns) {
            // A key column that is not held gives a parameter whose value is null.
            params.add(DbUtil.param(paramName(keyed, key), fieldValues.get(keyOf(key))));
        }
        return params;
    }

    /**
     * An UPDATE of the row with the given key that sets columns, or, when none are given, every
     * other column held. With changedOnly only the columns set since loaded or saved are written;
     * when no column is left the result is "" (nothing to update). Uses the keyed parameters.
     */
    protected String buildUpdateSql(boolean changedOnly, String table, String[] keyColumns, String[] columns) {
        StringBuilder set = new StringBuilder();
        // Given columns are used in the given order; with none given, the held columns come in the
        // map's iteration order, which is unspecified.
        for (String column : columns.length > 0 ? Arrays.asList(columns) : fieldValues.keySet()) {
            // Key columns are matched without regard to case and never appear in SET; the change
            // check looks the name up in lower case.
            if (indexOf(keyColumns, column) < 0 && (!changedOnly || isChanged(column))) {
                // For example, keys {DokId} with only Ilosc changed give "update T set Ilosc =
                // :dIlosc where DokId = :dDokId".
                set.append(set.length() > 0 ? ", " : "").append(column).append(" = :d").append(column);
            }
        }
        if (set.length() == 0) {
            return "";
        }
        StringBuilder where = new StringBuilder();
        for (String key : keyColumns) {
            where.append(where.length() > 0 ? " and " : "").append(key).append(" = :d").append(key);
        }
        return "update " + table + " set " + set + " where " + where;
    }

    /**
     * An INSERT of the key columns and the given columns, or, when none are given, of every
     * column held. Columns whose value is null are left out, so the table's default applies.
     */
    protected String buildInsertSql(String table, String[] columns, String[] keyColumns) {
        // Key columns come first, followed by the chosen columns.
        ArrayList<String> names = new ArrayList<>(Arrays.asList(keyColumns));
        if (columns.length > 0) {
            names.addAll(Arrays.asList(columns));
        } else {
            for (String column : fieldValues.keySet()) {
                // Held columns that equal a key without regard to case are skipped, so the key is
                // not listed twice.
                if (indexOf(keyColumns, column) < 0) {
                    names.add(column);
                }
            }
        }
        return insertSql(table, names);
    }

    /** An INSERT of the given columns, or, when none are given, of every column held. */
    protected String buildColumnInsertSql(String table, String[] columns) {
        return insertSql(table, columns.length > 0 ? Arrays.asList(columns) : fieldValues.keySet());
    }

    private String insertSql(String table, Iterable<String> columns) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (String column : columns) {
            // A column is left out when it is not held or its value is null; for example, DokId 5
            // and Uwagi null give "insert into T (DokId) values (:DokId)".
            if (fieldValues.get(keyOf(column)) != null) {
                names.append(names.length() > 0 ? "," : "").append(column);
                values.append(values.length() > 0 ? "," : "").append(':').append(column);
            }
        }
        return "insert into " + table + " (" + names + ") values (" + values + ")";
    }

    private void set(String column, Object value) {
        // keyOf reuses an existing spelling, so set("dokid", 5) after DokId was loaded replaces
        // the value of DokId.
        fieldValues.put(keyOf(column), value);
        // The change is recorded in lower case using Locale.ROOT, so the case rules of the default
        // locale cannot alter the name.
        changedColumns.add(column.toLowerCase(Locale.ROOT));
    }

    private boolean isChanged(String column) {
        return changedColumns.contains(column.toLowerCase(Locale.ROOT));
    }

    /** The spelling under which column is held, or column itself when it is not held yet. */
    private String keyOf(String column) {
        // A linear scan over the held names; the first case-insensitive match wins.
        for (String key : fieldValues.keySet()) {
            if (key.equalsIgnoreCase(column)) {
                return key;
            }
        }
        return column;
    }

    private static String paramName(boolean keyed, String column) {
        return keyed ? "d" + column : column;
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static Integer readInteger(DataRecord record, String column) {
        return record.has(column) ? record.getInteger(column) : null;
    }

    private static CashbackAmount readAmount(DataRecord record, String column) {
        // A present non-null decimal is wrapped as an amount; a missing column or a NULL gives
        // null.
        BigDecimal value = record.has(column) ? record.getDecimal(column) : null;
        return value == null ? null : Amount.of(value);
    }
}
