/*
 * Carries an ExportFilter and the enabled flag into ExportJob.exportFifoDocuments, which adds
 * documents through addDocument. ExportWorker then sends getDocuments back under Documents.
 */
package unnamed;

/**
 * A request of the head office for the FIFO documents of the receipts of its filter; the
 * documents made are collected for the answer.
 */
public class FifoExportRequest {

    private final ExportFilter filter;
    private final boolean enabled;
    private final ArrayValue documents = new ArrayValue(ColumnType.STRUCT);

    public FifoExportRequest(ExportFilter filter, boolean enabled) {
        this.filter = filter;
        this.enabled = enabled;
    }

    public ExportFilter getFilter() {
        return filter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addDocument(String name, DataRecord data) {
        // The record from ColumnMapFactory.toMutable gets a Name field set to name before it is
        // appended, so documents keep the order of the calls.
        MutableDataRecord document = ColumnMapFactory.toMutable(data);
        document.put("Name", name);
        documents.add(document);
    }

    /** The documents collected. */
    public RecordArray getDocuments() {
        return documents;
    }
}
