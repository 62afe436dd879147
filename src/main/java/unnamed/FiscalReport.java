package unnamed;

/**
 * The daily fiscal report of the fiscal printer. Joined with the fiscal report job; until then its
 * members throw.
 */
public class FiscalReport {

    /** Whether the printer's sales counters are not zero. */
    public boolean hasSales() throws FiscalReportException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void print() throws FiscalReportException {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Whether the operator has to confirm that the report came out right. */
    public boolean needsConfirmation() throws FiscalReportException {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Records the report as done. */
    public void finish() throws FiscalReportException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
