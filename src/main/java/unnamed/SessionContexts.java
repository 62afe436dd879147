package unnamed;

/** The context of a loyalty session over a document. */
public final class SessionContexts {

    private SessionContexts() {
    }

    static SessionContexts from(DocumentContext context) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
