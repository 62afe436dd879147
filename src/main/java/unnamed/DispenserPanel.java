/*
 * Shows the dispensers in a read-only table filled from text lines the station server sends. A
 * Swing timer refreshes it for as long as the frame still holds this panel as its helper. Each
 * button first asks the frame through executeDispenserCommand, then sends a text command such as
 * "FREE 3" or "MODE" to the server and reads the state again. Taking a fuelling sends TAKE, adds
 * the product and two amounts to the receipt in the open tab, and sends RETURN when the fuelling
 * cannot be placed. getPrices reads the prices from the table, and programPrices sends them back
 * as PRICE commands.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The fuel dispensers' panel under the receipts: each dispenser's state, fuel, price and the
 * volume and amount of its last fuelling, read from the fuel station's server every few seconds.
 * A finished fuelling is taken onto the receipt on the screen; the dispenser actions of the frame
 * (free, unlock, lock, day/night mode, price programming) go to the server once the frame allows
 * them, as does the reading of the station's state.
 */
class DispenserPanel implements PanelSource {

    /**
     * Column 0 holds the dispenser number sent in commands, column 2 the product code and column 3
     * the price, as chosen and getPrices read them.
     */
    private static final String[] COLUMNS = {"Nr", "Stan", "Paliwo", "Cena", "Litry", "Kwota"};

    private final MainAppFrame frame;
    private final PetrolServer server;
    /**
     * No cell is editable, so the table only shows what the server sent.
     */
    private final DefaultTableModel rows = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(rows);
    private final JLabel mode = new JLabel();
    private final JPanel panel = new JPanel(new BorderLayout(4, 4));

    DispenserPanel(MainAppFrame frame, PetrolServer server, int refreshSeconds) {
        this.frame = frame;
        this.server = server;
        // One row at a time, because every command names a single dispenser.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.add(mode, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new java.awt.Dimension(500, 120));
        panel.add(scroll, BorderLayout.CENTER);
        JPanel keys = new JPanel(new GridLayout(0, 5, 4, 4));
        key(keys, "Na paragon", e -> takeToReceipt());
        key(keys, "Zwolnij", e -> command(DispenserCommand.FreeDispenser, "Zwolnienie dystrybutora", "FREE"));
        key(keys, "Odblokuj", e -> command(DispenserCommand.ForceUnlockDispenser, "Odblokowanie dystrybutora", "UNLOCK"));
        key(keys, "Zablokuj gotowy", e -> command(DispenserCommand.ForceLockReadyDispenser,
                "Zablokowanie gotowego dystrybutora", "LOCK_READY"));
        key(keys, "Zablokuj pracujący", e -> command(DispenserCommand.ForceLockWorkingDispenser,
                "Zablokowanie pracującego dystrybutora", "LOCK_WORKING"));
        // With a null command no dispenser has to be chosen, and the server gets a bare MODE.
        key(keys, "Dzień/noc", e -> command(DispenserCommand.ChangeDayNightMode, "Zmiana trybu dzień/noc", null));
        // Price programming needs the frame's permission; only after it are the prices updated and
        // the table read again.
        key(keys, "Ceny", e -> {
            if (frame.executeDispenserCommand(DispenserCommand.PricesProgramming, "Programowanie cen")) {
                frame.updateDispenserPrices(true);
                refresh();
            }
        });
        key(keys, "Stan stacji", e -> {
            try {
                // A failed station reading is shown to the cashier instead of being passed on.
                frame.syncStationState(true, null, null);
            } catch (StationStateException ex) {
                frame.showError("Stan stacji", ex.getMessage(), ex);
            }
        });
        key(keys, "Odśwież", e -> refresh());
        panel.add(keys, BorderLayout.SOUTH);
        // Fills the table once straight away, so it is not empty until the first tick.
        refresh();
        // the panel of an operator before stops asking once the frame has another one
        new Timer(refreshSeconds * 1000, e -> {
            // Checked on every tick of a timer set to refreshSeconds * 1000 milliseconds, so 5
            // seconds gives 5000.
            if (frame.getDialogHelper() == this) {
                refresh();
            } else {
                ((Timer) e.getSource()).stop();
            }
        }).start();
    }

