package unnamed;

/**
 * The report definitions of the cash movement printouts.
 */
public final class ReportDefinitions {

    private ReportDefinitions() {
    }

    public static Definition invoicePayment() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static Definition payment() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** A report definition. */
    public interface Definition {
    }
}
