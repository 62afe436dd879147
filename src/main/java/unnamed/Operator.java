/*
 * Holds the logged-in operator's id and the login through which the operator's user record can be
 * read again. The user read at login is cached and replaced on each reload.
 */
package unnamed;

/**
 * The operator logged in to the session: the operator's id and the user read at login.
 */
public class Operator {

    private final DocumentId id;
    private final OperatorLogin login;
    /**
     * Not final: a reload replaces it, and later calls without reload return the newer value.
     */
    private CashierClearing user;

    Operator(DocumentId id, CashierClearing user, OperatorLogin login) {
        this.id = id;
        this.user = user;
        this.login = login;
    }

    public DocumentId getId() {
        return id;
    }

    /**
     * The operator's name and rights. With reload they are read from the database again first,
     * so that changes made since the login count.
     *
     * @throws DbException when the database cannot be read
     */
    public CashierClearing getUser(boolean reload) {
        if (reload) {
            try {
                // Reads again by the same id through the login, so rights changed in the database
                // since the login take effect.
                user = login.readUser(id);
            } catch (DbConnectionException e) {
                // The connection failure is rethrown unchecked, so the method declares no
                // exception, and the cached user stays unchanged.
                throw new DbException(e.getMessage(), e);
            }
        }
        return user;
    }
}
