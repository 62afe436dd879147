/*
 * Holds a currency's id and code as a fixed pair that cannot change after construction.
 */
package unnamed;

/** A currency of table Currency: its id and code. */
public class CurrencyInfo {

    private final int id;
    private final String code;

    public CurrencyInfo(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
