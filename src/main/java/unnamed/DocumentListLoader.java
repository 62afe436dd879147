/*
 * Bundles the frame, the document request, two button factories and the list id that a document
 * list is opened with. They are final fields fixed at construction, and the class has no behaviour
 * of its own.
 */
package unnamed;

/**
 * The document request of a document list and the windows it is shown from, as the frame hands
 * them to the list (whose window reads the documents itself).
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
