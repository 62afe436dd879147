package unnamed;

import java.util.Set;

import pl.com.galnolix.pcpos7.application.main.OperatorRole;

/**
 * A logged-in operator as the frame shows it: the name (first and family name) and the rights,
 * read from table Operator at login.
 */
public class CashierClearing {

    private final String name;
    private final OperatorRights rights;

    CashierClearing(String name, OperatorRights rights) {
        this.name = name;
        this.rights = rights;
    }

    public OperatorRights getRights() {
        return rights;
    }

    public String getName() {
        return name;
    }

    /** The operator's origin roles (external cashier, external user, PosAdmin). */
    public Set<OperatorRole> getRoles() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The id of the operator's open cash clearing. */
    public DocumentId getClearingId() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
