package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The operator profiles.
 */
public final class ProfileTools {

    private ProfileTools() {
    }

    /** The list of the profiles: a name and the rights it gives an operator. */
    public static void showProfiles(MainAppFrame frame, PosDatabase.Table profiles) {
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Wykaz_profili_operatorow"),
                profiles, true, false, null), true);
    }

    public static ArrayList getColumnNames() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
