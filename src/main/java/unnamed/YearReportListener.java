package unnamed;

/**
 * Handles the rows of the list of one year's documents. Joined with the document lists job.
 */
public class YearReportListener {

    private final MainAppFrame frame;
    private final YearReportSource source;
    private final ButtonFactory buttonFactory;

    public YearReportListener(MainAppFrame frame, YearReportSource source,
            ButtonFactory buttonFactory) {
        this.frame = frame;
        this.source = source;
        this.buttonFactory = buttonFactory;
    }
}
