package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;

/**
 * The operation lists of the operators: operations, the choice of an operator and saving it.
 */
public final class OperationPermissions {

    private OperationPermissions() {
    }

    public static ArrayList getOperations(String key, boolean all, Object filter) throws ApplicationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static CashierUser selectOperator(MainAppFrame frame, ArrayList operations) throws ApplicationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static CashierUser selectOperator(MainAppFrame frame, ArrayList operations, int id, boolean all)
            throws ApplicationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void saveSelection(CashierUser operator, ArrayList operations, String key) throws ApplicationException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
