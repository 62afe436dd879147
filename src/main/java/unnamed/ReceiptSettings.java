/*
 * Adds to ReceiptCallback an int answer for a ChangeSet and an on/off switch.
 */
package unnamed;

/** The settings a receipt of the remote peer asks about while it runs: the check of a change of date. */
public interface ReceiptSettings extends ReceiptCallback {

    int handleChange(ChangeSet changeSet);

    boolean isEnabled();
}
