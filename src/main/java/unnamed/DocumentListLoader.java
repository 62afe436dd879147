package unnamed;

/**
 * Loads the documents of a document request into a document list. Joined with the document lists
 * job.
 */
public class DocumentListLoader {

    private final MainAppFrame frame;
    private final DocumentRequest request;
    private final ButtonFactory owner;
    private final int listId;
    private final ButtonFactory buttonFactory;

    public DocumentListLoader(MainAppFrame frame, DocumentRequest request, ButtonFactory owner,
            int listId, ButtonFactory buttonFactory) {
        this.frame = frame;
        this.request = request;
        this.owner = owner;
        this.listId = listId;
        this.buttonFactory = buttonFactory;
    }
}
