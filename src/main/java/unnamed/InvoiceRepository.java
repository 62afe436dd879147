/*
 * A single call that turns a contractor into an editable stored document.
 */
package unnamed;

/**
 * Opens the stored data of an invoice's contractor for changes (InvoiceTools.openDocument).
 */
public interface InvoiceRepository {

    EditableDocument open(Contractor contractor);
}
