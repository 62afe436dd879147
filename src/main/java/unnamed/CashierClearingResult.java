/*
 * Carries the id and the extra data returned for a posted clearing, both set once in the
 * constructor and read back through getters.
 */
package unnamed;

/**
 * The head office's answer to a posted cashier clearing: the id it gave and its extra data.
 */
public class CashierClearingResult {

    private final String externalId;
    private final DataRecord externalData;

    public CashierClearingResult(String externalId, DataRecord externalData) {
        this.externalId = externalId;
        this.externalData = externalData;
    }

    public String getExternalId() {
        return externalId;
    }

    public DataRecord getExternalData() {
        return externalData;
    }
}
