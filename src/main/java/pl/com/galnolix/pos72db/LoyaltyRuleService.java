/*
 * Rewrites the loyalty rules of one document in ReceiptLoyaltyRule: every row keyed by station and
 * document number is deleted, then one row is inserted per given rule. The delete and the inserts
 * share one key list, and each insert copies it before adding its own columns. Item links are
 * resolved through itemIdsByUuid, so that map must already hold the ReceiptItemId of every item
 * the rules name.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Amount;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.PosCache;
import unnamed.RecordArray;
import unnamed.SqlParam;

/**
 * Loyalty rules applied to documents (ReceiptLoyaltyRule).
 */
public final class LoyaltyRuleService {

    private LoyaltyRuleService() {
    }

    /**
     * Replaces the rules of the document with rules: records of RuleId, Value (optional) and
     * ReceiptItemUUID (optional, the item the rule applied to, looked up in itemIdsByUuid).
     */
    public static void save(DbSession session, int posId, int receiptId, RecordArray rules, PosCache cache,
            HashMap<String, Integer> itemIdsByUuid) {
        ArrayList<SqlParam> key = DbUtil.newParams();
        key.add(DbUtil.param("PosId", posId));
        key.add(DbUtil.param("ReceiptId", receiptId));
        // The delete runs first, so a rule list shorter than the stored one leaves no old rows; an
        // empty rules array just clears the document's rules.
        DbUtil.execute(session, "DELETE FROM ReceiptLoyaltyRule WHERE PosId = :PosId AND ReceiptId = :ReceiptId", key,
                "", false);
        for (int i = 0; i < rules.size(); i++) {
            DataRecord rule = (DataRecord) rules.get(i);
            // A copy, so the per-rule columns do not pile up in key from one rule to the next.
            ArrayList<SqlParam> params = new ArrayList<>(key);
            params.add(DbUtil.param("RuleId", cache.toInt(rule.getId("RuleId"))));
            params.add(DbUtil.param("Value", rule.has("Value") ? Amount.of(rule.getDecimal("Value")) : null));
            params.add(DbUtil.param("ReceiptItemId",
                    rule.has("ReceiptItemUUID") ? itemIdsByUuid.get(rule.getString("ReceiptItemUUID")) : null));
            DbUtil.execute(session, "INSERT INTO ReceiptLoyaltyRule (PosId, ReceiptId, ReceiptItemId, RuleId, Value)"
                    + " VALUES (:PosId, :ReceiptId, :ReceiptItemId, :RuleId, :Value)", params, "", false);
        }
    }
}
