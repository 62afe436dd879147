/*
 * Extends ExportTask with the session controls of the job (start with a context and a send flag,
 * stop) and with registration of ExportObserver callbacks. ExportWorker calls the import,
 * configuration, availability, fetchRecords and rate-log methods in answer to head office
 * commands.
 */
package unnamed;

/**
 * The data exchange handler as its engine sees it: the session (start, stop), the imports the
 * head office sends, its settings and the exports of ExportTask.
 */
public interface ExportJob extends ExportTask {

    void start(ExportContext context, boolean send) throws ExportException;

    void stop();

    /** Imports the master data of a request of the head office. */
    void importData(ImportRequest importRequest) throws ExportException;

    /** Imports warehouse documents with their comments, parameters and lots; the documents taken. */
    int importData(DataImport source) throws ExportException;

    /** Imports warehouse documents only; the documents taken. */
    int importDocuments(DataImport source) throws ExportException;

    /** The settings of the head office for this station. */
    void applyConfiguration(DataRecord settings);

    boolean isAvailable() throws ExportException;

    /** The records of the engine's range, of the source record given. */
    DeviceIterator fetchRecords(DocumentId sourceRecord) throws ExportException;

    void addListener(ExportObserver listener);

    void removeListener(ExportObserver listener);

    ChangeSet readRateLogLastEntryDate() throws ExportException;

    SessionStatus getSessionStatus();
}
