/*
 * Declares the entry points ExportWorker calls for head office commands: runDataExport for readMW,
 * handleExportRequest for readDocuments, initDatabase for clPosInitExchangeSession and
 * exportFifoDocuments for sendFifo.
 */
package unnamed;

/**
 * The exports the head office asks of the data exchange handler: warehouse documents and lots,
 * the POS data of an export request, the initialisation of the head office's database and the
 * FIFO receipts.
 */
public interface ExportTask {

    void runDataExport(ExportHandler handler) throws ExportException;

    /** Ends a warehouse export without sending anything. */
    void releaseExport(ExportHandler handler);

    void handleExportRequest(DocumentSink sink, Integer posNumber) throws ExportException;

    void initDatabase(DocumentSink documentSink) throws ExportException;

    void exportFifoDocuments(FifoExportRequest filter) throws ExportException;
}
