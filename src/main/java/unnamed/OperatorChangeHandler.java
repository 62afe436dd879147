/*
 * Serves as the callback run with each newly logged-in operator and passes that operator's user to
 * the frame, which switches its display; it keeps no state besides the frame.
 */
package unnamed;

import java.util.function.Consumer;

/**
 * Shows the frame to the operator who has logged in: at the start, or in place of the one before.
 */
public class OperatorChangeHandler implements Consumer<Operator> {

    private final MainAppFrame frame;

    public OperatorChangeHandler(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void accept(Operator operator) {
        // Every call goes straight to the frame, so the frame decides what replacing a previous
        // operator means.
        frame.showOperator(operator.getUser(false));
    }
}
