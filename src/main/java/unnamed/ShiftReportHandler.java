package unnamed;

/**
 * Handles the rows of the shift report list. Joined with the report lists job.
 */
public class ShiftReportHandler {

    private final MainAppFrame frame;
    private final ShiftReportSource source;

    public ShiftReportHandler(MainAppFrame frame, ShiftReportSource source) {
        this.frame = frame;
        this.source = source;
    }
}
