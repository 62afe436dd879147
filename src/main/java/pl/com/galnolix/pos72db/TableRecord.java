package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import unnamed.Amount;
import unnamed.CashbackAmount;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.MutableDataRecord;
import unnamed.SqlParam;

/**
 * One row of a table, held as column values (names without regard to case) and written with
 * plain INSERT and UPDATE statements. The key columns find a stored row; an identity column gets
 * its value from the database on insert.
 */
abstract class TableRecord {

    private final String table;
    private final String identity;
    private final String[] keys;
    private final TreeMap<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * @param identity the identity column, or null when the table has none
     * @param keys the columns that find a stored row
     */
    TableRecord(String table, String identity, String... keys) {
        this.table = table;
        this.identity = identity;
        this.keys = keys;
    }

    final void set(String column, Object value) {
        values.put(column, value);
    }

    final Integer getInteger(String column) {
        Object value = values.get(column);
        return value == null ? null : Integer.valueOf(((Number) value).intValue());
    }

    final CashbackAmount getAmount(String column) {
        Object value = values.get(column);
        return value == null ? null : Amount.of(value);
    }

    final String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    /** Takes every column of a row read with SELECT * from the table. */
    final void load(DataRecord row) {
        MutableDataRecord source = (MutableDataRecord) row;
        for (String column : source.getNames()) {
            values.put(column, source.getValue(column));
        }
    }

    /**
     * Writes the row. With replace the row stored under the same key is updated when there is
     * one; otherwise a new row is inserted.
     *
     * @return the identity value of the row, or 0 when the table has no identity or the row was
     *     updated by a key without it
     */
    public int save(boolean replace, DbSession session, boolean release) {
        try {
            if (!replace || updateRow(session) == 0) {
                insertRow(session);
            }
            return identity == null || getInteger(identity) == null ? 0 : getInteger(identity).intValue();
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /** Inserts the row (the columns set to a value); the identity column gets the new value. */
    final void insertRow(DbSession session) {
        StringBuilder names = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        ArrayList<SqlParam> params = DbUtil.newParams();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            if (value.getValue() != null && !value.getKey().equalsIgnoreCase(identity)) {
                names.append(names.length() > 0 ? ", " : "").append(value.getKey());
                placeholders.append(placeholders.length() > 0 ? ", " : "").append(':').append(value.getKey());
                params.add(DbUtil.param(value.getKey(), value.getValue()));
            }
        }
        int id = DbUtil.execute(session, "INSERT INTO " + table + " (" + names + ") VALUES (" + placeholders + ")",
                params, "", false);
        if (identity != null) {
            set(identity, id);
        }
    }

    /** Updates the row stored under the key with the other columns; returns the rows changed. */
    final int updateRow(DbSession session) {
        StringBuilder assignments = new StringBuilder();
        StringBuilder condition = new StringBuilder();
        ArrayList<SqlParam> params = DbUtil.newParams();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            if (!isKey(value.getKey()) && !value.getKey().equalsIgnoreCase(identity)) {
                assignments.append(assignments.length() > 0 ? ", " : "").append(value.getKey()).append(" = :")
                        .append(value.getKey());
                params.add(DbUtil.param(value.getKey(), value.getValue()));
            }
        }
        for (String key : keys) {
            if (values.get(key) == null) {
                return 0;
            }
            condition.append(condition.length() > 0 ? " AND " : "").append(key).append(" = :").append(key);
            params.add(DbUtil.param(key, values.get(key)));
        }
        if (assignments.length() == 0) {
            return 0;
        }
        return DbUtil.execute(session, "UPDATE " + table + " SET " + assignments + " WHERE " + condition, params, "",
                false);
    }

    private boolean isKey(String column) {
        for (String key : keys) {
            if (key.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }
}
