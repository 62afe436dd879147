/*
 * Turns the comma-separated Roles text into a set of Permission constants once, in the
 * constructor; has then only checks that set.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Set;

import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * The rights of an operator: the Permission names listed in the operator's Roles column,
 * separated by commas. A name this program does not know grants nothing.
 */
public class OperatorRights {

    /**
     * An EnumSet, so a name listed twice is held once.
     */
    private final Set<Permission> granted = EnumSet.noneOf(Permission.class);

    /** @param roles the names, e.g. "CASHIER,MANAGER"; null or empty gives no rights */
    OperatorRights(String roles) {
        if (roles == null) {
            return;
        }
        // An empty Roles value splits to one empty name, which matches no constant and grants
        // nothing.
        for (String part : roles.split(",")) {
            String name = part.trim();
            for (Permission permission : Permission.values()) {
                // The match is exact and case-sensitive after trimming, so " CASHIER " counts but
                // "cashier" does not.
                if (permission.name().equals(name)) {
                    granted.add(permission);
                }
            }
        }
    }

    public boolean has(Permission permission) {
        return granted.contains(permission);
    }
}
