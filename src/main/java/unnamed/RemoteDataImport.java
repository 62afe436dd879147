/*
 * Adapts the head office's answers to the station's document-import interface: every read sends
 * one command over the shared connection and takes the Items array of the answer. Document headers
 * and items are paged by keys the caller passes in (the last change set and id it has seen), so
 * each call asks only for the page after them. Parameters and lots come back as a cursor built
 * over the whole array, while comments stay an array. The import options come from the session's
 * request record, not from the connection.
 */
package unnamed;

/**
 * The head office's warehouse documents for this station, read over the session's connection
 * page by page: headers after the last (Zmiana, ExternalId) read, items after the last item,
 * with the comments, parameters and lots of the documents.
 */
public class RemoteDataImport implements DataImport {

    private final ExchangeConnection connection;
    /**
     * The session's request record; only its FromCentralWarehouse and Options fields are read
     * here, and this class never writes to it.
     */
    private final DataRecord request;

    public RemoteDataImport(ExchangeConnection connection, DataRecord request) {
        this.connection = connection;
        this.request = request;
    }

    private RecordArray items(PosCommand command, DataRecord params) throws ExportException {
        return connection.call(command, params).getArray("Items");
    }

    /**
     * Copies every row into a plain array first, so the cursor is built over the full answer at
     * once; a row that is not a DataRecord fails here with a ClassCastException.
     */
    private static DeviceIterator cursor(RecordArray rows) {
        DataRecord[] records = new DataRecord[rows.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = (DataRecord) rows.get(i);
        }
        return ColumnMapFactory.fromRecords(records);
    }

    @Override
    public RecordArray getDocumentComments() throws ExportException {
        return items(PosCommand.isAllDocsOneCommentList, new MutableDataRecord());
    }

    @Override
    public DeviceIterator getParameters() throws ExportException {
        return cursor(items(PosCommand.readMMDocParam, new MutableDataRecord()));
    }

    @Override
    public RecordArray getDocuments(ChangeSet after, int afterId) throws ExportException {
        // Pages with the request's own options, since getReadOptions returns the import options.
        return readDocuments(after, afterId, getReadOptions());
    }

    @Override
    public RecordArray readDocuments(ChangeSet after, int afterId, DataRecord options) throws ExportException {
        // toMutable gives a writable record so the two paging keys can be put next to the options;
        // a null change set sends Zmiana as null.
        MutableDataRecord page = ColumnMapFactory.toMutable(options);
        page.put("Zmiana", after != null ? after.toDate() : null);
        page.put("ExternalId", afterId);
        return items(PosCommand.readMinimarketDok, page);
    }

    @Override
    public DataRecord getReadOptions() {
        return getImportOptions();
    }

    @Override
    public RecordArray getDocumentItems(int documentId, int afterItemId, boolean documentExists)
            throws ExportException {
        // Item paging needs the document's id, the last item id already read and whether the
        // document is already present at the station.
        MutableDataRecord page = new MutableDataRecord();
        page.put("DocExtId", documentId);
        page.put("ExternalId", afterItemId);
        page.put("DocumentExists", documentExists);
        return items(PosCommand.readMinimarketPozDok, page);
    }

    @Override
    public boolean isFromCentralWarehouse() {
        // A missing flag counts as false, so only an explicit true in the request gives true.
        return request.has("FromCentralWarehouse") && request.getBoolean("FromCentralWarehouse");
    }

    @Override
    public DataRecord getImportOptions() {
        // A missing Options field gives a new empty record on every call.
        return request.has("Options") ? request.getRecord("Options") : new MutableDataRecord();
    }

    @Override
    public DeviceIterator getLots() throws ExportException {
        return cursor(items(PosCommand.getPartieTowaru, new MutableDataRecord()));
    }
}
