/*
 * choose sets a single result directly, without any dialog. For any other count it converts the
 * previous DocumentId to a RecordId, opens CustomerSearchProvider over the four COLUMNS, and
 * reports success when the search returns non-null.
 */
package unnamed;

import java.util.List;

/**
 * Told by a contractor lookup which contractors were found, with the id chosen before the lookup:
 * it chooses the one found, or lets the operator pick one of several, the one before marked.
 */
class ContractorListener {

    /**
     * Headings for the search dialog, in the order of the row fields ContractorLookup.find puts
     * after the id.
     */
    static final SearchColumn[] COLUMNS = {new SearchColumn("Nazwa"), new SearchColumn("NIP"),
        new SearchColumn("Adres"), new SearchColumn("Nr rejestracyjny")};

    final AbstractInvoice owner;
    final DocumentId previousId;

    ContractorListener(AbstractInvoice owner, DocumentId previousId) {
        this.owner = owner;
        this.previousId = previousId;
    }

    /** Whether a contractor was chosen into the lookup. */
    boolean choose(ContractorLookup lookup, List<Contractor> found, String text, boolean silent) {
        if (found.size() == 1) {
            lookup.setRecord(found.get(0));
            return true;
        }
        RecordId previous = previousId == null ? null : new RecordId(PosCacheFactory.getInstance().toInt(previousId));
        // silent is inverted into the search's last argument.
        return new CustomerSearchProvider(owner, previous).openSearch(lookup, COLUMNS, text, !silent) != null;
    }
}
