/*
 * A static factory that reads the stock quantities from the application's database and wraps them
 * in a report view with the quantity report layout.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.ViewDefaults;

/**
 * Makes the stock view.
 */
public final class StockViews {

    private StockViews() {
    }

    /**
     * The stock of the goods over the warehouses and its value (ReportQueries.getStockQuantities),
     * without services and prepaids, in the report window's own look.
     *
     * @throws DbException when the stock can't be read
     */
    public static ContentView createView(MainAppFrame frame, ViewDefaults style, ViewDefaults headerStyle,
            ViewDefaults footerStyle) {
        // A database failure is rethrown as DbException with the same message, and the original
        // failure is kept as its cause.
        try {
            return ReportViewFactory.createView(frame, MainApplication.getDatabase().getReports().getStockQuantities(false,
                    true, false), "Stany towarów", false, ReportFactory.createReport(ReportType.ReportQuantity, true), null,
                    ReportType.ReportQuantity, new FormField[0]);
        } catch (DatabaseException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }
}
