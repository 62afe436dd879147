/*
 * Describes the six client fields as key and caption pairs, for the forms and tables that show a
 * client.
 */
package unnamed;

/**
 * Record of one CRM client: a row of the client table (Customer), CustomerId null for a client not
 * stored yet.
 */
public class ClientRecord extends FormRecord {

    /**
     * Each pair gives the record key first and then the caption. ClientTableModel reads values by
     * [0] and uses [1] as the column header.
     */
    private static final String[][] FIELDS = {{"Name", "Nazwa"}, {"TaxId", "NIP"}, {"Street", "Ulica"},
        {"PostCode", "Kod pocztowy"}, {"City", "Miejscowość"}, {"CardNumber", "Numer karty"}};

    @Override
    public String[][] fields() {
        return FIELDS;
    }
}
