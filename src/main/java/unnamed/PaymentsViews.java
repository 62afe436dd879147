/*
 * Creates the payments report on the application database's connection, always hiding rows of zero
 * value.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.ViewDefaults;

/**
 * Makes the payments view.
 */
public final class PaymentsViews {

    private PaymentsViews() {
    }

    /** The payments of the day by form of payment (PaymentsReportDialog), in the report window's own look. */
    public static ContentView createView(MainAppFrame frame, ViewDefaults style, ViewDefaults headerStyle) {
        return new PaymentsReportDialog(frame, MainApplication.getDatabase().getConnection(), false);
    }
}
