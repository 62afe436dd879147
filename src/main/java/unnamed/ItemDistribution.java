/*
 * Immutable holder of the document kind that item distribution targets.
 */
package unnamed;

import pl.com.galnolix.pos72db.DocumentKinds;

/**
 * How the chosen items are spread over the document of the given kind.
 */
class ItemDistribution {

    final DocumentKinds kind;

    ItemDistribution(DocumentKinds kind) {
        this.kind = kind;
    }
}
