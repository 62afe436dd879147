/*
 * Form record whose fields are the four column and label pairs below.
 */
package unnamed;

/**
 * Record of one RTV warranty: the product, its serial number, the months of the warranty, and the
 * client it is for (a name or tax id, searched for in the client table).
 */
public class WarrantyRecord extends FormRecord {

    /**
     * Each pair is a column name followed by its label. fields returns this shared array itself,
     * so callers must not change it.
     */
    private static final String[][] FIELDS = {{"Product", "Towar"}, {"SerialNumber", "Numer seryjny"},
        {"Months", "Okres gwarancji (miesiące)"}, {"Client", "Klient"}};

    @Override
    public String[][] fields() {
        return FIELDS;
    }
}
