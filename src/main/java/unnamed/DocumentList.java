/*
 * Holds the reference keys of a document list, storing the list it is given rather than a copy.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The documents of a document list, by their reference keys.
 */
public class DocumentList {

    private final ArrayList referenceKeys;

    public DocumentList(ArrayList referenceKeys) {
        this.referenceKeys = referenceKeys;
    }
}
