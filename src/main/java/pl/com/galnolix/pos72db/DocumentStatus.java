package pl.com.galnolix.pos72db;

/**
 * State of an order document (supplier or customer order), kept in DocExt.Status; see
 * DocumentStatusCodes for the stored numbers.
 */
public enum DocumentStatus {
    /** Not realised yet. */
    NEW,
    /** Realised in part. */
    PARTLY_REALISED,
    /** Realised: set when a document realising the order is saved. */
    REALISED
}
