/*
 * Wraps a DocumentContext in an immutable holder that can only be made through the package-level
 * from factory, because the constructor is private.
 */
package unnamed;

/** The context of a loyalty session over a document: the document context it works in. */
public final class SessionContexts {

    private final DocumentContext context;

    private SessionContexts(DocumentContext context) {
        this.context = context;
    }

    static SessionContexts from(DocumentContext context) {
        return new SessionContexts(context);
    }
}
