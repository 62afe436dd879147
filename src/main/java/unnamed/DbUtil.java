/*
 * Runs SQL on a DbSession's connection through prepared statements, after rewriting named :Name
 * and positional ? placeholders into JDBC ? marks. query returns a QueryCursor that reads rows
 * lazily and turns each row into a MutableDataRecord, optionally through a RowMapper. querySingle
 * and queryRequired read only the first row and close the cursor. execute runs updates and returns
 * the generated identity or the update count. Whoever holds a cursor owns its statement and, when
 * releaseSession is true, the session; closing the cursor frees both. Failures arrive as
 * DbException with the database's text.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Runs SQL on a DbSession. Values come in as parameter lists: {@code :Name} placeholders are
 * bound by name, without regard to case (one name may occur several times; a listed name the
 * statement does not use is ignored), {@code ?} placeholders by their 1-based position. Each
 * call releases the session when asked; a query does so when its cursor is closed.
 */
public final class DbUtil {

    private DbUtil() {
    }

    /** An empty parameter list. */
    public static ArrayList<SqlParam> newParams() {
        // A mutable list that callers fill with param entries. The order matters only when a name
        // occurs twice, because the first entry with that name is bound.
        return new ArrayList<>();
    }

    /** Binds value (null gives NULL) to the placeholder :name. */
    public static SqlParam param(String name, Object value) {
        // Index 0 with a name marks a named parameter; findByIndex matches only entries without a
        // name.
        return new SqlParam(name, 0, value, null);
    }

    /** Binds a NULL of the given type to the placeholder :name. */
    public static SqlParam param(String name, SqlType type) {
        // bind checks the type before the value, so this always binds a NULL of that JDBC type.
        return new SqlParam(name, 0, null, type);
    }

    /** Binds value to the index-th ? placeholder (1-based). */
    public static SqlParam param(int index, Object value) {
        // A null name marks a positional parameter. The index counts ? marks only, so in "a = :A
        // and b = ?" the ? is index 1.
        return new SqlParam(null, index, value, null);
    }

    /**
     * Runs a query. Each row becomes a record of the result columns, or of the mapper's output
     * columns when a mapper is given. The cursor must be closed; it releases the session then
     * when releaseSession is true (at once if the query fails).
     */
    public static DeviceIterator query(DbSession session, String sql, List<SqlParam> params, RowMapper mapper,
            boolean releaseSession) throws DbException {
        PreparedStatement statement = null;
        try {
            statement = prepare(session.getConnection(), sql, params, false);
            // On success the cursor owns the statement and the session, so nothing is closed here.
            return new QueryCursor(session, releaseSession, statement, statement.executeQuery(), mapper, sql);
        } catch (SQLException | RuntimeException e) {
            // Preparing or executing failed. The statement, if one was prepared, is closed here
            // and the session released, because no cursor exists to do it.
            closeQuietly(statement);
            if (releaseSession) {
                session.release();
            }
            throw failure("", e);
        }
    }

    /**
     * The first record of a query, or null when it has no rows.
     */
    public static DataRecord querySingle(DbSession session, String sql, List<SqlParam> params, RowMapper mapper,
            boolean releaseSession) throws DbException {
        return first(session, sql, params, mapper, releaseSession);
    }

    /**
     * The first record of a query.
     *
     * @throws DbException with message when the query has no rows
     */
    public static DataRecord queryRequired(DbSession session, String sql, List<SqlParam> params, RowMapper mapper,
            String message, boolean releaseSession) throws DbException {
        DataRecord record = first(session, sql, params, mapper, releaseSession);
        if (record == null) {
            throw new DbException(message);
        }
        return record;
    }

