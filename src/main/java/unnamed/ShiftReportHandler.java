package unnamed;

/**
 * Handles the rows of the shift report list: the cashiers' clearings, which are no documents of a type.
 */
public class ShiftReportHandler implements DocumentListHandler {

    private final MainAppFrame frame;
    private final ShiftReportSource source;

    public ShiftReportHandler(MainAppFrame frame, ShiftReportSource source) {
        this.frame = frame;
        this.source = source;
    }

    @Override
    public String getTitle() {
        return "Raporty zmian";
    }

    @Override
    public String[] getTypes() {
        return new String[] {};
    }
}
