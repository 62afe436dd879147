package unnamed;

/**
 * Options of a CRM client table (three switches, named with the CRM job). Joined with the CRM job;
 * until then it cannot be made.
 */
public class TableOptions {

    public TableOptions(boolean first, boolean second, boolean third) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
