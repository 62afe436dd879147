/*
 * Concrete listener that does nothing when a document changes.
 */
package unnamed;

final class NullDocumentListener extends NoOpTicketListener {}
