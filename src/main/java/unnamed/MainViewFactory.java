/*
 * Builds the ContentViews the main window shows: the station's own row of the Pos table, a start
 * page of buttons for the enabled menu items, the settings list and the document list. Every call
 * returns a new view, reading the database, settings or menu bar at that moment. The start view
 * collects its buttons when it is attached. A menu item enabled later therefore appears only in a
 * start view created after that.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.MenuElement;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import pl.com.galnolix.pcpos7.application.main.License;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Makes the main window's views of the station's data, its settings and its start.
 */
public final class MainViewFactory {

    private MainViewFactory() {
    }

    /** The view of the station's data: its row of the stations (Pos) of the database, by [Database] PosNumber. */
    public static ContentView createDataView(MainAppFrame frame, SettingsFile config) {
        // Only the row whose Number equals the configured PosNumber is listed; when the setting is
        // absent, station 1 is shown.
        return new ListEditor(frame, "Dane stanowiska", new PosDatabase.Table(MainApplication.getDatabase().getSession(),
                "Pos", 1, false, new Column("PosId", "Id", ColumnType.INTEGER, true),
                new Column("Number", "Numer", ColumnType.INTEGER, true), new Column("Name", "Nazwa", ColumnType.STRING, false),
                new Column("PosGroupId", "Grupa stanowisk", ColumnType.INTEGER, false))
                .where("Number", config.getInt("Database", "PosNumber", 1)), true, false, null);
    }

    /** The start view of the program's functions: a button for each item of the frame's menus. */
    public static ContentView createStartView(MainAppFrame frame) {
        return new ContentView() {
            // Null before attach and again after close; close acts only while it is set, so a
            // second close does nothing.
            private ViewHost host = null;

            @Override
            public void attach(ViewHost viewHost) {
                host = viewHost;
                host.setTitle("Funkcje programu");
                // Zero rows lets the grid grow as needed, with three buttons per row and 4-pixel
                // gaps.
                JPanel buttons = new JPanel(new GridLayout(0, 3, 4, 4));
                for (MenuElement menu : frame.getJMenuBar().getSubElements()) {
                    // The cast requires every top-level element of the menu bar to be a JMenu.
                    for (MenuElement item : ((JMenu) menu).getPopupMenu().getSubElements()) {
                        // Submenus and disabled items are skipped, so only directly clickable
                        // functions get a button. Items nested inside submenus are never reached.
                        if (item instanceof JMenuItem && !(item instanceof JMenu) && ((JMenuItem) item).isEnabled()) {
                            JMenuItem function = (JMenuItem) item;
                            JButton button = new JButton(function.getText());
                            // The start view closes first; then the menu item's click runs its
                            // usual action, just as if it had been chosen from the menu.
                            button.addActionListener(e -> {
                                close(true);
                                function.doClick();
                            });
                            buttons.add(button);
                        }
                    }
                }
                host.getContentPanel().setLayout(new BorderLayout());
                host.getContentPanel().add(buttons, BorderLayout.CENTER);
            }

            @Override
            public void close(boolean ok) {
                if (host != null) {
                    host.close();
                    host = null;
                }
            }
        };
    }

    /**
     * The settings of the station: the keys of its settings file, and its loyalty systems.
     *
     * @param posAdmin the program runs as PosAdmin
     * @param editable the settings can be changed
     */
    public static ContentView createSettingsView(MainAppFrame frame, SettingsFile config, AppLogger logger,
            License license, boolean posAdmin, MainApplication.StationInfo station,
            MainApplication.DeviceManager devices, MainApplication.PrinterManager printers, boolean editable,
            MainApplication.ModuleManager modules) {
        // The list editor gets editable and its negation as its two flags, and is then wrapped in
        // a SettingsView with the frame, settings, logger and devices.
        return new SettingsView(new ListEditor(frame, Messages2.getBundle().getString(
                "TMainAppFrame.Lokalne_parametry_programu"), config.getRows(null), editable, !editable, null), frame,
                config, logger, devices);
    }

    /**
     * The main view of the documents: the list of the sale documents (DocumentListFactory).
     *
     * @param active the station works online; the list reads the database either way
     */
    public static ContentView create(MainAppFrame frame, boolean active, DocumentService documents) {
        // Each call creates a new receipt list window with its own DocumentListServices and the
        // application's parameters and logger.
        ListWindow window = DocumentListFactory.createReceiptListWindow(frame, new DocumentListServices(),
                MainApplication.getParams(), MainApplication.getLogger());
        window.setTitle("Lista dokumentów");
        return window;
    }
}
