/*
 * Holds an operator's id, name, rights and roles, parsing the comma-separated Roles string once in
 * the constructor. getClearingId queries the database on every call for the operator's open shift.
 */
package unnamed;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.OperatorRole;

/**
 * A logged-in operator as the frame shows it: the id, the name (first and family name), the
 * rights and the origin roles, read from table Operator (Roles holds the names of both).
 */
public class CashierClearing {

    private final DocumentId id;
    private final String name;
    private final OperatorRights rights;
    private final Set<OperatorRole> roles = EnumSet.noneOf(OperatorRole.class);

    CashierClearing(DocumentId id, String name, String roles) {
        this.id = id;
        this.name = name;
        this.rights = new OperatorRights(roles);
        // Each comma-separated part is trimmed and matched exactly against the enum names. Unknown
        // parts are skipped, repeats collapse in the set, and a null string gives no roles.
        for (String part : roles == null ? new String[0] : roles.split(",")) {
            for (OperatorRole role : OperatorRole.values()) {
                if (role.name().equals(part.trim())) {
                    this.roles.add(role);
                }
            }
        }
    }

    public DocumentId getId() {
        return id;
    }

    public OperatorRights getRights() {
        return rights;
    }

    public String getName() {
        return name;
    }

    /** The operator's origin roles (external cashier, external user, PosAdmin). */
    public Set<OperatorRole> getRoles() {
        // Returns the set itself, not a copy.
        return roles;
    }

    /** The id of the operator's open cash clearing: its open shift (CashierShift); empty when none is open. */
    public DocumentId getClearingId() {
        // Filters by operator only, so a shift left open at any station counts.
        DataRecord shift = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT ShiftId FROM"
                + " CashierShift WHERE OperatorId = :OperatorId AND CloseTime IS NULL", List.of(DbUtil.param("OperatorId",
                PosCacheFactory.getInstance().toInt(id))), null, false);
        return shift == null ? PosCacheFactory.getInstance().emptyId()
                : PosCacheFactory.getInstance().fromInt(shift.getInt("ShiftId"));
    }
}
