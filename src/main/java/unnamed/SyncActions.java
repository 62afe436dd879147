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

    /** A loyalty service added: the next data exchange takes the loyalty rules from the start. */
    public static void afterServiceAdded() {
        forgetRuleImportTime();
    }

    /** A loyalty service removed: the time the rules were last taken no longer stands. */
    public static void afterServiceRemoved() {
        forgetRuleImportTime();
    }

    private static void forgetRuleImportTime() {
        try {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getSettingsStore().setValue("DataExchangeProperties",
                    "czasModWebRule", null);
        } catch (SettingsException e) {
            pl.com.galnolix.pcpos7.application.main.MainApplication.getLogger().log(java.util.logging.Level.WARNING,
                    e.getMessage(), e);
        }
    }
}
