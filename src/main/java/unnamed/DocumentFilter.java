package unnamed;

import pl.com.galnolix.pos72db.DocumentKind;

/**
 * Limits a document list to one kind of document.
 */
public class DocumentFilter {

    private final DocumentKind kind;

    public DocumentFilter(DocumentKind kind) {
        this.kind = kind;
    }
}
