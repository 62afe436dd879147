/*
 * Static accessors that read MainApplication.getParams on every call and fall back to built-in
 * defaults when a key is absent. All four fonts share the family from FontName and differ only in
 * style and size key. getUi, getPermissions and searchSettings hand out the dialogs, the rights
 * check and the starting search values. The private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

import java.awt.Font;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * The look of the session's screens: fonts, row height and gaps, full screen and refresh, from
 * the [Display] group of the settings file; the dialogs of getUi and the document permissions.
 */
public final class Session {

    private Session() {
    }

    /**
     * Returns a new SessionSettings around the current settings on each call; nothing is cached.
     */
    public static SessionSettings getSettings() {
        return new SessionSettings(MainApplication.getParams());
    }

    /** [Display] MenuFontSize of [Display] FontName. */
    public static Font getMenuFont() {
        return font(Font.PLAIN, "MenuFontSize", 14);
    }

    /** [Display] HeaderFontSize, bold. */
    public static Font getHeaderFont() {
        return font(Font.BOLD, "HeaderFontSize", 16);
    }

    /** [Display] BodyFontSize. */
    public static Font getBodyFont() {
        return font(Font.PLAIN, "BodyFontSize", 14);
    }

    /** [Display] FooterFontSize. */
    public static Font getFooterFont() {
        return font(Font.PLAIN, "FooterFontSize", 12);
    }

    /** [Display] RowHeight, in pixels. */
    public static int getRowHeight() {
        return MainApplication.getParams().getInt("Display", "RowHeight", 24);
    }

    /** [Display] GridGap, in pixels. */
    public static int getGridGap() {
        return MainApplication.getParams().getInt("Display", "GridGap", 4);
    }

    /** [Display] Fullscreen. */
    public static boolean isFullscreenEnabled() {
        return MainApplication.getParams().getBoolean("Display", "Fullscreen", false);
    }

    /** [Display] AutoRefresh. */
    public static boolean isAutoRefresh() {
        return MainApplication.getParams().getBoolean("Display", "AutoRefresh", true);
    }

    /**
     * Builds a new Font on each call; for example, with no [Display] keys set, getHeaderFont gives
     * family Dialog, bold, size 16.
     */
    private static Font font(int style, String sizeKey, int defaultSize) {
        SettingsFile settings = MainApplication.getParams();
        return new Font(settings.getString("Display", "FontName", "Dialog"), style,
                settings.getInt("Display", sizeKey, defaultSize));
    }

    /** The pixels added to the width of the scroll bars of the lists ([Display] ScrollBarExtraWidth). */
    public static int getScrollBarExtraWidth() {
        return MainApplication.getParams().getInt("Display", "ScrollBarExtraWidth", 0);
    }

    /** The dialogs of the dispensers and the station state; the others come with their jobs. */
    public static Ui getUi() {
        // Returns a new StationDialogs on each call; no instance is shared between callers.
        return new StationDialogs();
    }

    /** The logged-in operator's rights, as the main window checks them. */
    public static Permissions getPermissions() {
        // The bound method reference evaluates getMainFrame now, so later checks go to that frame,
        // and a null frame fails here with NullPointerException.
        return AppConfig.getMainFrame()::hasPermission;
    }

    /** The dialogs of the dispensers, the station state, the card lists and the change report. */
    public interface Ui {
        boolean confirmPrices(MainAppFrame frame, DispenserPrice[] prices);

        boolean confirmStationState(MainAppFrame frame, StationStateReader reader);

        void register(Best best, MainAppFrame frame);

        void unregister(Best best, MainAppFrame frame);

        CardList getCards();

        BankList getBanks();

        void showReport(MainAppFrame frame, ChangeReport report);
    }

    /** The rights to the document lists. */
    public interface Permissions {
        /**
         * A single abstract method, so a method reference such as the one getPermissions returns
         * can implement it.
         */
        boolean hasPermission(Permission permission, String operation);
    }

    /** The settings a search dialog starts from. */
    public static SearchSettings searchSettings() {
        // Always returns the same shared DEFAULT object.
        return SearchSettings.DEFAULT;
    }
}
