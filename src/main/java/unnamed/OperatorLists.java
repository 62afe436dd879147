package unnamed;

import pl.com.galnolix.pcpos7.application.main.OperatorDataSource;

/**
 * Makes the model of the operator list editor.
 */
public final class OperatorLists {

    private OperatorLists() {
    }

    public static OperatorList create(OperatorDataSource operators, Object owner, PosDevice printer)
            throws OperatorListException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
