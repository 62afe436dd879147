package pl.com.galnolix.pcpos7.application.main;

import java.util.ArrayList;

import unnamed.ConfigException;
import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.SqlParam;

/**
 * The receipts of this POS: whether one is open. A receipt is open while it is pending
 * (Receipt.IsPending), from its first line until it is closed.
 */
public class ReceiptService {

    private final DbSession session;
    private final int posNumber;

    public ReceiptService(DbSession session, int posNumber) {
        this.session = session;
        this.posNumber = posNumber;
    }

    /** @throws ConfigException when the receipts cannot be read */
    public boolean isReceiptOpen() throws ConfigException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posNumber));
        try {
            DataRecord pending = DbUtil.querySingle(session,
                    "SELECT COUNT(*) AS Pending FROM Receipt WHERE PosId = :PosId AND IsPending = 1", params, null, false);
            return pending.getInt("Pending") > 0;
        } catch (DbException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    /**
     * The number of the receipt being entered: the open (pending) receipt's, or, with none open,
     * the number the next receipt of this POS gets.
     */
    public int getReceiptNumber() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posNumber));
        DataRecord number = DbUtil.querySingle(session, "SELECT COALESCE(MAX(CASE WHEN IsPending = 1 THEN ReceiptId END),"
                + " MAX(ReceiptId) + 1, 1) AS Number FROM Receipt WHERE PosId = :PosId", params, null, false);
        return number.getInt("Number");
    }
}
