/*
 * Turns a document kind into the type number its list filters on, using the kind's position in the
 * enum.
 */
package unnamed;

import pl.com.galnolix.pos72db.DocumentKind;

/**
 * Limits a document list to one kind of document.
 */
public class DocumentFilter {

    /** The document type (Receipt.Type) of each kind, in the kinds' order, as the frame's lists number them. */
    private static final int[] TYPES = {1, 8, 9, 12, 13, 14, 15, 1015};

    private final DocumentKind kind;

    public DocumentFilter(DocumentKind kind) {
        this.kind = kind;
    }

    /** The document type (Receipt.Type) of the kind. */
    public int getType() {
        // Indexed by ordinal, so the order of TYPES has to follow DocumentKind's constants; a kind
        // past the eighth would throw ArrayIndexOutOfBoundsException.
        return TYPES[kind.ordinal()];
    }
}
