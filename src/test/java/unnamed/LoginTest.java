/*
 * Checks OperatorLogin against a fresh database for each test. login returns the operator with the
 * rights stored for it, a wrong password raises FailedLoginException, and verify checks a password
 * again for an operator who is already logged in.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import javax.security.auth.login.FailedLoginException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcpos7.application.main.Permission;

/** The operator check of the start and lock dialogs on the shipped schema. */
class LoginTest {

    private String url;
    private OperatorLogin accounts;

    @BeforeEach
    void addOperators() throws Exception {
        url = TestDb.newUrl();
        accounts = new OperatorLogin(url, "sa", "", PosCacheFactory.getInstance(), false);
        // The rights are a comma list with a space after the comma, and both must still be
        // granted.
        Ui.addOperator(url, "anna", "Anna", "Nowak", "tajne", "CASHIER, MANAGER");
        Ui.addOperator(url, "jan", "Jan", "Kowal", "inne", "SERVICE");
    }

    @Test
    void rightPasswordLogsInWithTheOperatorsRights() throws Exception {
        CashierClearing user = accounts.login("anna", "tajne").getUser(false);

        assertEquals("Anna Nowak", user.getName());
        assertTrue(user.getRights().has(Permission.CASHIER));
        assertTrue(user.getRights().has(Permission.MANAGER));
        // Only the listed rights are granted: SERVICE belongs to jan, not anna.
        assertFalse(user.getRights().has(Permission.SERVICE));
    }

    @Test
    void wrongPasswordIsRefused() {
        assertThrows(FailedLoginException.class, () -> accounts.login("anna", "inne"));
    }

    @Test
    void lockedSessionOpensOnlyWithItsOperatorsPassword() throws Exception {
        Operator anna = accounts.login("anna", "tajne");

        // Only the locked operator's own password opens the session; another password is refused.
        assertThrows(FailedLoginException.class, () -> accounts.verify(anna, "inne"));
        // Returns normally with the right password; any exception fails the test.
        accounts.verify(anna, "tajne");
    }
}
