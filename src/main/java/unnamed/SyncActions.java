package unnamed;

/**
 * Synchronisation helpers.
 */
public final class SyncActions {

    private SyncActions() {
    }

    public static void resetSyncState() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
