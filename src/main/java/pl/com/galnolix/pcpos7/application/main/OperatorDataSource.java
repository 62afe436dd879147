/*
 * Wraps an operator store and passes its list rows through; it keeps no state besides that store.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * The operators of the operator list editor.
 */
public class OperatorDataSource {

    private final PosDatabase.OperatorStore operators;

    public OperatorDataSource(PosDatabase.OperatorStore operators) {
        this.operators = operators;
    }

    /** The operators as the rows of their list. */
    public PosDatabase.Table getRows() {
        return operators.getRows();
    }
}
