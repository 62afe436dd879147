/*
 * Looks up a promotion rule type's name in LoyaltyRuleType with one query per call; nothing is
 * cached.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The names of the types of promotion rules (LoyaltyRuleType).
 */
final class RuleTypeNames {

    private RuleTypeNames() {
    }

    /** The type's name; a type without one is shown by its number. */
    static String getName(int type) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("RuleType", type));
        DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(),
                "SELECT Name FROM LoyaltyRuleType WHERE RuleType = :RuleType", params, null, false);
        // When no row matches the type, its number is returned as text; type 7 yields "7".
        return row == null ? String.valueOf(type) : row.getString("Name");
    }
}
