/*
 * Reads the head office's warehouse documents for this station. Headers are paged by passing the
 * change and ExternalId to continue after, and items by the item id to continue after, with null
 * and -1 meaning from the first. Comments, parameters and lots come whole as a record array or an
 * iterator. Every call can fail with ExportException.
 */
package unnamed;

/**
 * The head office's warehouse documents for this station, read page by page: their comments,
 * parameters, headers, items and lots.
 */
public interface DataImport {

    RecordArray getDocumentComments() throws ExportException;

    DeviceIterator getParameters() throws ExportException;

    /** The headers after the change and ExternalId given (null, -1: from the first). */
    RecordArray getDocuments(ChangeSet after, int afterId) throws ExportException;

    /** As getDocuments, with the read options of the source. */
    RecordArray readDocuments(ChangeSet after, int afterId, DataRecord options) throws ExportException;

    DataRecord getReadOptions() throws ExportException;

    /** The items of the document after the item given (-1: from the first). */
    RecordArray getDocumentItems(int documentId, int afterItemId, boolean documentExists) throws ExportException;

    boolean isFromCentralWarehouse() throws ExportException;

    DataRecord getImportOptions() throws ExportException;

    DeviceIterator getLots() throws ExportException;
}
