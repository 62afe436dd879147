/*
 * Holds the criteria for the promotion usage report, which ReportQueries.loadPromotionUsage reads
 * to build its SQL. The loyalty flag selects the system string, used as a query parameter there
 * and in getAllRuleTypes. getAllRuleTypes lists the rule types that exist in LoyaltyRule for that
 * system. The rule type and document lists are final and are edited in place by callers. The
 * product list and the two dates are replaced through setters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * What the promotion usage report is made for: the loyalty system (PC-Loyalty in loyalty mode,
 * else M/platform), the period, and the rule types, products and documents chosen; an empty
 * choice takes all.
 */
public class ReportFilter {

    final boolean loyaltyMode;
    private final ArrayList<Integer> ruleTypes = new ArrayList<>();
    private final ArrayList<ColumnSpec> documents = new ArrayList<>();
    private List products = new ArrayList();
    /**
     * Both dates start as null. loadPromotionUsage calls toDate on them without a check, so both
     * must be set before the report is loaded.
     */
    private ChangeSet dateFrom = null;
    private ChangeSet dateTo = null;

    ReportFilter(boolean loyaltyMode) {
        this.loyaltyMode = loyaltyMode;
    }

    /** The system of the rules (LoyaltyRule.System): PcLoyalty or MPlatform. */
    String getSystem() {
        return loyaltyMode ? "PcLoyalty" : "MPlatform";
    }

    /** The rule types chosen; the list is changed in place. */
    List<Integer> getRuleTypes() {
        return ruleTypes;
    }

    /** The rule types of the system's rules. */
    List<Integer> getAllRuleTypes() {
        // The system value is bound as a named parameter, not spliced into the SQL text.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("System", getSystem()));
        List<Integer> types = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(),
                "SELECT DISTINCT RuleType FROM LoyaltyRule WHERE System = :System ORDER BY RuleType", params, null,
                false);
        // The finally block closes the iterator even when reading a row throws, so the result set
        // is always released.
        try {
            while (rows.hasNext()) {
                types.add(rows.next().getInt("RuleType"));
            }
        } finally {
            rows.close();
        }
        return types;
    }

    /** The documents chosen, keyed by their DocumentId (PosId, ReceiptId); changed in place. */
    List<ColumnSpec> getDocuments() {
        return documents;
    }

    /** The ids (TowId) of the products chosen. */
    List getProducts() {
        return products;
    }

    /**
     * The list is kept by reference, not copied. An empty list adds no product restriction to the
     * query.
     */
    void setProducts(List products) {
        this.products = products;
    }

    ChangeSet getDateFrom() {
        return dateFrom;
    }

    void setDateFrom(ChangeSet dateFrom) {
        this.dateFrom = dateFrom;
    }

    ChangeSet getDateTo() {
        return dateTo;
    }

    void setDateTo(ChangeSet dateTo) {
        this.dateTo = dateTo;
    }
}
