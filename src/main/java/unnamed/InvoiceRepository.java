package unnamed;

/**
 * Stored invoices, where InvoiceTools opens an editable document.
 */
public interface InvoiceRepository {
}
