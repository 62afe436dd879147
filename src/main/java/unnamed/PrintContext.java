/*
 * Captures at construction the current operator's name and the moment of creation; with no
 * operator logged in, the name is empty.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The context of one printout of a stored document: who prints it, and when.
 */
public class PrintContext {

    final String operator;
    final ChangeSet printed = ChangeSetFactory.now();

    public PrintContext() {
        Operator current = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        operator = current == null ? "" : current.getUser(false).getName();
    }
}
