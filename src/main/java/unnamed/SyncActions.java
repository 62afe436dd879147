package unnamed;

/**
 * Synchronisation helpers.
 */
public final class SyncActions {

    private SyncActions() {
    }

    /** Forgets the time of the last import: the next session takes all the head office's data. */
    public static void resetSyncState() throws OperationException {
        setLastImportTime("");
    }

    /** The time of the last import (ExportWorker.TIME_FORMAT; empty for none), through the document service. */
    static void setLastImportTime(String time) throws OperationException {
        MutableDataRecord lastImport = new MutableDataRecord();
        lastImport.put(ExportWorker.LAST_IMPORT, time);
        ServiceFacade service = ServiceFacade.getInstance();
        ServiceFacade.Latch done = new ServiceFacade.Latch();
        ServiceDTask task = new ServiceDTask(service, lastImport, done);
        service.run(task, done);
        if (task.error != null) {
            throw task.error;
        }
    }
}
