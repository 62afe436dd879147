package unnamed;

import java.math.BigDecimal;

/**
 * Creates ColumnMaps and converts the numbers the mappers read from result rows.
 */
public final class ColumnMapFactory {

    private ColumnMapFactory() {
    }

    public static ColumnMap create() {
        return new ColumnMap();
    }

    /**
     * A number read from a row (any Number, or its text) as an int; fractions are cut off.
     *
     * @throws NullPointerException when value is null
     * @throws NumberFormatException when the text is not a number
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return new BigDecimal(value.toString().trim()).intValue();
    }

    /** As {@link #toInt(Object)}, but null gives null. */
    public static Integer toInteger(Object value) {
        return value == null ? null : Integer.valueOf(toInt(value));
    }
}
