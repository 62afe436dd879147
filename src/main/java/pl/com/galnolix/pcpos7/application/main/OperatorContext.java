/*
 * Keeps the current operator in one field and copies every change into the station's
 * cashier-session registry. The old operator is logged out, then the new one logged in, and only
 * then is the field changed. Reads go straight to the field or to the program's POS number.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.logging.Level;

import unnamed.ConfigException;
import unnamed.Operator;

/**
 * The operator logged in to the session, or null while nobody is. The station's login of the
 * operator is kept in the cashier sessions (for the emergency logout) until the operator leaves.
 */
public class OperatorContext {

    private Operator currentOperator = null;

    public Operator getCurrentOperator() {
        return currentOperator;
    }

    public void setCurrentOperator(Operator operator) {
        try {
            // The previous operator is logged out before the new one is logged in, so setting the
            // same operator again logs it out and back in, and setting null only ends the session.
            if (currentOperator != null) {
                MainApplication.getDatabase().getCashierSessions().logOut(currentOperator.getId());
            }
            if (operator != null) {
                MainApplication.getDatabase().getCashierSessions().logIn(operator.getId());
            }
        } catch (ConfigException e) {
            MainApplication.getLogger().log(Level.WARNING, "Sesja kasjera", e);
        }
        currentOperator = operator;
    }

    /** The number of the station the operator works at. */
    public int getStationId() {
        return MainApplication.getPosNumber();
    }

    /** The name of the operator logged in. */
    public String getOperatorId() throws ConfigException {
        // Unlike getCurrentOperator, which returns null here, this throws when nobody is logged
        // in.
        if (currentOperator == null) {
            throw new ConfigException("Żaden operator nie jest zalogowany", null);
        }
        return currentOperator.getUser(false).getName();
    }
}
