/*
 * Immutable holder of the DocumentKinds value that a print template is looked up by.
 */
package unnamed;

import pl.com.galnolix.pos72db.DocumentKinds;

/**
 * The kind of document a print template is looked up for.
 */
public class TemplateKey {

    final DocumentKinds kind;

    public TemplateKey(DocumentKinds kind) {
        this.kind = kind;
    }
}
