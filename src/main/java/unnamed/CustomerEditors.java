/*
 * Static factories that connect receipt customer handling to the database. create wraps the
 * Customer table of the current session in an editor. createCandidate pairs a number with an
 * expiry date. resolveCard hands the lookup to CustomerLookup.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Makes what the receipt's customer is taken by: the candidate of a card and the card of a
 * number; and the editor of the customer list.
 */
final class CustomerEditors {

    private CustomerEditors() {
    }

    /** The editor of the customer list (table Customer) of the station's database. */
    static CustomerEditor create(CustomerRepository repository, CustomerIndex index, CustomerLookup source)
            throws CustomerEditorException {
        // Reads the session from MainApplication when the editor is made, so the editor is tied to
        // the session that was current at that moment.
        return new CustomerEditor(PosDatabase.customers(MainApplication.getDatabase().getSession()));
    }

    /**
     * The candidate of the card number, valid until the date (null: no expiry). The card's number
     * and date are all a candidate holds: the lookup, repository and the last two (null at every
     * call) add nothing to it.
     */
    static CustomerCandidate createCandidate(String number, CustomerLookup source, CustomerRepository repository,
            ChangeSet validUntil, Object cardType, Object holder) {
        return new CustomerCandidate(number, validUntil);
    }

    /** The card of the number, or CustomerException when no customer holds it. */
    static CustomerCard resolveCard(String number, CustomerLookup source, CustomerRepository repository)
            throws CustomerException {
        // Any CustomerException from findCard, such as an unknown number, passes through
        // unchanged.
        return source.findCard(number);
    }
}
