/*
 * Has two constructors. One takes only the code and builds its message with describe; the other
 * keeps the given message and cause. getDescription returns that message in either case.
 */
package unnamed;

/**
 * Checked failure of the daily fiscal report, with its error code and a description for the
 * operator.
 */
public class FiscalReportException extends Exception {

    private final FiscalReportErrorCode errorCode;

    public FiscalReportException(FiscalReportErrorCode errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    /** A failure of the printer or the database, with its own message. */
    public FiscalReportException(FiscalReportErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public FiscalReportErrorCode getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return getMessage();
    }

    /**
     * Only VERIFY_ERROR and CALCULATE_ON_DB_EMPTY have texts. FISCAL_REPORT_PRINT_ERROR, or any
     * code added later, gives its name, for example "FISCAL_REPORT_PRINT_ERROR".
     */
    private static String describe(FiscalReportErrorCode errorCode) {
        switch (errorCode) {
            case FISCAL_REPORT_VERIFY_ERROR:
                return "Raport dobowy nie zostal potwierdzony jako poprawnie wydrukowany";
            case FISCAL_REPORT_CALCULATE_ON_DB_EMPTY:
                return "Brak danych sprzedazy w bazie do wyliczenia raportu dobowego";
            default:
                return errorCode.name();
        }
    }
}
