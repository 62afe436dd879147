/*
 * Implements DocumentListHandler for the daily report list. It gives a fixed title and an empty
 * array of types, because the daily fiscal reports belong to no document type.
 */
package unnamed;

/**
 * Handles the rows of the daily report list: the daily fiscal reports, which are no documents of a type.
 */
public class DailyReportHandler implements DocumentListHandler {

    private final MainAppFrame frame;
    private final DailyReportSource source;

    public DailyReportHandler(MainAppFrame frame, DailyReportSource source) {
        this.frame = frame;
        this.source = source;
    }

    @Override
    public String getTitle() {
        return "Lista raportów dobowych";
    }

    @Override
    public String[] getTypes() {
        return new String[] {};
    }
}
