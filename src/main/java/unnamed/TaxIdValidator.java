/*
 * Static-only NIP checker. check strips separators and a prefix, decides whether the rest is a
 * plain digit number at all, and then tests the length and the checksum. isValidNip reduces that
 * to a boolean that is true only when both flags are.
 */
package unnamed;

/**
 * Checks Polish tax numbers (NIP): ten digits whose weighted sum with the weights 6, 5, 7, 2, 3,
 * 4, 5, 6, 7 modulo 11 equals the last digit.
 */
public final class TaxIdValidator {

    private static final int[] WEIGHTS = {6, 5, 7, 2, 3, 4, 5, 6, 7};

    private TaxIdValidator() {
    }

    /**
     * Spaces and dashes are ignored, and so is a leading "PL". The check applies only when the
     * rest holds digits alone; a foreign number such as "DE123456789" is not checked.
     */
    public static TaxIdCheckResult check(String taxId) {
        String digits = taxId.replace(" ", "").replace("-", "");
        if (digits.regionMatches(true, 0, "PL", 0, 2)) {
            digits = digits.substring(2);
        }
        // Letters or other signs, or nothing left after stripping (for example "PL" alone), mean
        // the check does not apply at all. A digit string of the wrong length, such as "12345",
        // does apply and is invalid.
        if (digits.isEmpty() || !digits.chars().allMatch(c -> c >= '0' && c <= '9')) {
            return new TaxIdCheckResult(false, false);
        }
        if (digits.length() != 10) {
            return new TaxIdCheckResult(true, false);
        }
        // Example: "PL 123-456-32-18" becomes "1234563218". The nine weighted digits sum to
        // 6+10+21+8+15+24+15+12+7 = 118, and 118 % 11 = 8, which matches the last digit, so the
        // number is valid.
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += WEIGHTS[i] * (digits.charAt(i) - '0');
        }
        // A remainder of 10 cannot match a single check digit, so such numbers are never valid.
        return new TaxIdCheckResult(true, sum % 11 == digits.charAt(9) - '0');
    }

    /** Whether the text is a valid Polish NIP. */
    public static boolean isValidNip(String taxId) {
        TaxIdCheckResult result = check(taxId);
        return result.applicable && result.valid;
    }
}
