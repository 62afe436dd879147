/*
 * Holder for the frame, the year report source and the button factory handed to the year list; it
 * has no behaviour of its own.
 */
package unnamed;

/**
 * The source of the list of one year's documents and the windows it is shown from, as the frame
 * hands them to the list (whose window reads the documents itself).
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
