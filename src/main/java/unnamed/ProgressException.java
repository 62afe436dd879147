/*
 * Checked exception of a task run under a progress dialog; its fatal flag, false through the
 * two-argument constructor, tells a failed task from a stopped one.
 */
package unnamed;

/**
 * Checked failure of a task that runs under a progress dialog; a fatal one means the work
 * failed, else it was only stopped.
 */
public class ProgressException extends Exception {

    private final boolean fatal;

    public ProgressException(String message, Throwable cause) {
        this(message, cause, false);
    }

    public ProgressException(String message, Throwable cause, boolean fatal) {
        super(message, cause);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
