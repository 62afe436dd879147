/*
 * Contract model that adds the current warranty's texts to the values used to fill the contract
 * template.
 */
package unnamed;

import java.util.Map;

/**
 * A warranty contract filled in from a warranty file (template) by the office program and
 * printed, as a client contract with the warranty's values too.
 */
public class WarrantyContractModel extends ContractModel {

    /**
     * Starts as an empty record, so values works before any warranty is set.
     */
    private WarrantyRecord warranty = new WarrantyRecord();

    public WarrantyContractModel(SessionInfo session, String program, String host, int port,
            String[] warrantyFiles, String contractDirectory, String printerName, CashierClearing cashier) {
        super(session, program, host, port, warrantyFiles, contractDirectory, printerName, cashier);
    }

    public void setWarranty(WarrantyRecord warranty) {
        this.warranty = warranty;
        // changed is called after the swap, so anything it triggers reads the new warranty.
        changed();
    }

    @Override
    public Map<String, String> values() {
        Map<String, String> values = super.values();
        // putAll lets a warranty text replace a contract value that has the same key.
        values.putAll(warranty.texts());
        return values;
    }
}
