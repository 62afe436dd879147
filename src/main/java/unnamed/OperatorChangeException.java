/*
 * Carries a message and a flag telling an operator's cancellation apart from a real failure; the
 * flag is fixed when the exception is made.
 */
package unnamed;

/**
 * Checked failure of an operator change; a change the operator cancelled is one too.
 */
public class OperatorChangeException extends Exception {

    /**
     * True means the operator backed out, so callers can skip reporting an error.
     */
    private final boolean cancelled;

    public OperatorChangeException(String message, boolean cancelled) {
        super(message);
        this.cancelled = cancelled;
    }

    /** Whether the operator cancelled the change (nothing went wrong). */
    public boolean isCancelled() {
        return cancelled;
    }
}
