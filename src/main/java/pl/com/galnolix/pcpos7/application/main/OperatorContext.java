package pl.com.galnolix.pcpos7.application.main;

import unnamed.Operator;

/**
 * The operator logged in to the session, or null while nobody is.
 */
public class OperatorContext {

    private Operator currentOperator = null;

    public Operator getCurrentOperator() {
        return currentOperator;
    }

    public void setCurrentOperator(Operator operator) {
        currentOperator = operator;
    }
}
