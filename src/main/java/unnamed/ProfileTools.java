/*
 * Static helpers: one opens the operator profile list in a ListEditor window of the main frame,
 * and the other copies the document column ids from ReceiptWorker into a new list.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The operator profiles, and the columns of the document lists that the column configuration offers.
 */
public final class ProfileTools {

    private ProfileTools() {
    }

    /** The list of the profiles: a name and the rights it gives an operator. */
    public static void showProfiles(MainAppFrame frame, PosDatabase.Table profiles) {
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Wykaz_profili_operatorow"),
                profiles, true, false, null), true);
    }

    /** The ids of the columns a document list can show, in the order shown. */
    public static ArrayList getColumnNames() {
        // A new list on each call, in the map's key order, so callers can change it without
        // touching the map.
        return new ArrayList<>(ReceiptWorker.documentColumns().keySet());
    }
}
