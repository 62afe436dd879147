/*
 * Immutable pair of flags returned by TaxIdValidator.check, which never reports valid without
 * applicable.
 */
package unnamed;

/**
 * Result of a tax number (NIP) check: whether the check applies to the text, and if so whether
 * the number is valid.
 */
public class TaxIdCheckResult {

    public final boolean applicable;
    public final boolean valid;

    public TaxIdCheckResult(boolean applicable, boolean valid) {
        this.applicable = applicable;
        this.valid = valid;
    }
}
