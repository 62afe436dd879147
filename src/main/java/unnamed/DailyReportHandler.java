package unnamed;

/**
 * Handles the rows of the daily report list. Joined with the report lists job.
 */
public class DailyReportHandler {

    private final MainAppFrame frame;
    private final DailyReportSource source;

    public DailyReportHandler(MainAppFrame frame, DailyReportSource source) {
        this.frame = frame;
        this.source = source;
    }
}
