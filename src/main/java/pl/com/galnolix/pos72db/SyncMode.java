package pl.com.galnolix.pos72db;

/**
 * How an exported record is written over the row the target database already has.
 */
public enum SyncMode {
    /** The record replaces the row. */
    REPLACE,
    /** The record replaces the row only when it was changed later (LastChange) than the row. */
    KEEP_NEWER
}
