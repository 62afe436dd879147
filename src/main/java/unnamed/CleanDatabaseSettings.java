/*
 * Value object passed from the cleanup dialog to the cleanup task: a date that may be null and two
 * compression flags, all fixed at construction.
 */
package unnamed;

/**
 * What the database cleanup dialog chose: the date up to which data is removed, and whether a
 * compressed backup is made before and after.
 */
public class CleanDatabaseSettings {

    /**
     * The day up to which data is removed; the task counts the whole of this day as included.
     */
    private final ChangeSet date;
    private final boolean compressBackupBefore;
    private final boolean compressBackupAfter;

    public CleanDatabaseSettings(ChangeSet date, boolean compressBackupBefore,
            boolean compressBackupAfter) {
        this.date = date;
        this.compressBackupBefore = compressBackupBefore;
        this.compressBackupAfter = compressBackupAfter;
    }

    /** Null when no date was chosen. */
    public ChangeSet getDate() {
        return date;
    }

    public boolean isCompressBackupBefore() {
        return compressBackupBefore;
    }

    public boolean isCompressBackupAfter() {
        return compressBackupAfter;
    }
}
