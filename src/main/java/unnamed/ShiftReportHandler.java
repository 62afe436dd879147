/*
 * Serves the shift report list: a fixed title, no document types, and a reprint of the chosen
 * shift's cashier report through the application's cashier context, with errors shown in the
 * frame.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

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
        // An empty array, since the rows are shifts rather than typed documents.
        return new String[] {};
    }

    /** Prints the cashier report of the row's shift again; no row chosen is told. */
    void print(DataRecord row) {
        if (row == null) {
            frame.showInfo(getTitle(), "Wybierz zmianę z listy.");
            return;
        }
        try {
            // The row must carry ShiftId; printer failures are shown, not thrown.
            MainApplication.getCashierContext().printReport(row.getInt("ShiftId"));
        } catch (PrinterException e) {
            frame.showError(getTitle(), e.getMessage(), e);
        }
    }
}