    private static DataRecord first(DbSession session, String sql, List<SqlParam> params, RowMapper mapper,
            boolean releaseSession) throws DbException {
        DeviceIterator cursor = query(session, sql, params, mapper, releaseSession);
        try {
            // Only the first row is read. The finally closes the cursor whether or not a row came,
            // which also releases the session when asked.
            return cursor.hasNext() ? cursor.next() : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs an INSERT, UPDATE, DELETE or other statement; an empty statement does nothing.
     *
     * @param message put before the database's text when the statement fails (may be empty)
     * @return for an INSERT into a table with an identity column the new identity value,
     *         otherwise the number of rows changed
     */
    public static int execute(DbSession session, String sql, List<SqlParam> params, String message,
            boolean releaseSession) throws DbException {
        PreparedStatement statement = null;
        try {
            // A blank statement returns 0 without preparing anything; the finally still releases
            // the session when asked.
            if (sql.trim().isEmpty()) {
                return 0;
            }
            // Checks the first six characters after trimming, ignoring case, so "  INSERT into T"
            // counts, while a statement that starts with a comment or WITH does not.
            boolean insert = sql.trim().regionMatches(true, 0, "insert", 0, 6);
            // Generated keys are requested from the driver only for inserts.
            statement = prepare(session.getConnection(), sql, params, insert);
            int count = statement.executeUpdate();
            if (insert) {
                // try-with-resources closes the key result set before the finally closes the
                // statement.
                try (ResultSet keys = statement.getGeneratedKeys()) {
                    Integer id = identity(keys);
                    // When no identity is found, the update count is returned, e.g. 1 for a
                    // single-row insert into a table without an identity column.
                    if (id != null) {
                        return id;
                    }
                }
            }
            return count;
        } catch (SQLException | RuntimeException e) {
            // RuntimeException is caught as well, so a failure while binding values also becomes
            // DbException with the message put before it.
            throw failure(message, e);
        } finally {
            closeQuietly(statement);
            if (releaseSession) {
                session.release();
            }
        }
    }

    /**
     * The identity value among the generated keys: the auto-increment column, or the only
     * column (SQL Server reports just the identity); null when the table has none.
     */
    private static Integer identity(ResultSet keys) throws SQLException {
        // Only the first generated row is read, so a multi-row insert returns the identity of its
        // first row.
        if (!keys.next()) {
            return null;
        }
        ResultSetMetaData meta = keys.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            Object value = keys.getObject(i);
            // A lone column counts even when the driver does not flag it as auto-increment; a
            // value that is not numeric is skipped.
            if ((meta.isAutoIncrement(i) || meta.getColumnCount() == 1) && value instanceof Number) {
                return ((Number) value).intValue();
            }
        }
        return null;
    }

    /** The column names of a table, as the database reports them. */
    public static HashSet<String> getTableColumns(DbSession session, String table, boolean releaseSession)
            throws DbException {
        try (Statement statement = session.getConnection().createStatement();
                ResultSet rs = statement.executeQuery("select * from " + table + " where 1 = 0")) {
            HashSet<String> columns = new HashSet<>();
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Labels are stored as reported, so the set follows the database's case and a
                // lookup in it is case-sensitive.
                columns.add(meta.getColumnLabel(i));
            }
            return columns;
        } catch (SQLException e) {
            throw failure("", e);
        } finally {
            if (releaseSession) {
                session.release();
            }
        }
    }

    private static DbException failure(String message, Throwable cause) {
        // For example, message "Save" and cause text "timeout" give "Save: timeout"; a null or
        // empty message gives the cause text alone.
        String text = message == null || message.isEmpty() ? cause.getMessage() : message + ": " + cause.getMessage();
        return new DbException(text, cause);
    }

