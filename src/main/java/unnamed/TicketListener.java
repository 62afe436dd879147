/*
 * Callback that is given the DocumentId of the document that changed.
 */
package unnamed;

/**
 * Told when a document shown in a list changes.
 */
public interface TicketListener {

    void onDocumentChanged(DocumentId docId);
}
