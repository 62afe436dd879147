/*
 * Holds the three bounds of a FIFO receipt export and never changes them after construction.
 * ExportWorker builds one from a sendFifo request, and rangeStart or rangeEnd is null when the
 * request leaves that bound out.
 */
package unnamed;

/**
 * The receipts a FIFO export takes: those after the start id, in the period.
 */
public class ExportFilter {

    private final int startId;
    private final ChangeSet rangeStart;
    private final ChangeSet rangeEnd;

    public ExportFilter(int startId, ChangeSet rangeStart, ChangeSet rangeEnd) {
        this.startId = startId;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public int getStartId() {
        return startId;
    }

    public ChangeSet getRangeStart() {
        return rangeStart;
    }

    public ChangeSet getRangeEnd() {
        return rangeEnd;
    }
}