    /**
     * Turns the :Name and ? placeholders into JDBC ones and binds the parameters in their order.
     * Text in quotes, [brackets] and comments is left alone, as is a PostgreSQL cast (::).
     */
    private static PreparedStatement prepare(Connection connection, String sql, List<SqlParam> params,
            boolean generatedKeys) throws SQLException {
        StringBuilder jdbcSql = new StringBuilder(sql.length());
        // one entry per placeholder: its name, or null for a ?
        ArrayList<String> placeholders = new ArrayList<>();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int end = i + 1;
            // A quoted or bracketed span is copied whole up to its closing character, so a ':x' or
            // '?' inside it is no placeholder. Without a closing character, the rest of the text
            // is copied.
            if (c == '\'' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                end = sql.indexOf(close, i + 1);
                end = end < 0 ? sql.length() : end + 1;
            } else if (sql.startsWith("--", i)) {
                // A line comment runs up to the newline but not including it, so the newline is
                // copied on the next pass.
                end = sql.indexOf('\n', i);
                end = end < 0 ? sql.length() : end;
            } else if (sql.startsWith("/*", i)) {
                end = sql.indexOf("*/", i + 2);
                end = end < 0 ? sql.length() : end + 2;
            } else if (sql.startsWith("::", i)) {
                end = i + 2;
            } else if (c == ':' && i + 1 < sql.length()
                    && (Character.isLetter(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')) {
                // A colon starts a name only when a letter or underscore follows, so ':Date1'
                // becomes the placeholder Date1 while ':1' stays text. The name runs over letters,
                // digits and underscores.
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                placeholders.add(sql.substring(i + 1, end));
                jdbcSql.append('?');
                i = end;
                // The continue skips the copy below, because a ? has already been appended in
                // place of the name.
                continue;
            } else if (c == '?') {
                // A ? is recorded with a null name and then copied unchanged by the append below.
                placeholders.add(null);
            }
            // Every other character is copied one at a time, and skipped spans are copied whole.
            jdbcSql.append(sql, i, end);
            i = end;
        }
        // Generated keys are requested only when execute saw an INSERT.
        PreparedStatement statement = generatedKeys
                ? connection.prepareStatement(jdbcSql.toString(), Statement.RETURN_GENERATED_KEYS)
                : connection.prepareStatement(jdbcSql.toString());
        try {
            // position counts ? marks only, so named placeholders do not shift the 1-based indexes
            // of positional ones.
            int position = 0;
            for (int p = 0; p < placeholders.size(); p++) {
                String name = placeholders.get(p);
                // A name that occurs twice is bound twice from the same parameter, each time at
                // its own JDBC position p + 1.
                SqlParam param = name != null ? findByName(params, name) : findByIndex(params, ++position);
                // A placeholder without a value fails before execution, and the error names the
                // placeholder.
                if (param == null) {
                    throw new SQLException("Brak wartości parametru " + (name != null ? ":" + name : "nr " + position));
                }
                bind(statement, p + 1, param);
            }
            return statement;
        } catch (SQLException | RuntimeException e) {
            // The statement is closed here because the caller receives no statement to close when
            // binding fails.
            statement.close();
            throw e;
        }
    }

    private static SqlParam findByName(List<SqlParam> params, String name) {
        for (SqlParam param : params) {
            // equalsIgnoreCase gives false for a null name, so positional parameters never match
            // here, and the first match wins.
            if (name.equalsIgnoreCase(param.name)) {
                return param;
            }
        }
        return null;
    }

    private static SqlParam findByIndex(List<SqlParam> params, int index) {
        for (SqlParam param : params) {
            if (param.name == null && param.index == index) {
                return param;
            }
        }
        return null;
    }

    /** Program values go in as JDBC ones: dates as Timestamp, amounts as BigDecimal. */
    private static void bind(PreparedStatement statement, int position, SqlParam param) throws SQLException {
        Object value = param.value;
        // A typed NULL is checked first, so any value it holds is ignored.
        if (param.nullType != null) {
            statement.setNull(position, param.nullType.jdbcType);
        } else if (value instanceof ChangeSet) {
            statement.setTimestamp(position, new Timestamp(((ChangeSet) value).toDate().getTime()));
        } else if (value != null && value.getClass() == Date.class) {
            statement.setTimestamp(position, new Timestamp(((Date) value).getTime()));
        } else if (value instanceof CashbackAmount) {
            statement.setBigDecimal(position, ((CashbackAmount) value).toBigDecimal());
        } else {
            statement.setObject(position, value);
        }
    }

    private static void closeQuietly(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                // nothing left to free
            }
        }
    }

    /** Cursor over an open result set; reads one row ahead at most. */
    private static final class QueryCursor implements DeviceIterator {

        private final DbSession session;
        private final boolean releaseSession;
        private final Statement statement;
        private final ResultSet resultSet;
        private final RowMapper mapper;
        private final String sql;
        /**
         * Maps each result column label to its 0-based index and kind; it is filled once in the
         * constructor.
         */
        private final ColumnMap inputColumns = ColumnMapFactory.create();
        /**
         * The output columns the mapper declares; null when there is no mapper.
         */
        private final ColumnMap outputColumns;
        private final int columnCount;
        /**
         * True when resultSet.next has returned a row that next has not yet taken, so repeated
         * hasNext calls never skip a row.
         */
        private boolean rowAhead;
        private boolean closed;
        private DataRecord current;

        QueryCursor(DbSession session, boolean releaseSession, Statement statement, ResultSet resultSet,
                RowMapper mapper, String sql) throws SQLException {
            this.session = session;
            this.releaseSession = releaseSession;
            this.statement = statement;
            this.resultSet = resultSet;
            this.mapper = mapper;
            this.sql = sql;
            ResultSetMetaData meta = resultSet.getMetaData();
            columnCount = meta.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                // Indexes here are 0-based, against the 1-based JDBC columns, to match the row
                // array built in next.
                inputColumns.addColumn(meta.getColumnLabel(i), new ColumnInfo(i - 1, typeOf(meta.getColumnType(i))));
            }
            // The mapper declares its output columns once per query, from the input columns.
            outputColumns = mapper == null ? null : mapper.defineColumns(inputColumns);
        }

        @Override
        public boolean hasNext() {
            // After close, rowAhead is false and closed is true, so hasNext returns false without
            // touching the closed result set.
            if (!rowAhead && !closed) {
                try {
                    rowAhead = resultSet.next();
                } catch (SQLException e) {
                    throw failure("", e);
                }
            }
            return rowAhead;
        }

        @Override
        public DataRecord next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // The row is taken now, so the next hasNext moves the result set forward.
            rowAhead = false;
            Object[] row = new Object[columnCount];
            try {
                for (int i = 0; i < columnCount; i++) {
                    Object value = resultSet.getObject(i + 1);
                    // SMALLINT and TINYINT read as Integer, as JDBC maps them
                    row[i] = value instanceof Short || value instanceof Byte ? ((Number) value).intValue() : value;
                }
            } catch (SQLException e) {
                throw failure("", e);
            }
            MutableDataRecord record = new MutableDataRecord();
            if (mapper == null) {
                // Without a mapper, every result column goes into the record under its label.
                for (Map.Entry<String, ColumnInfo> column : inputColumns.entries().entrySet()) {
                    record.put(column.getKey(), row[column.getValue().getIndex()]);
                }
            } else {
                // The mapper gets the raw row and returns values indexed by its output columns.
                Object[] values = mapper.mapRow(inputColumns, row);
                for (Map.Entry<String, ColumnInfo> column : outputColumns.entries().entrySet()) {
                    ColumnInfo info = column.getValue();
                    Object value = convert(values[info.getIndex()], info.getType());
                    // A null in an OptionalColumn is left out of the record, so has is false for
                    // it and its getters throw MissingFieldException; other nulls are stored as
                    // NULL.
                    if (value != null || !(info instanceof OptionalColumn)) {
                        record.put(column.getKey(), value);
                    }
                }
            }
            // Kept for current, which returns null before the first call to next.
            current = record;
            return record;
        }

        @Override
        public DataRecord current() {
            return current;
        }

        @Override
        public String getDescription() {
            return sql;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            // Marking the cursor closed first makes a second close return at once, so the session
            // is released only once.
            closed = true;
            rowAhead = false;
            closeQuietly(statement);
            if (releaseSession) {
                session.release();
            }
        }

        /**
         * Maps JDBC types to column kinds: DOUBLE becomes BIGDECIMAL, TIME becomes DATE, and any
         * type not listed, CHAR or VARCHAR alike, becomes STRING.
         */
        private static ColumnType typeOf(int sqlType) {
            switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return ColumnType.INTEGER;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return ColumnType.BIGDECIMAL;
            case Types.BIT:
            case Types.BOOLEAN:
                return ColumnType.BOOLEAN;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return ColumnType.DATE;
            default:
                return ColumnType.STRING;
            }
        }

        /** A mapper's value in the kind its output column declares. */
        private static Object convert(Object value, ColumnType type) {
            if (value == null) {
                return null;
            }
            // A Long 42 becomes Integer 42; a value beyond the int range wraps, as intValue does.
            if (type == ColumnType.INTEGER && value instanceof Number && !(value instanceof Integer)) {
                return ((Number) value).intValue();
            }
            if (type == ColumnType.BIGDECIMAL && !(value instanceof BigDecimal)) {
                // Other numbers go through their text, so Double 0.1 gives BigDecimal 0.1 and not
                // its binary expansion.
                return value instanceof CashbackAmount ? ((CashbackAmount) value).toBigDecimal()
                        : new BigDecimal(value.toString());
            }
            if (type == ColumnType.BOOLEAN && value instanceof Number) {
                // 0 gives false and 2 gives true; a Boolean passes through unchanged.
                return ((Number) value).intValue() != 0;
            }
            if (type == ColumnType.STRING && !(value instanceof String)) {
                // Any value that is not a String, including a Date, becomes its toString text.
                return value.toString();
            }
            // Values already of the declared kind, and kinds with no rule such as DATE, pass
            // through unchanged.
            return value;
        }
    }
}
