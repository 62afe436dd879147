/*
 * Single-method callback; implementors refresh what they show in onChanged.
 */
package unnamed;

/**
 * Told that a document changed (e.g. the receipt of a VAT invoice got another customer), so that
 * its screen shows it again.
 */
public interface ChangeCallback {

    void onChanged();
}
