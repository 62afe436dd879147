/*
 * Base TicketListener whose onDocumentChanged ignores every change notification.
 */
package unnamed;

abstract class NoOpTicketListener implements TicketListener {
    @Override
    public void onDocumentChanged(DocumentId docId) {
    }
}
