/*
 * Holds the button factory given at creation, the context's only state.
 */
package unnamed;

/**
 * The context a document list or a loyalty session works in: the frame that shows its dialogs.
 */
public class DocumentContext {

    private final ButtonFactory buttonFactory;

    public DocumentContext(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
    }
}