    private void key(JPanel keys, String text, java.awt.event.ActionListener action) {
        keys.add(frame.createButton(text, Icons.ACTION, true, null, IconPosition.ICON_ON_LEFT, action));
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    /** Reads the dispensers' state again; the dispenser chosen stays chosen. */
    void refresh() {
        // The row index is kept before the rows are cleared and chosen again afterwards if it
        // still exists; a shorter list drops the choice.
        int chosen = table.getSelectedRow();
        try {
            List<String> state = server.readState();
            // The rows are cleared only after readState has succeeded, so a failure keeps the last
            // rows and shows only the error text in the mode label.
            rows.setRowCount(0);
            for (String line : state) {
                if (line.startsWith("DISPENSER ")) {
                    // Cuts off the ten characters of "DISPENSER " and splits the rest on '|', so
                    // one such line fills one row, field by field, in COLUMNS order.
                    rows.addRow((Object[]) line.substring(10).split("\\|"));
                } else if (line.startsWith("MODE ")) {
                    // A MODE line ending in NIGHT shows night mode; anything else shows day mode.
                    mode.setText("Dystrybutory - tryb " + (line.endsWith("NIGHT") ? "nocny" : "dzienny"));
                }
            }
            if (chosen >= 0 && chosen < rows.getRowCount()) {
                table.setRowSelectionInterval(chosen, chosen);
            }
        } catch (StationStateException e) {
            mode.setText(e.getMessage());
        }
    }

    /** The number of the dispenser chosen, or null (told to the cashier) when none is. */
    private String chosen() {
        int row = table.getSelectedRow();
        if (row < 0) {
            frame.showInfo("Dystrybutory", "Wybierz dystrybutor.");
            return null;
        }
        // The number is taken as text from column 0, just as the server sent it.
        return (String) rows.getValueAt(row, 0);
    }

    /** Runs the dispenser action of the frame; allowed, the server carries out the command. */
    private void command(DispenserCommand action, String title, String command) {
        // Commands without a number skip chosen, so no dispenser has to be selected for them.
        String number = command == null ? "" : chosen();
        // Nothing is sent when no row is chosen or the frame refuses the action.
        if (number == null || !frame.executeDispenserCommand(action, title)) {
            return;
        }
        try {
            // FREE for dispenser "3", for example, sends "FREE 3".
            server.command(command == null ? "MODE" : command + " " + number);
        } catch (StationStateException e) {
            frame.showError(title, e.getMessage(), e);
        }
        // Runs after a failed command too, so the table shows what the server has now.
        refresh();
    }

    /** The finished fuelling of the dispenser chosen goes onto the receipt on the screen. */
    private void takeToReceipt() {
        String number = chosen();
        if (number == null) {
            return;
        }
        // The fuelling is taken only when the selected tab shows a receipt; this is checked before
        // anything is sent to the server.
        int tab = frame.getSelectedTabIndex();
        if (tab < 0 || !(frame.getDocumentTabs().getView(tab) instanceof ReceiptPanel)) {
            frame.showInfo("Dystrybutory", "Otwórz paragon.");
            return;
        }
        ReceiptPanel receipt = (ReceiptPanel) frame.getDocumentTabs().getView(tab);
        // True while the server has given the fuelling out but the receipt does not hold it yet;
        // the catch sends it back only in that case.
        boolean taken = false;
        try {
            // The answer's fields are the product code, followed by the two amounts handed to
            // addItem in that order.
            String[] fuelling = server.command("TAKE " + number).split("\\|");
            taken = true;
            Product[] fuel = MainApplication.getDatabaseController().getProductRepository().findByCode(fuelling[0]);
            if (fuel.length == 0) {
                // A code missing from the product list sends the fuelling back at once; this
                // return also skips the final refresh.
                server.command("RETURN " + number);
                frame.showError("Dystrybutory", "Nie ma towaru o kodzie " + fuelling[0]);
                return;
            }
            receipt.getReceipt().addItem(fuel[0], Amount.of(new BigDecimal(fuelling[1])), Amount.of(new BigDecimal(
                    fuelling[2])));
            // Cleared before the receipt is redrawn, so a later failure does not send back a
            // fuelling the receipt already holds.
            taken = false;
            receipt.refresh(true);
        } catch (StationStateException | ItemException | DbException e) {
            MainApplication.getLogger().log(Level.WARNING, "Dystrybutor " + number, e);
            if (taken) {
                try {
                    // A failed return is only logged, so the cashier sees the first error.
                    server.command("RETURN " + number);
                } catch (StationStateException ex) {
                    MainApplication.getLogger().log(Level.WARNING, "Dystrybutor " + number, ex);
                }
            }
            frame.showError("Dystrybutory", e.getMessage());
        }
        refresh();
    }

    /** The price of each fuel on the dispensers. */
    @Override
    public DispenserPrice[] getPrices() {
        // Keyed by product in the order first seen; putIfAbsent keeps the first dispenser's price
        // when several sell the same fuel.
        Map<String, DispenserPrice> prices = new LinkedHashMap<>();
        for (int row = 0; row < rows.getRowCount(); row++) {
            String product = (String) rows.getValueAt(row, 2);
            // Column 3 is parsed as a BigDecimal from the text the server sent.
            prices.putIfAbsent(product, new DispenserPrice(product, Amount.of(new BigDecimal((String) rows.getValueAt(row,
                    3)))));
        }
        return new ArrayList<>(prices.values()).toArray(new DispenserPrice[0]);
    }

    /** Sends each price to the server; writeToHead also shows it on the dispensers' displays. */
    @Override
    public void programPrices(DispenserPrice[] prices, boolean writeToHead) {
        for (DispenserPrice price : prices) {
            try {
                // A price of 5.99 with writeToHead, for example, sends "PRICE <code> 5.99 HEAD";
                // toPlainString keeps the number out of exponent notation.
                server.command("PRICE " + price.getProductCode() + " " + price.getPrice().toBigDecimal().toPlainString()
                        + (writeToHead ? " HEAD" : ""));
            } catch (StationStateException e) {
                // Each price is sent on its own, so one failure is shown and the remaining prices
                // are still sent.
                frame.showError("Ceny na dystrybutorach", e.getMessage(), e);
            }
        }
    }
}
