/*
 * Gives read-only access to named values for database rows and for documents the program builds.
 * When a field may be absent, a caller checks has first, because every getter throws
 * MissingFieldException for an absent name but returns null for a present NULL. The getters differ
 * only in the conversion they apply, which ranges from plain numbers, text and dates to nested
 * records, arrays and keys.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A read-only record of named values: a row read from the database, or a document built by the
 * program. Field names match without regard to case. The getters convert the stored value to
 * the kind asked for; a field that is present but NULL gives null, a field the record does not
 * have raises MissingFieldException.
 */
public interface DataRecord {

    /** Whether the record has the field (its value may still be null). */
    boolean has(String name);

    /** The value as stored. */
    Object getValue(String name) throws MissingFieldException;

    /** The value as text (numbers without exponent). */
    String getString(String name) throws MissingFieldException;

    /** As {@link #getInteger(String)}. */
    Integer getInt(String name) throws MissingFieldException;

    /** The value as an Integer; a decimal is cut to its integer part. */
    Integer getInteger(String name) throws MissingFieldException;

    /**
     * The value as a Long; a field holding NULL gives null.
     */
    Long getLong(String name) throws MissingFieldException;

    /**
     * The value as a BigDecimal; a field holding NULL gives null.
     */
    BigDecimal getDecimal(String name) throws MissingFieldException;

    /** True for TRUE, a non-zero number, "1" or "true". */
    Boolean getBoolean(String name) throws MissingFieldException;

    /** The value as a date (a database value is a java.sql.Timestamp or java.sql.Date). */
    Date getDate(String name) throws MissingFieldException;

    /** A nested list of records (a TABLE column). */
    RecordArray getArray(String name) throws MissingFieldException;

    /** A nested record (a STRUCT column). */
    DataRecord getRecord(String name) throws MissingFieldException;

    /** The value as a record key; a plain number n gives the single-part id n. */
    DocumentId getId(String name) throws MissingFieldException;

    /** The value as a dictionary key (e.g. a currency or payment form id); NULL gives null. */
    RecordId getField(String name) throws MissingFieldException;
}
