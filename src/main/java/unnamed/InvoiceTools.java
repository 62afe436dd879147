package unnamed;

/**
 * Helpers of the invoice panel. Joined with the invoice jobs; until then its members throw.
 */
final class InvoiceTools {

    private InvoiceTools() {
    }

    /** Checks the recipient and payer before printing; the result goes to Invoice.print. */
    static boolean checkContractors(ContractorLookup client, ContractorLookup payer,
            ButtonFactory buttonFactory) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Opens the stored invoice document of the contractor for changes. */
    static EditableDocument openDocument(Contractor contractor, ClientRepository clients,
            InvoiceRepository documents) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
