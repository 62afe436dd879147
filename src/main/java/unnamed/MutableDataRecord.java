/*
 * A field record held in a case-insensitive TreeMap, filled through put and its aliases and read
 * through the DataRecord getters. Every getter goes through getValue, which throws
 * MissingFieldException for an absent name but returns a stored null. The typed getters accept
 * their own type directly and otherwise convert: numbers go through getDecimal, and booleans
 * accept numbers and texts.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeMap;

/**
 * A DataRecord whose fields are set with put. Names match without regard to case; the spelling
 * first put is kept.
 */
public class MutableDataRecord implements DataRecord, java.io.Serializable {

    /**
     * With CASE_INSENSITIVE_ORDER, "Price" and "PRICE" are one key. Putting a new value under a
     * differently cased name keeps the key spelled as first put, because TreeMap.put replaces only
     * the value.
     */
    private final TreeMap<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Sets the field, adding it when missing. */
    public void put(String name, Object value) {
        values.put(name, value);
    }

    /** Sets the field, adding it when missing. */
    public void set(String name, Object value) {
        // The same as put. The typed put methods below also only store the value, without checking
        // its type.
        values.put(name, value);
    }

    /** Sets a TABLE field. */
    public void putArray(String name, RecordArray value) {
        values.put(name, value);
    }

    /** Sets a STRING field. */
    public void putString(String name, String value) {
        values.put(name, value);
    }

    /** Removes the field; nothing happens when it is missing. */
    public void remove(String name) {
        values.remove(name);
    }

    /** The field names, each in the spelling first put. */
    public Set<String> getNames() {
        // A read-only live view: names put or removed later show up in it.
        return Collections.unmodifiableSet(values.keySet());
    }

    @Override
    public boolean has(String name) {
        return values.containsKey(name);
    }

    @Override
    public Object getValue(String name) throws MissingFieldException {
        // containsKey is checked rather than testing get for null, so a field stored as null is
        // returned as null instead of counting as missing.
        if (!values.containsKey(name)) {
            throw new MissingFieldException("Brak pola " + name, null);
        }
        return values.get(name);
    }

    @Override
    public String getString(String name) throws MissingFieldException {
        Object value = getValue(name);
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, e.g. 1E+3 is returned as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    @Override
    public Integer getInt(String name) throws MissingFieldException {
        return getInteger(name);
    }

    @Override
    public Integer getInteger(String name) throws MissingFieldException {
        Object value = getValue(name);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        // Non-Integer values are converted through getDecimal, so "12.7" gives 12. A value outside
        // the int range loses its high-order bits, as BigDecimal.intValue does.
        return getDecimal(name).intValue();
    }

    @Override
    public Long getLong(String name) throws MissingFieldException {
        Object value = getValue(name);
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        // As in getInteger, other values go through getDecimal, and longValue drops the fraction.
        return getDecimal(name).longValue();
    }

    @Override
    public BigDecimal getDecimal(String name) throws MissingFieldException {
        Object value = getValue(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof CashbackAmount) {
            return ((CashbackAmount) value).toBigDecimal();
        }
        if (value instanceof Boolean) {
            // A boolean maps to 1 or 0, so true gives BigDecimal.ONE.
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // Any other value is parsed from its trimmed text. "12,5" or "abc" throws
        // NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }

    @Override
    public Boolean getBoolean(String name) throws MissingFieldException {
        Object value = getValue(name);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, e.g. 2 or 0.5. Zero and 0.0 are false.
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        // Only "1" or "true" in any case gives true, after trimming. "yes" or "2" gives false.
        return text.equals("1") || text.equalsIgnoreCase("true");
    }

    @Override
    public Date getDate(String name) throws MissingFieldException {
        Object value = getValue(name);
        if (value instanceof ChangeSet) {
            return ((ChangeSet) value).toDate();
        }
        // Values other than a ChangeSet, a Date or null throw ClassCastException here.
        return (Date) value;
    }

    @Override
    public RecordArray getArray(String name) throws MissingFieldException {
        return (RecordArray) getValue(name);
    }

    @Override
    public DataRecord getRecord(String name) throws MissingFieldException {
        return (DataRecord) getValue(name);
    }

    @Override
    public DocumentId getId(String name) throws MissingFieldException {
        Object value = getValue(name);
        if (value instanceof Number) {
            // A numeric value becomes a DocumentId through intValue, so a Long beyond the int
            // range loses its high bits.
            return new DocumentId(((Number) value).intValue());
        }
        return (DocumentId) value;
    }

    @Override
    public RecordId getField(String name) throws MissingFieldException {
        // Goes through getLong, so a text "7" or a BigDecimal 7 both give RecordId 7, and a null
        // field gives null.
        Long value = getLong(name);
        return value == null ? null : new RecordId(value);
    }
}
