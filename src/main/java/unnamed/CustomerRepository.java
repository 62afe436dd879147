/*
 * Finds customers by running one shared SELECT with a caller-chosen WHERE clause and a single
 * :Value parameter, ordered by name. Every finder either returns at least one customer or throws
 * CustomerException with its own message, so the single-result finders take the first match by
 * name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The customers of table Customer a receipt finds: by tax id, licence plate, id, number (the
 * customer's ExternalId), card, or by a part of the name, tax id, card number or plate. With exact
 * matching ([Receipt] CustomerExactMatch) the customer's card is chosen with the customer.
 */
public class CustomerRepository {

    private static final String SELECT = "SELECT CustomerId, Name, TaxId, CardNumber, CardValidUntil, CardState,"
            + " Discount, IsPayer FROM Customer WHERE ";

    public boolean isExactMatch() {
        // The parameter is read on every call and defaults to false when it is not set.
        return MainApplication.getParams().getBoolean("Receipt", "CustomerExactMatch", false);
    }

    /** The customers of the tax id, its digits compared (e.g. 526-10-40-828 finds 5261040828). */
    public Customer[] findByNip(String nip) throws CustomerException {
        // Dashes and spaces are removed on both sides before comparing, so "526 10-40-828" and
        // "526-10-40-828" both match a stored "5261040828".
        return find("REPLACE(REPLACE(TaxId, '-', ''), ' ', '') = :Value", nip.replaceAll("[- ]", ""),
                "Nie znaleziono klienta o numerze NIP " + nip);
    }

    public Customer[] findByPlate(String plate) throws CustomerException {
        // Spaces are removed and the text is upper-cased on both sides, so "wx 1234" matches a
        // stored "WX1234" or "Wx 12 34".
        return find("UPPER(REPLACE(LicensePlate, ' ', '')) = :Value", plate.replace(" ", "").toUpperCase(),
                "Nie znaleziono klienta o numerze rejestracyjnym " + plate);
    }

    public Customer findById(DocumentId id) throws CustomerException {
        // The id is turned back into an int for the query. If several rows match, the first by
        // name wins.
        return find("CustomerId = :Value", PosCacheFactory.getInstance().toInt(id), "Nie znaleziono klienta " + id)[0];
    }

    public Customer findByNumber(String number) throws CustomerException {
        return find("ExternalId = :Value", number, "Nie znaleziono klienta o numerze " + number)[0];
    }

    public Customer findByCard(CustomerCard card) throws CustomerException {
        return find("CardNumber = :Value", card.getNumber(), "Karta " + card.getNumber() + " nie ma klienta")[0];
    }

    /** The customers whose name, tax id, card number or plate holds the text (case ignored). */
    public Customer[] search(String text) throws CustomerException {
        // The text is trimmed, upper-cased and wrapped in % signs. The '|' separators stop a text
        // from matching across two fields unless the text itself contains a '|'.
        return find("UPPER(CONCAT(Name, '|', TaxId, '|', CardNumber, '|', LicensePlate)) LIKE :Value",
                "%" + text.trim().toUpperCase() + "%", "Nie znaleziono klienta: " + text);
    }

    private static Customer[] find(String where, Object value, String notFound) throws CustomerException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Value", value));
        List<Customer> found = new ArrayList<>();
        // The where clause is appended to the query text as it is. Only the value is passed as a
        // bound parameter.
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(), SELECT + where
                + " ORDER BY Name", params, null, false);
        try {
            while (rows.hasNext()) {
                found.add(new Customer(rows.next()));
            }
        } finally {
            // Closing in finally releases the cursor even when building a Customer from a row
            // fails.
            rows.close();
        }
        // An empty result is turned into an exception here, which is why callers can index [0]
        // without checking.
        if (found.isEmpty()) {
            throw new CustomerException(notFound);
        }
        return found.toArray(new Customer[0]);
    }
}
