package unnamed;

import java.util.ArrayList;

/**
 * The document sets of the document lists and their reference keys.
 */
public final class DocumentSupport {

    private DocumentSupport() {
    }

    public static ArrayList getReferenceKeys(String key, boolean all, Object filter) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static DocumentSet createDocumentSet(ButtonFactory owner, ArrayList referenceKeys, int id, boolean all) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void storeDocumentSet(DocumentSet set, ArrayList referenceKeys, String key) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
