/*
 * Runs the exchange's SQL on one DbSession and turns every DbException into an ExportException.
 * All queries take names and values in alternating order, which params turns into SqlParams. save
 * and saveByExternalId write a row by key, keeping only the columns the table has. Head-office ids
 * live either in a table's own ExternalId column (WITH_COLUMN) or in ExternalKey, and idOf and
 * setExternalId read and write that mapping. ParamConfig values and ExchangeRecord rows are each
 * replaced rather than duplicated.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The SQL of the data exchange's local stores: queries with :Name parameters given as name and
 * value pairs, a save of a row by its key that writes only the columns the table has, the
 * parameters (ParamConfig) and the records of the head office that no other table of the
 * station holds (ExchangeRecord: one row per kind and external id, its fields as name=value
 * lines).
 */
abstract class ExchangeStore {

    final DbSession session;
    final AppLogger logger;
    /**
     * Shared with split; params is static and so asks the factory itself instead of using this
     * field.
     */
    final PosCache ids = PosCacheFactory.getInstance();

    ExchangeStore(DbSession session, AppLogger logger) {
        this.session = session;
        this.logger = logger;
    }

    /**
     * Even positions hold the names and odd positions the values. A DocumentId value is sent as
     * its int from PosCache, so params("A", 1, "B", doc) gives :A = 1 and :B = the int of doc. An
     * odd-length array fails on its last name.
     */
    static ArrayList<SqlParam> params(Object... namesAndValues) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            params.add(DbUtil.param((String) namesAndValues[i], value instanceof DocumentId
                    ? Integer.valueOf(PosCacheFactory.getInstance().toInt((DocumentId) value)) : value));
        }
        return params;
    }

    DeviceIterator query(String sql, Object... namesAndValues) throws ExportException {
        try {
            // The message of the DbException is kept and the exception becomes the cause, so
            // callers only handle ExportException.
            return DbUtil.query(session, sql, params(namesAndValues), null, false);
        } catch (DbException e) {
            throw new ExportException(e.getMessage(), e);
        }
    }

    /** The first row, or null. */
    DataRecord single(String sql, Object... namesAndValues) throws ExportException {
        try {
            return DbUtil.querySingle(session, sql, params(namesAndValues), null, false);
        } catch (DbException e) {
            throw new ExportException(e.getMessage(), e);
        }
    }

    /**
     * Reads every row into memory. The finally closes the cursor even when hasNext or next throws,
     * so callers never hold an open cursor.
     */
    ArrayList<DataRecord> list(String sql, Object... namesAndValues) throws ExportException {
        ArrayList<DataRecord> rows = new ArrayList<>();
        DeviceIterator cursor = query(sql, namesAndValues);
        try {
            while (cursor.hasNext()) {
                rows.add(cursor.next());
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    int execute(String sql, Object... namesAndValues) throws ExportException {
        try {
            return DbUtil.execute(session, sql, params(namesAndValues), "", false);
        } catch (DbException e) {
            throw new ExportException(e.getMessage(), e);
        }
    }

    /** A cursor over the rows. */
    static DeviceIterator cursor(List<DataRecord> rows) {
        // Lets rows already in memory be handed on wherever a DeviceIterator is expected.
        return ColumnMapFactory.fromRecords(rows.toArray(new DataRecord[0]));
    }

    /** A record of the names and values. */
    static MutableDataRecord record(Object... namesAndValues) {
        MutableDataRecord record = new MutableDataRecord();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /** The text of the field, or null when the record has none. */
    static String text(DataRecord record, String name) {
        return record.has(name) ? record.getString(name) : null;
    }

    /**
     * Updates the row of the table whose keyColumn holds key, or inserts one with it; of the
     * values only those of columns the table has are written. The id of the row (idColumn) when
     * asked for, else null: the row's, or the identity the database gave a new one.
     */
    Integer save(String table, String keyColumn, Object key, MutableDataRecord values, String idColumn)
            throws ExportException {
        // The lookup decides between insert and update, and on update it also supplies the
        // returned id from the existing row.
        DataRecord row = single("SELECT * FROM " + table + " WHERE " + keyColumn + " = :Key", "Key", key);
        if (row == null) {
            // The key is put on a mutable copy, so the caller's values are left as they were.
            MutableDataRecord inserted = ColumnMapFactory.toMutable(values);
            inserted.put(keyColumn, key);
            int id = insert(table, inserted);
            // An idColumn set in the values, such as the next free number from saveByExternalId,
            // is returned as given. Otherwise the int from insert is returned.
            return idColumn == null ? null : inserted.has(idColumn) ? inserted.getInteger(idColumn) : Integer.valueOf(id);
        }
        // Key takes the first pair, so the SET placeholders start at :V1. For two columns,
        // args.size()/2 gives :V1 and then :V2 as the list grows from 2 to 4 to 6 entries.
        ArrayList<Object> args = new ArrayList<>(List.of("Key", key));
        StringBuilder set = new StringBuilder();
        for (String name : columns(table, values)) {
            // The key column is left out of SET because it only locates the row.
            if (!name.equalsIgnoreCase(keyColumn)) {
                set.append(set.length() > 0 ? ", " : "").append(name).append(" = :V").append(args.size() / 2);
                args.add("V" + args.size() / 2);
                args.add(values.getValue(name));
            }
        }
        // When none of the values is a column (or only the key is), no UPDATE runs and the
        // existing id is still returned.
        if (set.length() > 0) {
            execute("UPDATE " + table + " SET " + set + " WHERE " + keyColumn + " = :Key", args.toArray());
        }
        return idColumn != null ? row.getInteger(idColumn) : null;
    }

    /** The names of the values that are columns of the table. */
    private ArrayList<String> columns(String table, MutableDataRecord values) throws ExportException {
        try {
            HashSet<String> columns = new HashSet<>();
            // Column names are upper-cased so a value named customerid matches CUSTOMERID. The
            // values' own spelling is kept in the result, and names the table lacks are silently
            // dropped.
            for (String column : DbUtil.getTableColumns(session, table, false)) {
                columns.add(column.toUpperCase());
            }
            ArrayList<String> names = new ArrayList<>();
            for (String name : values.getNames()) {
                if (columns.contains(name.toUpperCase())) {
                    names.add(name);
                }
            }
            return names;
        } catch (DbException e) {
            // The table name is put in front of the message so the failing table can be told
            // apart.
            throw new ExportException(table + ": " + e.getMessage(), e);
        }
    }

    /** The tables that keep the head office's id in a column of their own (ExternalId). */
    private static final Set<String> WITH_COLUMN = Set.of("Customer", "Operator", "Currency", "PaymentForm", "Receipt");

    /**
     * Saves the row of the head office's record by its external id: the row it names is changed,
     * or a row is added (a table whose key the database does not give gets the next free number of
     * idColumn). The id of the row.
     */
    Integer saveByExternalId(String table, String idColumn, boolean generated, String externalId,
            MutableDataRecord values) throws ExportException {
        // These tables store the head-office id themselves, so it serves directly as the key and
        // ExternalKey is not touched.
        if (WITH_COLUMN.contains(table)) {
            return save(table, "ExternalId", externalId, values, idColumn);
        }
        // Other tables are found through ExternalKey. A mapped row is updated by its local id.
        Integer id = idOf(table, idColumn, externalId);
        if (id != null) {
            return save(table, idColumn, id, values, idColumn);
        }
        // Without a database identity, the next number is MAX + 1: a table whose highest id is 7
        // gets 8, and an empty table gets 0 + 1 = 1. save then finds no row with that key and
        // inserts it.
        id = generated ? insert(table, values) : save(table, idColumn, single("SELECT COALESCE(MAX(" + idColumn
                + "), 0) + 1 AS Next FROM " + table).getInteger("Next"), values, idColumn);
        // The mapping is written only for new rows, because a row found through idOf already has
        // one.
        setExternalId(table, id, externalId);
        return id;
    }

    /** The id (idColumn) of the row of the table with the head office's id, or null. */
    Integer idOf(String table, String idColumn, String externalId) throws ExportException {
        // A row without a head-office id is never looked up, and no query is run.
        if (externalId == null) {
            return null;
        }
        DataRecord row = WITH_COLUMN.contains(table)
                ? single("SELECT " + idColumn + " AS Id FROM " + table + " WHERE ExternalId = :E", "E", externalId)
                : single("SELECT LocalId AS Id FROM ExternalKey WHERE TableName = :T AND ExternalId = :E", "T", table,
                        "E", externalId);
        return row != null ? row.getInteger("Id") : null;
    }

    /** Keeps the head office's id of the row (ExternalKey). */
    void setExternalId(String table, int id, String externalId) throws ExportException {
        // The old mapping of the local row is deleted before the insert, so a row keeps a single
        // ExternalKey entry.
        execute("DELETE FROM ExternalKey WHERE TableName = :T AND LocalId = :L", "T", table, "L", id);
        execute("INSERT INTO ExternalKey (TableName, LocalId, ExternalId) VALUES (:T, :L, :E)", "T", table, "L", id,
                "E", externalId);
    }

    /** The head office's id of the row (the column ExternalId of the rows of table t): SQL of a join. */
    static String externalKey(String table, String alias, String idColumn) {
        // The join is a LEFT JOIN so that rows without a mapping still appear. The alias also
        // names the join, so with alias c the ExternalId comes out as kc.ExternalId.
        return " LEFT JOIN ExternalKey k" + alias + " ON k" + alias + ".TableName = '" + table + "' AND k" + alias
                + ".LocalId = " + alias + "." + idColumn;
    }

    /** Adds a row of the values (of the columns the table has); the identity the database gave it. */
    private int insert(String table, MutableDataRecord values) throws ExportException {
        // Placeholders start at :V0 here because no other parameter comes before them.
        ArrayList<Object> args = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        for (String name : columns(table, values)) {
            names.append(names.length() > 0 ? ", " : "").append(name);
            placeholders.append(placeholders.length() > 0 ? ", " : "").append(":V").append(args.size() / 2);
            args.add("V" + args.size() / 2);
            args.add(values.getValue(name));
        }
        return execute("INSERT INTO " + table + " (" + names + ") VALUES (" + placeholders + ")", args.toArray());
    }

    // --- parameters (ParamConfig) ---

    String getValue(String group, String name) throws ExportException {
        // A missing parameter gives null, as does a row whose Wartosc is null.
        DataRecord row = single("SELECT Wartosc FROM ParamConfig WHERE Grupa = :Grupa AND Nazwa = :Nazwa",
                "Grupa", group, "Nazwa", name);
        return row != null ? row.getString("Wartosc") : null;
    }

    void setValue(String group, String name, String value) throws ExportException {
        // The INSERT runs only when the UPDATE touched no row, so an existing group and name pair
        // is changed in place.
        if (execute("UPDATE ParamConfig SET Wartosc = :Wartosc WHERE Grupa = :Grupa AND Nazwa = :Nazwa",
                "Wartosc", value, "Grupa", group, "Nazwa", name) == 0) {
            execute("INSERT INTO ParamConfig (Grupa, Nazwa, Wartosc) VALUES (:Grupa, :Nazwa, :Wartosc)",
                    "Grupa", group, "Nazwa", name, "Wartosc", value);
        }
    }

    // --- records the station keeps for the head office only (ExchangeRecord) ---

    void store(String kind, String externalId, DataRecord record) throws ExportException {
        StringBuilder data = new StringBuilder();
        // The record must be a MutableDataRecord, because the cast fails on any other kind.
        MutableDataRecord fields = (MutableDataRecord) record;
        for (String name : fields.getNames()) {
            // Each field becomes one name=value line, so a record {A: 1, B: x} is stored as
            // "A=1\nB=x\n".
            data.append(name).append('=').append(fields.getString(name)).append('\n');
        }
        // Deleting first makes a second store of the same kind and id replace the first.
        execute("DELETE FROM ExchangeRecord WHERE Kind = :Kind AND ExtId = :ExtId", "Kind", kind, "ExtId", externalId);
        execute("INSERT INTO ExchangeRecord (Kind, ExtId, Data) VALUES (:Kind, :ExtId, :Data)",
                "Kind", kind, "ExtId", externalId, "Data", data.toString());
    }

    void storeAll(String kind, String idField, RecordArray records) throws ExportException {
        for (int i = 0; i < records.size(); i++) {
            DataRecord record = (DataRecord) records.get(i);
            // A record without the id field is keyed by its position, "0", "1" and so on, so its
            // id depends on the order of the array.
            store(kind, record.has(idField) ? record.getString(idField) : String.valueOf(i), record);
        }
    }

    int unstore(String kind, String externalId) throws ExportException {
        return execute("DELETE FROM ExchangeRecord WHERE Kind = :Kind AND ExtId = :ExtId", "Kind", kind,
                "ExtId", externalId);
    }

    /** Deletes the records of the kind whose ids are not among those kept; how many went. */
    int unstoreExcept(String kind, Iterable<String> kept) throws ExportException {
        HashSet<String> keep = new HashSet<>();
        // The kept ids go into a set so each row is checked in constant time.
        kept.forEach(keep::add);
        int deleted = 0;
        // list has read all ids and closed its cursor before the first delete runs.
        for (DataRecord row : list("SELECT ExtId FROM ExchangeRecord WHERE Kind = :Kind", "Kind", kind)) {
            if (!keep.contains(row.getString("ExtId"))) {
                deleted += unstore(kind, row.getString("ExtId"));
            }
        }
        return deleted;
    }

    int countStored(String kind) throws ExportException {
        // COUNT(*) always returns one row, so single is never null here, and an unknown kind gives
        // 0.
        return single("SELECT COUNT(*) AS N FROM ExchangeRecord WHERE Kind = :Kind", "Kind", kind).getInteger("N");
    }

    /** The POS and receipt numbers of a document id. */
    int[] split(DocumentId id) throws ExportException {
        try {
            // A RecordException from the cache is rethrown as an ExportException with the same
            // message.
            return ids.split(id);
        } catch (RecordException e) {
            throw new ExportException(e.getMessage(), e);
        }
    }

    /** The placeholders :In of the values for an IN list (NULL for none); args gets their names and values. */
    static String in(Iterator<?> values, ArrayList<Object> args) {
        StringBuilder sql = new StringBuilder();
        while (values.hasNext()) {
            // The numbering continues from the pairs already in args, so with Key alone in args
            // the first value becomes :I1, not :I0.
            int n = args.size() / 2;
            args.add("I" + n);
            args.add(values.next());
            sql.append(sql.length() > 0 ? ", " : "").append(":I").append(n);
        }
        // An empty iterator yields NULL, so IN (NULL) matches no row instead of leaving empty
        // parentheses.
        return sql.length() > 0 ? sql.toString() : "NULL";
    }
}
