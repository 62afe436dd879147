/*
 * Static helpers with a private constructor, so no instance is ever made. One helper decides
 * whether the paying party is a registered active or exempt VAT payer. The other reloads a
 * contractor by id and opens it for editing.
 */
package unnamed;

/**
 * Helpers of the invoice panel.
 */
final class InvoiceTools {

    private InvoiceTools() {
    }

    /**
     * Whether the one who pays the invoice (the payer, or the recipient without one) is an active
     * or exempt VAT payer; the result goes to Invoice.print.
     */
    static boolean checkContractors(ContractorLookup client, ContractorLookup payer,
            ButtonFactory buttonFactory) {
        // An empty payer lookup falls back to the client, and a null record gives false.
        Contractor paying = payer.isEmpty() ? client.getRecord() : payer.getRecord();
        return paying != null && (paying.getVatStatus() == VatStatus.ZarejestrowanyJakoCzynny
                || paying.getVatStatus() == VatStatus.ZarejestrowanyJakoZwolniony);
    }

    /** Opens the stored data of the contractor (read again) for changes of its car. */
    static EditableDocument openDocument(Contractor contractor, ClientRepository clients,
            InvoiceRepository documents) throws ApiException {
        // The contractor is loaded again by its id, so the opened document works on the stored
        // data rather than on the object passed in.
        return documents.open(clients.load(contractor.getId()));
    }
}
