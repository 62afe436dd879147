/*
 * Pins down Amount's decimal rules: half-up rounding away from zero in setScale, divide and
 * format; equality that ignores scale; parsing that accepts comma or dot; null read as zero; and
 * truncation to an integer.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CashbackAmountTest {

    @Test
    void setScaleRoundsHalfUpAwayFromZero() {
        // ReceiptItem rounds line totals with setScale(2): 3 x 10.005 = 30.015 -> 30.02.
        assertEquals("30.02", Amount.valueOf(3).multiply(Amount.parse("10.005")).setScale(2).toString());
        // -0.125 goes to -0.13 because the half rounds away from zero, not toward it.
        assertEquals("-0.13", Amount.parse("-0.125").setScale(2).toString());
    }

    @Test
    void divideRoundsHalfUpToTheGivenScale() {
        // ElavonReceiptMapper: six implied decimals rounded to two; an exact half goes up.
        assertEquals("4.32", Amount.valueOf(4321000).divide(Amount.valueOf(1000000), 2).toString());
        assertEquals("0.13", Amount.ONE.divide(Amount.valueOf(8), 2).toString());
    }

    @Test
    void equalValuesOfDifferentScaleAreOneValue() {
        // CouponBundle collects rates in a HashSet; 10 and 10.00 must count once.
        Set<CashbackAmount> rates = new HashSet<>();
        rates.add(Amount.valueOf(10));
        // 10 and 10.00 agree in equals and hashCode, so the set keeps one.
        rates.add(Amount.parse("10.00"));
        assertEquals(1, rates.size());
        assertEquals(0, Amount.parse("1.0000").compareTo(Amount.ONE));
    }

    @Test
    void parseAcceptsCommaOrDotAndRejectsOtherText() {
        // Surrounding spaces are trimmed, and a comma counts as the decimal point.
        assertEquals(Amount.parse("12.50"), Amount.parse(" 12,50 "));
        // InvoicePanel catches NumberFormatException for a badly typed amount.
        assertThrows(NumberFormatException.class, () -> Amount.parse("12a"));
    }

    @Test
    void formatUsesDotAndRoundsHalfUp() {
        // ElavonReceiptMapper: 150 cents shown as "1.50"; PeerReceiptSession sends amounts as whole cents.
        assertEquals("1.50", Amount.valueOf(150).divide(Amount.CENT_FACTOR, 2).format("0.00"));
        // 12.345 × 100 is 1234.5, and both format forms round the half up to 1235.
        assertEquals("1235", Amount.parse("12.345").multiply(Amount.CENT_FACTOR).format(0));
        assertEquals("1235", Amount.parse("12.345").multiply(Amount.CENT_FACTOR).format("0"));
    }

    @Test
    void ofTreatsNullAsZeroAndToIntegerTruncates() {
        // A NULL column read through Amount.of counts as zero (TowarRepository stock values).
        assertEquals(Amount.ZERO, Amount.of(null));
        // PeerReceiptSession reports a non-weighed quantity of 2.5 as 2.
        assertEquals(Integer.valueOf(2), Amount.parse("2.5").toInteger());
    }
}
