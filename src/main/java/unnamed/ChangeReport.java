package unnamed;

/**
 * The report of the data changes in a period.
 */
public class ChangeReport {

    private final DocumentService service;
    private final MainAppFrame frame;

    public ChangeReport(DocumentService service, MainAppFrame frame) {
        this.service = service;
        this.frame = frame;
    }

    public void setFrom(ChangeSet from) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setTo(ChangeSet to) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void load() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
