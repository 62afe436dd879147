/*
 * Resolves an operator from the login or number typed in, reads the operator's row and, when a
 * password is required, compares its SHA-256 hex digest with the stored one. login and find both
 * go through open, which looks up OperatorId by the chosen column, maps it to a DocumentId through
 * the cache and loads the full row through OperatorController. verify and readUser look the row up
 * by id instead. The Operator returned carries its id, the CashierClearing that userOf builds from
 * Name and Roles, and this login object.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.security.auth.login.FailedLoginException;

import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.OperatorController;

/**
 * Checks operators against table Operator for the start, lock and operator-change dialogs. An
 * operator logs in with the login (column Login), or in the PC-Market exchange modes with the
 * operator's number there (ExternalId), and the password, whose SHA-256 digest in lower-case hex
 * is kept in PasswordHash; the rights are the Permission names in Roles. Each check opens its own
 * session and releases it.
 */
public class OperatorLogin {

    private final String dbUrl;
    private final String dbUser;
    private final String dbPassword;
    private final PosCache cache;
    /**
     * Fixed per instance: it picks the lookup column for every check this object makes.
     */
    private final boolean byNumber;

    /**
     * dbUrl, dbUser and dbPassword are the connection settings of the POS database; byNumber
     * tells whether operators log in with their PC-Market number instead of the login.
     */
    public OperatorLogin(String dbUrl, String dbUser, String dbPassword, PosCache cache, boolean byNumber) {
        this.dbUrl = dbUrl;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        this.cache = cache;
        this.byNumber = byNumber;
    }

    /** Whether the login field holds the operator's PC-Market number. */
    public boolean isByNumber() {
        return byNumber;
    }

    /**
     * The operator with this login and password.
     *
     * @throws FailedLoginException when there is no such operator or the password differs
     */
    public Operator login(String login, String password) throws FailedLoginException, DbConnectionException {
        // Checked is true, so the stored digest must match.
        return open(login, password, true);
    }

    /**
     * The operator with this login, logged in by a station that checked the cashier itself (the
     * remote sale peer): no password is asked.
     *
     * @throws FailedLoginException when there is no such operator
     */
    public Operator find(String login) throws FailedLoginException, DbConnectionException {
        // Checked is false, so the password is never looked at, and null is passed for it.
        return open(login, null, false);
    }

    /**
     * A missing operator and a wrong password both end in refused(), so the caller gets the same
     * exception and message in either case.
     */
    private Operator open(String login, String password, boolean checked) throws FailedLoginException,
            DbConnectionException {
        DbSession session = DbSession.open(dbUrl, dbUser, dbPassword);
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // Leading and trailing spaces of the typed login are dropped, so " 12 " finds the
            // operator whose number is 12.
            params.add(DbUtil.param("Login", login.trim()));
            // Only the column name is chosen by byNumber and put into the SQL text; the typed
            // value is always a bound parameter.
            DataRecord found = DbUtil.querySingle(session, "SELECT OperatorId FROM Operator WHERE "
                    + (byNumber ? "ExternalId" : "Login") + " = :Login", params, null, false);
            if (found == null) {
                throw refused();
            }
            // The integer key goes through the cache to become the id used for the full read and
            // for the Operator.
            DocumentId id = cache.fromInt(found.getInt("OperatorId"));
            DataRecord row = OperatorController.getOperator(session, id, false);
            // The password is checked only after the row is read, because check needs PasswordHash
            // from that row.
            if (checked) {
                check(row, password);
            }
            return new Operator(id, userOf(id, row), this);
        } finally {
            // Runs on every path, also when refused or check throws, so each call gives back its
            // session.
            session.release();
        }
    }

    /**
     * Checks the password of an operator already logged in, e.g. to unlock the session.
     *
     * @throws FailedLoginException when the password differs
     */
    public void verify(Operator operator, String password)
            throws FailedLoginException, DbConnectionException {
        DbSession session = DbSession.open(dbUrl, dbUser, dbPassword);
        // Looks the operator up by id rather than by login, so unlocking does not depend on the
        // login or number typed in.
        check(OperatorController.getOperator(session, operator.getId(), true), password);
    }

    /** The operator's name and rights as they are now in the database. */
    CashierClearing readUser(DocumentId id) throws DbConnectionException {
        // Reads the row anew on each call, so changes to Name or Roles made since the login show
        // up.
        return userOf(id, OperatorController.getOperator(DbSession.open(dbUrl, dbUser, dbPassword), id, true));
    }

    /** The SHA-256 digest of the password's UTF-8 bytes, in lower-case hex, as PasswordHash keeps it. */
    public static String digest(String password) {
        try {
            // UTF-8 fixes the bytes hashed, so the same password gives the same digest on every
            // platform.
            byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                // Two lower-case hex digits per byte; a negative byte such as -1 prints as "ff"
                // and 10 as "0a", so the 32-byte digest is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }

    /** An operator without a password cannot log in. */
    private static void check(DataRecord row, String password) throws FailedLoginException {
        String stored = row.getString("PasswordHash");
        // A null PasswordHash always refuses; otherwise spaces around the stored value and
        // upper-case hex in it are tolerated, because it is trimmed and compared
        // case-insensitively.
        if (stored == null || !stored.trim().equalsIgnoreCase(digest(password))) {
            throw refused();
        }
    }

    public static CashierClearing userOf(DocumentId id, DataRecord row) {
        return new CashierClearing(id, row.getString("Name"), row.getString("Roles"));
    }

    private static FailedLoginException refused() {
        // A new exception on each call, with one fixed message for both failure cases.
        return new FailedLoginException("Nieprawidłowy operator lub hasło");
    }
}
