/*
 * Static helpers that read, open and store the chosen-document sets of document lists, each kept
 * under its list key in one fixed settings section. A caller reads the ids with getReferenceKeys,
 * opens a DocumentSet over them with createDocumentSet, then writes the user's choice back with
 * storeDocumentSet under the same key.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The document sets of the document lists and their reference keys: the ids of the documents
 * chosen in a list, kept in the settings (section SECTION) under the list's key.
 */
public final class DocumentSupport {

    /** The settings section of the documents chosen in the document lists. */
    static final String SECTION = "Wybrane dokumenty";

    /**
     * Private, so the class is never instantiated; all its members are static.
     */
    private DocumentSupport() {
    }

    /** The ids of the documents chosen in the list of the key (a list keeps its own only: all and filter widen nothing). */
    public static ArrayList getReferenceKeys(String key, boolean all, Object filter) {
        return DocumentSet.read(SECTION, key);
    }

    /**
     * The list window of the documents (DocumentListFactory), the documents of the reference keys
     * chosen in it; the document list panel gives it the type of its filter (id and all name the set
     * as its key and reference keys do).
     */
    public static DocumentSet createDocumentSet(ButtonFactory owner, ArrayList referenceKeys, int id, boolean all) {
        // A fresh multi-receipt list window is built on every call, with the application's
        // parameters and logger; the reference keys are handed to the set as given.
        return new DocumentSet(DocumentListFactory.createMultiReceiptWindow(owner, MainApplication.getParams(),
                MainApplication.getLogger(), null, null, ""), referenceKeys);
    }

    /** The documents chosen in the set's window become the reference keys, kept under the key. */
    public static void storeDocumentSet(DocumentSet set, ArrayList referenceKeys, String key) throws SettingsException {
        // Throws SettingsException when the settings cannot be written; reads and writes both use
        // SECTION, so they meet under the same key.
        set.keep(referenceKeys, SECTION, key);
    }
}
