/*
 * Wraps a non-null BigDecimal and returns a new instance from every operation, so no operation
 * changes an existing value. Arithmetic follows BigDecimal's exact scale rules, rounding happens
 * only where a scale is given, and equals, hashCode and compareTo all go by the numeric value.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Immutable decimal for money and quantities. Sums, differences and products are exact; rounding
 * (divide, setScale, format) is half-up. Equality ignores the scale, so 2.5 equals 2.50, as in
 * compareTo. Instances come from {@link Amount}.
 */
public final class CashbackAmount implements Comparable<CashbackAmount> {

    private final BigDecimal value;

    CashbackAmount(BigDecimal value) {
        // Rejected here so every method can use value without checks.
        if (value == null) {
            throw new NullPointerException("value");
        }
        this.value = value;
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    public CashbackAmount add(CashbackAmount other) {
        return new CashbackAmount(value.add(other.value));
    }

    public CashbackAmount subtract(CashbackAmount other) {
        return new CashbackAmount(value.subtract(other.value));
    }

    public CashbackAmount multiply(CashbackAmount other) {
        // The result's scale is the sum of both scales: 1.5 × 2.25 gives 3.375.
        return new CashbackAmount(value.multiply(other.value));
    }

    /**
     * Quotient rounded half-up to the given number of decimals; a zero divisor throws
     * ArithmeticException.
     */
    public CashbackAmount divide(CashbackAmount divisor, int scale) {
        // 10 / 3 at scale 2 gives 3.33, and 2 / 3 gives 0.67.
        return new CashbackAmount(value.divide(divisor.value, scale, RoundingMode.HALF_UP));
    }

    /** This value rounded half-up to the given number of decimals. */
    public CashbackAmount setScale(int scale) {
        return new CashbackAmount(value.setScale(scale, RoundingMode.HALF_UP));
    }

    public CashbackAmount negate() {
        return new CashbackAmount(value.negate());
    }

    /** -1, 0 or 1 for a negative, zero or positive value. */
    public int signum() {
        return value.signum();
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public boolean isNonZero() {
        return value.signum() != 0;
    }

    public boolean isPositive() {
        return value.signum() > 0;
    }

    public boolean isNegative() {
        return value.signum() < 0;
    }

    /** The integer part (decimals are cut off, 2.5 gives 2). */
    public Integer toInteger() {
        // intValue truncates toward zero, so -2.5 gives -2.
        return Integer.valueOf(value.intValue());
    }

    /** The integer part (decimals are cut off). */
    public long toLong() {
        return value.longValue();
    }

    public double doubleValue() {
        return value.doubleValue();
    }

    /**
     * Text by a DecimalFormat pattern such as "0.00", always with a dot as the decimal separator
     * and rounded half-up.
     */
    public String format(String pattern) {
        // Locale.ROOT symbols keep the dot whatever the machine's locale; "0.00" on 2.345 gives
        // "2.35".
        DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(value);
    }

    /** Text with exactly the given number of decimals (dot separator, rounded half-up). */
    public String format(int decimals) {
        // 2.345 with 2 decimals gives "2.35", and 2 with 2 decimals gives "2.00".
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public int compareTo(CashbackAmount other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CashbackAmount && value.compareTo(((CashbackAmount) other).value) == 0;
    }

    @Override
    public int hashCode() {
        // Stripping trailing zeros gives 2.5 and 2.50 the same hash, which equals needs because it
        // ignores scale.
        return value.stripTrailingZeros().hashCode();
    }

    /** The plain value without exponent, e.g. "12.50". */
    @Override
    public String toString() {
        // toPlainString avoids exponents, so a value of 1E+3 prints as "1000".
        return value.toPlainString();
    }

    /** Whether the value has no fraction, e.g. 5.00. */
    public boolean isInteger() {
        // 5.00 strips to 5 (scale 0) and 500 to 5E+2 (scale -2), both whole, while 2.50 strips to
        // 2.5 (scale 1) and is not; zero is caught by its sign first.
        return value.signum() == 0 || value.stripTrailingZeros().scale() <= 0;
    }
}
