/*
 * A checked exception that carries a reason code and the value searched for, beside its message.
 */
package unnamed;

/**
 * Checked failure of a contractor lookup by licence plate or tax id.
 */
public class ApiException extends Exception {

    private final ApiErrorCode code;
    /**
     * Held beside the message rather than inside it; getDetails returns it.
     */
    private final String details;

    /** @param details what was looked for, for the log */
    public ApiException(ApiErrorCode code, String message, String details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public ApiErrorCode getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }
}
