/*
 * Keeps one CashierSession row per operator: logIn replaces any earlier row with one for this
 * station and the current time, logOut deletes it, and isLoggedIn tests whether it exists.
 * Database failures come back as ConfigException with the same message.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The cashiers logged in at the stations (table CashierSession): a login is kept until the
 * cashier's session ends, or until an emergency logout removes it.
 */
public class CashierSessionRegistry {

    private final DbSession session;
    /**
     * Written into new logins only; lookups and logouts match the operator alone.
     */
    private final int posNumber;

    public CashierSessionRegistry(DbSession session, int posNumber) {
        this.session = session;
        this.posNumber = posNumber;
    }

    public boolean isLoggedIn(CashierClearing cashier) throws ConfigException {
        try {
            // Matches by operator alone, so a login at any station counts.
            return DbUtil.querySingle(session, "SELECT PosNumber FROM CashierSession WHERE OperatorId = :OperatorId",
                    params(cashier.getId()), null, false) != null;
        } catch (DbException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    /** Keeps the operator as logged in at this station. */
    public void logIn(DocumentId operatorId) throws ConfigException {
        ArrayList<SqlParam> params = params(operatorId);
        params.add(DbUtil.param("PosNumber", posNumber));
        params.add(DbUtil.param("LoginTime", ChangeSetFactory.now().toDate()));
        try {
            // Deleting first leaves one row per operator, so logging in at another station moves
            // the login here. Both statements share one parameter list, of which the DELETE uses
            // only :OperatorId.
            DbUtil.execute(session, "DELETE FROM CashierSession WHERE OperatorId = :OperatorId", params, "", false);
            DbUtil.execute(session, "INSERT INTO CashierSession (OperatorId, PosNumber, LoginTime)"
                    + " VALUES (:OperatorId, :PosNumber, :LoginTime)", params, "", false);
        } catch (DbException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    public void logOut(CashierClearing cashier) throws ConfigException {
        logOut(cashier.getId());
    }

    public void logOut(DocumentId operatorId) throws ConfigException {
        try {
            // Removes the login whichever station holds it.
            DbUtil.execute(session, "DELETE FROM CashierSession WHERE OperatorId = :OperatorId", params(operatorId),
                    "", false);
        } catch (DbException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    private static ArrayList<SqlParam> params(DocumentId operatorId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("OperatorId", PosCacheFactory.getInstance().toInt(operatorId)));
        return params;
    }
}
