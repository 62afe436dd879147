/*
 * Looks up a card by number in table Customer on the current session, building the card from the
 * matched row or failing when none matches.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Where a receipt looks the customers' cards up: table Customer, a card by its number.
 */
public class CustomerLookup {

    /** The card of the number, or CustomerException when no customer holds it. */
    CustomerCard findCard(String number) throws CustomerException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("CardNumber", number));
        // The query selects neither Name nor Discount, so cards found here have a null name and a
        // zero discount.
        DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT CustomerId, CardNumber,"
                + " CardValidUntil, CardState FROM Customer WHERE CardNumber = :CardNumber", params, null, false);
        // Only a missing row fails here. A blocked or expired card is still returned, and the
        // caller must test its state and expiry.
        if (row == null) {
            throw new CustomerException("Nieznana karta klienta " + number);
        }
        return new CustomerCard(row);
    }
}
