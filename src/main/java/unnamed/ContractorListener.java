package unnamed;

/**
 * Told by a contractor lookup which contractor was found, with the id chosen before the lookup.
 * Joined with the invoice jobs.
 */
class ContractorListener {

    final InvoicePanel owner;
    final DocumentId previousId;

    ContractorListener(InvoicePanel owner, DocumentId previousId) {
        this.owner = owner;
        this.previousId = previousId;
    }
}
