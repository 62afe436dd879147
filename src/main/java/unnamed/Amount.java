/*
 * Static factories and shared constants for CashbackAmount values, all built through the one
 * constructor over a BigDecimal. The methods of and parse turn database values and typed text into
 * amounts, and the constants serve as fixed operands.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * Factories and constants of {@link CashbackAmount}.
 */
public final class Amount {

    /**
     * Built from BigDecimal.valueOf(0), whose scale is 0, so ZERO is 0 and not 0.00.
     */
    public static final CashbackAmount ZERO = valueOf(0);

    public static final CashbackAmount ONE = valueOf(1);

    /** 100: an amount times this is in cents (hundredths), a fraction times this is a percent. */
    public static final CashbackAmount CENT_FACTOR = valueOf(100);

    /** 1000: a quantity times this is in thousandths (e.g. grams for kilograms). */
    public static final CashbackAmount MILLI_FACTOR = valueOf(1000);

    /** Highest discount rate, in percent. */
    public static final CashbackAmount MAX_RATE = valueOf(100);

    private Amount() {
    }

    /**
     * Any number, text or record value as an amount; null (a NULL column) gives ZERO. Text is read
     * as by {@link #parse(String)}.
     */
    public static CashbackAmount of(Object value) {
        if (value == null) {
            return ZERO;
        }
        // An amount is returned as it is rather than wrapped again.
        if (value instanceof CashbackAmount) {
            return (CashbackAmount) value;
        }
        if (value instanceof BigDecimal) {
            return new CashbackAmount((BigDecimal) value);
        }
        // Any other type goes through its text, e.g. Integer 5 reads "5" and Double 1.5 reads
        // "1.5"; a Double printed in exponent form such as 1.0E10 is still accepted by BigDecimal.
        return parse(value.toString());
    }

    /**
     * Reads a decimal with a dot or a comma as separator ("12.50", "12,50"); surrounding blanks are
     * ignored. Throws NumberFormatException for other text.
     */
    public static CashbackAmount parse(String text) {
        // Only the comma is swapped, so "12,50" becomes "12.50", while text with both marks such
        // as "1,234.50" becomes "1.234.50" and throws.
        return new CashbackAmount(new BigDecimal(text.trim().replace(',', '.')));
    }

    public static CashbackAmount valueOf(long value) {
        return new CashbackAmount(BigDecimal.valueOf(value));
    }

    /** The decimal as written, so 0.01 gives exactly 0.01. */
    public static CashbackAmount valueOf(double value) {
        return new CashbackAmount(BigDecimal.valueOf(value));
    }

    /** The same value; the type is immutable, so the amount itself is returned. */
    public static CashbackAmount copyOf(CashbackAmount amount) {
        return amount;
    }
}
