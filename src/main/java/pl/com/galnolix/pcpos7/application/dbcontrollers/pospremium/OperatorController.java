/*
 * Looks up operators by id in the Operator table and builds their display name from FirstName and
 * FamilyName. Both lookups turn the id into an int through PosCacheFactory and share nameOf. Both
 * also release the session in finally when release is set, whether or not the query succeeds.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DocumentId;
import unnamed.MutableDataRecord;
import unnamed.PosCacheFactory;
import unnamed.Records;
import unnamed.SqlParam;

/**
 * Reads operators (table Operator). Each method releases the session at the end when asked.
 */
public final class OperatorController {

    private OperatorController() {
    }

    /**
     * The operator's row with Name, the first and family name joined by a space.
     *
     * @throws DbException when there is no such operator
     */
    public static DataRecord getOperator(DbSession session, DocumentId operatorId, boolean release)
            throws DbException {
        try {
            // queryRequired fails with the "Brak operatora" message when no row matches, so a
            // missing operator never returns null here.
            DataRecord row = DbUtil.queryRequired(session, "SELECT * FROM Operator WHERE OperatorId = :OperatorId",
                    params(operatorId), null, "Brak operatora " + operatorId, false);
            // A mutable copy, so that Name can be added alongside the table's own columns.
            MutableDataRecord operator = Records.toMutable(row);
            operator.put("Name", nameOf(row));
            return operator;
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /** The first and family name joined by a space; "" when there is no such operator. */
    public static String getOperatorName(DbSession session, DocumentId operatorId, boolean release)
            throws DbException {
        try {
            DataRecord row = DbUtil.querySingle(session,
                    "SELECT FirstName, FamilyName FROM Operator WHERE OperatorId = :OperatorId", params(operatorId),
                    null, false);
            // Unlike getOperator, a missing operator yields "" instead of an exception.
            return row == null ? "" : nameOf(row);
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    private static ArrayList<SqlParam> params(DocumentId operatorId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("OperatorId", PosCacheFactory.getInstance().toInt(operatorId)));
        return params;
    }

    /** A missing part is left out. */
    private static String nameOf(DataRecord row) {
        String first = row.getString("FirstName");
        String family = row.getString("FamilyName");
        // Null parts become "" before joining, and trim drops the spare space; e.g. "Anna" and
        // null give "Anna", and two nulls give "".
        return ((first == null ? "" : first) + " " + (family == null ? "" : family)).trim();
    }
}
