package unnamed;

/**
 * The current page of the document store, for the document lists.
 */
public class PageRef {

    /** What the document service is asked for this page with. */
    public DataRecord toRequest() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
