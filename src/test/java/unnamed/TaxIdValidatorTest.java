/*
 * Checks TaxIdValidator.check on a number written with a country prefix, spaces and dashes, on one
 * with a wrong check digit, on one of nine digits and on a foreign number; applicable tells
 * whether the check ran, valid whether the number passed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaxIdValidatorTest {

    @Test
    void formattedNumberWithCountryPrefixPassesTheWeightedChecksum() {
        // 5,2,6,0,2,5,0,2,7 weighted 6,5,7,2,3,4,5,6,7 gives 169; 169 mod 11 = 4, the last digit.
        TaxIdCheckResult r = TaxIdValidator.check("PL 526-025-02-74");
        assertTrue(r.applicable);
        assertTrue(r.valid);
    }

    @Test
    void wrongCheckDigitIsInvalid() {
        // Same first nine digits as the valid number, whose weighted sum gives check digit 4, so a
        // final 5 fails.
        TaxIdCheckResult r = TaxIdValidator.check("5260250275");
        assertTrue(r.applicable);
        assertFalse(r.valid);
    }

    @Test
    void numberOfNineDigitsIsInvalid() {
        // A number that is too short still counts as applicable; it is only invalid.
        TaxIdCheckResult r = TaxIdValidator.check("526025027");
        assertTrue(r.applicable);
        assertFalse(r.valid);
    }

    @Test
    void foreignNumberIsNotChecked() {
        // InvoicePanel asks about an invalid number only when the check applies.
        assertFalse(TaxIdValidator.check("DE123456789").applicable);
    }
}
