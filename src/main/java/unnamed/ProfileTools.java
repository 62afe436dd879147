package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The operator profiles.
 */
public final class ProfileTools {

    private ProfileTools() {
    }

    public static void showProfiles(MainAppFrame frame, MainApplication.ProfileManager profiles) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static ArrayList getColumnNames() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
