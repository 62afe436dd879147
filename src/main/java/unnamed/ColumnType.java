/*
 * Enumerates the kinds of value a record column or the elements of an array value can hold, from
 * scalars to nested records and record lists.
 */
package unnamed;

/**
 * Kind of value held by a record column or by the elements of an ArrayValue.
 */
public enum ColumnType {
    /** A nested record (DataRecord). */
    STRUCT,
    STRING,
    INTEGER,
    /** A date and time (java.util.Date, java.sql.Timestamp from the database). */
    DATE,
    BIGDECIMAL,
    /** A record key (DocumentId). */
    IDENTIFIER,
    BOOLEAN,
    /** A list of records (RecordArray). */
    TABLE
}
