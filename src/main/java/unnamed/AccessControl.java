/*
 * Thin facade that asks the main window, looked up through AppConfig on each call, about the
 * logged-in operator's rights; it keeps no state of its own.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * The rights of the operator logged in, as the main window checks them.
 */
public class AccessControl {

    /** AVAILABLE when the operator logged in holds the right; nobody logged in holds none. */
    public AvailabilityState check(Permission permission) {
        return AppConfig.getMainFrame().getAvailability(permission);
    }

    /** Whether the operator logged in may run the operation; a refusal is shown to the operator. */
    public boolean check(Permission permission, String operation) {
        return AppConfig.getMainFrame().checkPermission(permission, operation);
    }
}
