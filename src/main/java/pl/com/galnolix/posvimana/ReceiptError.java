/*
 * Error codes stored in an ErrorMessage's error field; Unknown is VimanaException's default.
 */
package pl.com.galnolix.posvimana;

/** What failed, as the peer is told. */
public enum ReceiptError {
    Unknown, NotFound, NeedWeight
}
