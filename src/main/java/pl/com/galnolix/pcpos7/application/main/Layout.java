/*
 * Fixed pixel size, 800 by 600, of the panels the frame opens in dialogs.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Size in pixels of a panel the frame opens in a dialog.
 */
public final class Layout {

    public static final int PANEL_WIDTH = 800;
    public static final int PANEL_HEIGHT = 600;

    private Layout() {
    }
}
