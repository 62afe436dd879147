/*
 * Drives a CashierUser through the cleanup in order. First it backs up the database. Then it
 * collects every non-pending receipt dated before the day after the chosen date, and deletes each
 * receipt's data and then its row. Finally it backs up again. Each stage sets a volatile flag when
 * done, so another thread can tell how far the run got. An operation, database or record failure
 * goes to progress.report and stops the later stages, and finish always runs so the waiting dialog
 * closes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The database cleanup: a backup before, the removal of the documents (not pending) of the day
 * chosen and before, with their lines, payments and lots, and a backup after. The backups go to
 * [Database] BackupPath (./backup when it is empty).
 */
public class CleanDatabaseTask implements Runnable {

    private final MainAppFrame frame;
    private final CashierUser progress;
    private final CleanDatabaseSettings settings;
    private volatile boolean backupBeforeDone = false;
    private volatile boolean cleaned = false;
    private volatile boolean backupAfterDone = false;

    public CleanDatabaseTask(MainAppFrame frame, CashierUser progress, CleanDatabaseSettings settings) {
        this.frame = frame;
        this.progress = progress;
        this.settings = settings;
    }

    @Override
    public void run() {
        PosDatabase database = MainApplication.getDatabase();
        // An empty configured path falls back to ./backup, relative to the working directory.
        String directory = MainApplication.getBackupPath().isEmpty() ? "./backup" : MainApplication.getBackupPath();
        try {
            progress.reportStatus("Kopia bazy przed czyszczeniem");
            database.backup(progress, directory, "-przed", settings.isCompressBackupBefore());
            backupBeforeDone = true;
            // The bound is midnight after the chosen day and the query uses <, so documents of the
            // chosen day itself are removed too; a chosen 14:30 gives 00:00 of the next day. A
            // date must be set, since startOfDay is called on it directly.
            ChangeSet until = settings.getDate().startOfDay();
            until.addDays(1);
            DbSession session = database.getSession();
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("Until", until));
            DeviceIterator old = DbUtil.query(session, "SELECT PosId, ReceiptId, Type FROM Receipt"
                    + " WHERE OperationDate < :Until AND IsPending = 0", params, null, false);
            // All keys are read into a list, and the cursor is closed before any delete runs, so
            // no delete happens while the query's rows are still being read.
            ArrayList<DataRecord> documents = new ArrayList<>();
            try {
                while (old.hasNext()) {
                    documents.add(old.next());
                }
            } finally {
                old.close();
            }
            PosCache ids = PosCacheFactory.getInstance();
            for (int i = 0; i < documents.size(); i++) {
                DataRecord document = documents.get(i);
                DocumentId id = ids.fromParts(document.getInt("PosId"), document.getInt("ReceiptId"));
                // The document's related data goes first, with its type passed along, and then its
                // Receipt row is deleted.
                ReceiptDao.deleteDocumentData(id, document.getInt("Type"), session, ids);
                ArrayList<SqlParam> key = DbUtil.newParams();
                key.add(DbUtil.param("PosId", document.getInt("PosId")));
                key.add(DbUtil.param("ReceiptId", document.getInt("ReceiptId")));
                DbUtil.execute(session, "DELETE FROM Receipt WHERE PosId = :PosId AND ReceiptId = :ReceiptId", key, "",
                        false);
                // Reports how many documents are deleted so far, e.g. 3 after the third.
                progress.reportProgress(ProgressKind.COUNT, i + 1);
            }
            cleaned = true;
            frame.getLogger().log(Level.INFO, "Czyszczenie bazy: usunięto dokumentów " + documents.size());
            progress.reportStatus("Kopia bazy po czyszczeniu");
            database.backup(progress, directory, "-po", settings.isCompressBackupAfter());
            backupAfterDone = true;
        } catch (OperationException | DbException | RecordException e) {
            // Only the message reaches progress; the flags show which stage had been reached.
            progress.report(ReportLevel.ERROR, e.getMessage());
        } finally {
            progress.finish();
        }
    }

    public boolean isBackupBeforeDone() {
        return backupBeforeDone;
    }

    public boolean isCleaned() {
        return cleaned;
    }

    public boolean isBackupAfterDone() {
        return backupAfterDone;
    }
}
