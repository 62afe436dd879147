/*
 * UI tests of the petrol variant's dispenser panel, run in a fixed order against FuelStation, a
 * controller the test drives with text commands such as FUEL, TAKE, FREE and STATE. One program,
 * one login and one controller serve all tests (PER_CLASS), so each test starts from the state the
 * one before left. The first test's receipt stays open until the fifth cancels it. The dispenser
 * table is found once in start and read through state and choose.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Path;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainWindow;
import stubs.FuelStation;

/**
 * The petrol edition's dispensers on the sale screen, against the station controller's stand-in:
 * a fuelling taken onto the receipt, the dispenser actions of the frame, the prices programmed and
 * the station's state saved.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FuelStationTest {

    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;
    private FuelStation station;
    /**
     * One row per dispenser, with its state text in column 1.
     */
    private JTable dispensers;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "stacja", "Ewa", "Lis", "1", "CASHIER,MANAGER,PROGRAM_DISPENSER_PRICES,SAVE_STATION_STATE");
        // Both fuels have product type 4. ON costs 6.99 in the database but 6.50 on the
        // controller, so the two prices can be told apart in the tests.
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny, TypTowaru) VALUES ('ON', 'Olej napędowy', 6.99,"
                + " 1, 1, 4);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny, TypTowaru) VALUES ('PB95', 'Benzyna 95', 6.80,"
                + " 1, 1, 4)", DbUtil.newParams(), "", true);
        int port = freePort();
        // The dispenser-to-product pairs come before ';' and the products' prices after it.
        station = new FuelStation("1=ON,2=PB95;ON=6.50,PB95=6.80");
        station.start("localhost", port);
        // RefreshSec 1 makes the panel read the controller every second, which the 1.5-second
        // sleeps below rely on.
        frame = Ui.start(dir, url, Map.of("Application/Variant", "PcPos7Petrol", "Petrol/Port", String.valueOf(port),
                "Petrol/RefreshSec", "1"));
        logInAtStart("stacja", "1");
        // The dispenser table is recognised by its 6 columns and 2 rows, one per configured
        // dispenser.
        dispensers = await("the dispensers", () -> find(frame.getContentPane(), JTable.class,
                t -> t.getColumnCount() == 6 && t.getRowCount() == 2));
    }

    @AfterAll
    void stop() throws Exception {
        station.stop();
    }

    @Test
    @Order(1)
    void aFuellingIsTakenOntoTheReceiptAndTheDispenserFreed() throws Exception {
        // Fuels 20 on dispenser 1.
        assertEquals("OK", station.execute("FUEL 1 20"));
        click(frame.getContentPane(), "Nowy paragon");
        ReceiptPanel panel = await("a receipt tab", () -> frame.getTabCount() == 1 ? (ReceiptPanel) frame
                .getDocumentTabs().getView(0) : null);
        choose(0, "FUELLED");
        click(frame.getContentPane(), "Na paragon");
        await("the fuel line", () -> panel.getReceipt().getItems().size() == 1 ? true : null);
        ReceiptItem line = panel.getReceipt().getItems().get(0);
        // The price comes from the controller, 6.50, not the database's 6.99: 20 × 6.50 = 130.00.
        assertEquals("Olej napędowy 20.000 x 6.50 = 130.00", line.getProduct().getName() + " " + line.getQuantityUnit()
                .format(3) + " x " + line.getPrice().format(2) + " = " + line.getTotalMin().format(2));
        // Taking the fuelling onto the receipt marks the dispenser TAKEN on the controller, with
        // its product, price, quantity and amount.
        assertTrue(station.execute("STATE").contains("DISPENSER 1|TAKEN|ON|6.50|20|130.00"));

        choose(0, "TAKEN");
        click(frame.getContentPane(), "Zwolnij");
        // Freeing a taken dispenser returns it to IDLE.
        await("the dispenser free", () -> state(0).equals("IDLE") ? true : null);

        // a fuelling the receipt does not take (closed to new lines) goes back to the server
        assertEquals("OK", station.execute("FUEL 2 10"));
        onEdt(() -> {
            // A closed receipt cannot take the next fuelling, so the take must fail.
            panel.getReceipt().setOpen(false);
            return null;
        });
        choose(1, "FUELLED");
        click(frame.getContentPane(), "Na paragon");
        // The failure is reported in a modal dialog, which must be acknowledged.
        answer(optionPane(dialog("Dystrybutory", true)), JOptionPane.OK_OPTION);
        // The state is read while the receipt is still closed. The receipt is reopened before any
        // assertion, so a failing check does not leave it closed for later tests.
        String state = station.execute("STATE");
        onEdt(() -> {
            panel.getReceipt().setOpen(true);
            return null;
        });
        // Freeing dispenser 2 leaves it IDLE for the second test.
        assertEquals("OK", station.execute("FREE 2"));
        // Dispenser 2 is still FUELLED rather than TAKEN, so the fuelling went back to the
        // controller.
        assertTrue(state.contains("DISPENSER 2|FUELLED|PB95|6.80|10"));
        assertEquals(1, panel.getReceipt().getItems().size());
    }

    @Test
    @Order(2)
    void theDispenserActionsChangeTheControllersStateAndAWrongOneIsRefused() throws Exception {
        // A ready dispenser can be locked and unlocked. Locking a working one while it is IDLE is
        // refused with the message checked below.
        choose(1, "IDLE");
        click(frame.getContentPane(), "Zablokuj gotowy");
        await("locked", () -> state(1).equals("LOCKED") ? true : null);
        click(frame.getContentPane(), "Odblokuj");
        await("unlocked", () -> state(1).equals("IDLE") ? true : null);
        click(frame.getContentPane(), "Zablokuj pracujący");
        JOptionPane refused = optionPane(dialog("Zablokowanie pracującego dystrybutora", true));
        assertEquals("Dystrybutor 2 w stanie IDLE nie przyjmuje tego polecenia", refused.getMessage());
        answer(refused, JOptionPane.OK_OPTION);
        click(frame.getContentPane(), "Dzień/noc");
        // The day/night button switches the panel's label to the night title.
        await("night", () -> find(frame.getContentPane(), JLabel.class, l -> "Dystrybutory - tryb nocny".equals(l
                .getText())));
    }

    @Test
    @Order(3)
    void thePricesOfTheProductListAreProgrammedAndTheStationsStateIsSaved() throws Exception {
        click(frame.getContentPane(), "Ceny");
        JOptionPane prices = optionPane(dialog("Ceny na dystrybutorach", true));
        // The prompt lists the database prices, so ON shows 6.99 rather than the controller's
        // 6.50.
        assertEquals("Zaprogramować ceny na dystrybutorach?\nON: 6.99\nPB95: 6.80", prices.getMessage());
        answer(prices, JOptionPane.YES_OPTION);
        // Once confirmed, the controller's dispenser 1 carries the new price.
        await("the new price", () -> station.execute("STATE").contains("DISPENSER 1|IDLE|ON|6.99") ? true : null);

        click(frame.getContentPane(), "Stan stacji");
        JOptionPane state = optionPane(dialog("Stan stacji", true));
        // The ON tank line carries the 20 sold in the first test.
        assertTrue(state.getMessage().toString().contains("TANK ON|9980|20"));
        answer(state, JOptionPane.YES_OPTION);
        // The saved confirmation comes in a dialog with an empty title.
        JOptionPane saved = optionPane(dialog("", true));
        assertEquals("Zapisano dokument Stan Stacji", saved.getMessage());
        answer(saved, JOptionPane.OK_OPTION);
        // The 20 sold reaches the saved station state in the database.
        assertEquals(20, DbUtil.querySingle(TestDb.open(url), "SELECT Sold FROM StationStateLine WHERE Product = 'ON'",
                DbUtil.newParams(), null, true).getDecimal("Sold").intValue());

        click(frame.getContentPane(), "Stan stacji");
        answer(optionPane(dialog("Stan stacji", true)), JOptionPane.YES_OPTION);
        javax.swing.JDialog overwrite = dialog("Dokument Stan Stacji", true);
        // The second save finds the document already there, and declining the overwrite must leave
        // the first one alone.
        answer(optionPane(overwrite), JOptionPane.NO_OPTION);
        gone(overwrite);
        // Only one StationState row remains after the declined overwrite.
        assertEquals(1, DbUtil.querySingle(TestDb.open(url), "SELECT COUNT(*) AS N FROM StationState",
                DbUtil.newParams(), null, true).getInt("N"));
    }

    @Test
    @Order(4)
    void theWindowRegisteredWithTheFuelSiteControllerHearsAFuellingStartAndEnd() throws Exception {
        // Events arrive off the test thread, so the list is safe to append to while await reads
        // it.
        java.util.List<PetrolTankEvent> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The proxy implements MainWindow. equals is answered by identity so that removeListener
        // can find it later. Any other call is recorded with its first argument taken as a
        // PetrolTankEvent.
        MainWindow ear = (MainWindow) java.lang.reflect.Proxy.newProxyInstance(MainWindow.class.getClassLoader(),
                new Class<?>[] {MainWindow.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    heard.add((PetrolTankEvent) args[0]);
                    return null;
                });
        onEdt(() -> {
            // Both the frame's registration and the listener are set on the event thread.
            frame.registerBesListener();
            MainApplication.getBest().addListener(ear);
            return null;
        });
        Thread.sleep(1500); // the first reading of the dispensers
        assertEquals("OK", station.execute("FUEL 2 10"));
        await("the start", () -> heard.contains(PetrolTankEvent.st_PetrolTankStart) ? true : null);
        // Taking and then freeing the dispenser ends the fuelling and produces the end event.
        station.execute("TAKE 2");
        station.execute("FREE 2");
        await("the end", () -> heard.contains(PetrolTankEvent.st_PetrolTankEnd) ? true : null);
        // Exactly the start and the end are heard, nothing else.
        assertEquals(2, heard.size());
        onEdt(() -> {
            // Unregistering keeps the proxy from getting events in the next test.
            frame.unregisterBesListener();
            MainApplication.getBest().removeListener(ear);
            return null;
        });
    }

    @Test
    @Order(5)
    void aChangeOfOperatorLeavesOnePanelAndTheOneBeforeAsksNoMore() throws Exception {
        // The receipt left open by the first test is cancelled, so no receipt tab remains.
        click(frame.getContentPane(), "Anuluj paragon");
        answer(optionPane(dialog("Paragon", true)), JOptionPane.YES_OPTION);
        await("the tab closed", () -> frame.getTabCount() == 0 ? true : null);
        javax.swing.SwingUtilities.invokeLater(frame::changeOperator);
        logIn(dialog(LOGIN, false), "stacja", "1");
        click(dialog("Operator", false), "OK");
        JTable shown = await("the new panel", () -> find(frame.getContentPane(), JTable.class,
                t -> t.getColumnCount() == 6 && t != dispensers));
        java.util.List<JTable> tables = new java.util.ArrayList<>();
        onEdt(() -> {
            collect(frame.getContentPane(), JTable.class, tables);
            return null;
        });
        // Only one 6-column table remains in the frame, so the old panel was removed and not
        // stacked.
        assertEquals(1, tables.stream().filter(t -> t.getColumnCount() == 6).count());
        assertEquals("OK", station.execute("FUEL 1 5"));
        await("the fuelling shown", () -> "FUELLED".equals(shown.getValueAt(0, 1)) ? true : null);
        Thread.sleep(1500); // a reading of the panel before, were its timer still running
        // dispensers still points at the old panel's table. It stays IDLE, so it no longer reads
        // the controller even though dispenser 1 is now FUELLED.
        assertEquals("IDLE", state(0));
    }

    private void choose(int row, String state) throws Exception {
        // Waits for the row to reach the state before selecting it, so the following button acts
        // on that state.
        await("dispenser " + (row + 1) + " " + state, () -> state(row).equals(state) ? true : null);
        onEdt(() -> {
            dispensers.setRowSelectionInterval(row, row);
            return null;
        });
    }

    private String state(int row) {
        // A row that does not exist yet gives "" instead of an exception, so await keeps polling.
        return row < dispensers.getRowCount() ? (String) dispensers.getValueAt(row, 1) : "";
    }
}
