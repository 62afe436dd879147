/*
 * Clears or rewrites the markers that tell the next data exchange where to resume. The import time
 * is written through the document service, and a failure there is rethrown. The loyalty-rule time
 * is kept in the settings store, and a failure there is only logged.
 */
package unnamed;

/**
 * Synchronisation helpers.
 */
public final class SyncActions {

    private SyncActions() {
    }

    /** Forgets the time of the last import: the next session takes all the head office's data. */
    public static void resetSyncState() throws OperationException {
        // An empty time stands for no import at all.
        setLastImportTime("");
    }

    /** The time of the last import (ExportWorker.TIME_FORMAT; empty for none), through the document service. */
    static void setLastImportTime(String time) throws OperationException {
        MutableDataRecord lastImport = new MutableDataRecord();
        lastImport.put(ExportWorker.LAST_IMPORT, time);
        ServiceFacade service = ServiceFacade.getInstance();
        ServiceFacade.Latch done = new ServiceFacade.Latch();
        ServiceDTask task = new ServiceDTask(service, lastImport, done);
        // The task's error is read only after run returns, and any error it recorded is rethrown
        // to the caller.
        service.run(task, done);
        if (task.error != null) {
            throw task.error;
        }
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
