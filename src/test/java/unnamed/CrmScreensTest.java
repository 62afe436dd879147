/*
 * Starts one frame for the whole class, with a seeded database, text templates holding ${...}
 * placeholders, an RTV card layout and an OfficeProgram on a server socket, then runs three
 * ordered tests on the CRM keys. The tests share the frame, the database and the office socket:
 * the first closes the socket to provoke a print failure and the second reopens it on the same
 * port, so the @Order values must stay as they are. Printing is checked by reading the file whose
 * path the result pane names, and every Swing read or change goes through onEdt.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import stubs.OfficeProgram;

/**
 * The CRM screens of the sale screen's keys: a client contract and the RTV sale with its item
 * tables and warranty, filled in and printed through the office program's stand-in.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CrmScreensTest {

    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;
    /**
     * Kept as a field so the first test can close it and the second can reopen a socket on the
     * same port the frame was configured with.
     */
    private ServerSocket office;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kasa", "Jan", "Kowal", "1", "CASHIER");
        // Product 100 has 3 in warehouse 1 and 2 in warehouse 2; the RTV item table is expected to
        // show 5.000, the sum of both rows. Retail price is 1999.00 and wholesale 1800.00, which
        // the third test relies on.
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Jm VALUES (1, 'szt');"
                + "INSERT INTO Towar (TowId, Kod, Nazwa, Opis1, CenaDet, CenaHurt, Stawka, Aktywny, JMId) VALUES"
                + " (1, '100', 'Telewizor', '55 cali', 1999.00, 1800.00, 1, 1, 1);"
                + "INSERT INTO Istw (TowId, MagId, StanMag) VALUES (1, 1, 3), (1, 2, 2);"
                + "INSERT INTO Customer (Name, TaxId, City) VALUES ('Jan Kowalski', '1111111111', 'Gdańsk');"
                + "INSERT INTO Customer (Name, TaxId, City) VALUES ('Ewa Nowak', '2222222222', 'Sopot')",
                DbUtil.newParams(), "", true);
        // The placeholders name the contract's fields; the first test expects ${Date} as
        // yyyy-MM-dd of today and ${Cashier} as the logged-in operator's first and last name.
        Files.writeString(dir.resolve("umowa.txt"), "Umowa z ${Name} (NIP ${TaxId}), ${Date}, kasjer ${Cashier}");
        Files.writeString(dir.resolve("gwarancja.txt"), "Gwarancja ${Product} ${SerialNumber} na ${Months} mies. dla ${Name}");
        LayoutPanel root = new LayoutPanel("");
        LayoutPanel panel = new LayoutPanel("RTV");
        root.add(0, panel);
        // The card lists codes 100 and 999, but only 100 exists in Towar, so cardItems waits for
        // exactly one row.
        CardItem card = new CardItem("Telewizory", "");
        card.entries().add(new ImageCardEntry("100", "", ImageSource.Database));
        card.entries().add(new ImageCardEntry("999", "", ImageSource.Database));
        panel.cards().add(card);
        CardLayoutFile.write(dir.resolve("cardPanels").resolve("rtvpanels1.xml").toFile(), root);
        // Port 0 picks a free port; the frame's Crm/OoPort is set from getLocalPort, so the office
        // program and the frame meet on it.
        office = new ServerSocket(0);
        new Thread(new OfficeProgram(office)).start();
        frame = Ui.start(dir, url, Map.of("Crm/Enabled", "true", "Crm/OoPort", Integer.toString(office.getLocalPort()),
                "Crm/PlikUmowy", dir.resolve("umowa.txt").toString(), "Crm/PlikGwarancji",
                dir.resolve("gwarancja.txt").toString(), "Crm/KatalogUmow", dir.resolve("umowy").toString(),
                "Paths/DataDirectory", dir + "/", "Printers/OutputFile", dir.resolve("printer.txt").toString()));
        logInAtStart("kasa", "1");
    }

    /**
     * Picks a table by its first column's header, since a dialog holds several tables; returns
     * whatever find yields when none matches.
     */
    private static JTable table(JDialog dialog, String firstColumn) {
        return find(dialog, JTable.class, t -> t.getColumnCount() > 0 && t.getColumnName(0).equals(firstColumn));
    }

    /** The values the contract of the screen is filled with, as shown. */
    private static String value(JDialog dialog, String field) {
        // Scans the Pole table row by row, comparing column 0 with the field name and returning
        // column 1; null when no row has that name.
        JTable values = table(dialog, "Pole");
        for (int i = 0; i < values.getRowCount(); i++) {
            if (values.getValueAt(i, 0).equals(field)) {
                return (String) values.getValueAt(i, 1);
            }
        }
        return null;
    }

    /** The contract printed: the file the office program wrote, as the message names it. */
    private static String printed(String title) throws Exception {
        JOptionPane pane = optionPane(dialog(title, true));
        String message = (String) pane.getMessage();
        answer(pane, JOptionPane.OK_OPTION);
        assertTrue(message.startsWith("Wydrukowano: "), message);
        // 13 is the length of "Wydrukowano: ", so the rest of the message is the path of the file
        // the office program wrote.
        return Files.readString(Path.of(message.substring(13)), StandardCharsets.UTF_8);
    }

    @Test
    @Order(1)
    void aClientContractIsFilledFromTheClientChosenOrEditedAndPrinted() throws Exception {
        await("the CRM keys", () -> button(frame.getContentPane(), "Umowa z klientem"));
        click(frame.getContentPane(), "Umowa z klientem");
        JDialog crm = dialog("Umowa z klientem", false);
        JTable clients = onEdt(() -> table(crm, "Nazwa"));
        assertEquals(2, onEdt(clients::getRowCount));
        onEdt(() -> {
            // Row 1 is the second client, Ewa Nowak, in the order the table lists them; selecting
            // it fills the contract values.
            clients.setRowSelectionInterval(1, 1);
            return null;
        });
        assertEquals("Ewa Nowak", onEdt(() -> value(crm, "Name")));
        click(crm, "Drukuj");
        assertEquals("Umowa z Ewa Nowak (NIP 2222222222), " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + ", kasjer Jan Kowal", printed("Umowa"));

        // a new client typed in the form: the contract and the receipt follow it, and it is stored
        onEdt(() -> {
            // Typing into the named form fields replaces the selected client, and the shown values
            // and the Klient label follow the new text.
            find(crm, JTextField.class, f -> "Name".equals(f.getName())).setText("Adam Nowy");
            find(crm, JTextField.class, f -> "TaxId".equals(f.getName())).setText("3333333333");
            return null;
        });
        assertEquals("Adam Nowy", onEdt(() -> value(crm, "Name")));
        assertTrue(onEdt(() -> labels(crm)).contains("Klient: Adam Nowy"));
        click(crm, "Zapisz klienta");
        JOptionPane saved = optionPane(dialog("Dane klienta", true));
        assertEquals("Zapisano klienta Adam Nowy.", saved.getMessage());
        answer(saved, JOptionPane.OK_OPTION);
        // Two seeded customers plus Adam Nowy stored by Zapisz klienta.
        assertEquals(3, count());

        // With the socket closed the next print cannot connect, and the message names the address
        // and the port still configured.
        office.close();
        click(crm, "Drukuj");
        JOptionPane refused = optionPane(dialog("Umowa", true));
        assertEquals("Nie można połączyć się z programem biurowym 127.0.0.1:" + office.getLocalPort(),
                refused.getMessage());
        answer(refused, JOptionPane.OK_OPTION);
        click(crm, "Zamknij");
        gone(crm);
    }

    /**
     * Opens its own session on the shared url to count rows directly, bypassing the screens.
     */
    private int count() throws Exception {
        var rows = TestDb.open(url).getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM Customer");
        rows.next();
        return rows.getInt(1);
    }

    /** The products of the RTV sale's card Telewizory, once listed. */
    private static JTable cardItems(JDialog rtv) throws Exception {
        click(rtv, "Telewizory");
        // Waits until the table with a Kod column exists and holds one row, since the card's
        // products are listed after the click.
        return await("the card's products", () -> {
            JTable t = table(rtv, "Kod");
            return t != null && t.getRowCount() == 1 ? t : null;
        });
    }

    /** Sells the first product of the items (as a double click does): the receipt's lines. */
    private static JTable sellFirst(JDialog rtv, JTable items) throws Exception {
        onEdt(() -> {
            items.setRowSelectionInterval(0, 0);
            // Runs the table's choose action directly, the same action a double click triggers, so
            // no mouse event is needed.
            items.getActionMap().get("choose").actionPerformed(null);
            return null;
        });
        return onEdt(() -> table(rtv, "Lp"));
    }

    @Test
    @Order(2)
    void theRtvSaleSellsFromTheItemTablesAndFillsTheWarranty() throws Exception {
        // Reopens on the port the frame was started with, because the first test closed the
        // previous socket.
        office = new ServerSocket(office.getLocalPort());
        new Thread(new OfficeProgram(office)).start();
        click(frame.getContentPane(), "Sprzedaż rtv");
        JDialog rtv = dialog("Sprzedaż rtv", false);
        JTable items = cardItems(rtv);
        // Columns in order: code, name, description, retail price, unit, 0.00 and the summed stock
        // 5.000 from both warehouses.
        assertEquals(List.of("100", "Telewizor", "55 cali", "1999.00", "szt", "0.00", "5.000"), onEdt(() -> List.of(
                items.getValueAt(0, 0), items.getValueAt(0, 1), items.getValueAt(0, 2), items.getValueAt(0, 3),
                items.getValueAt(0, 4), items.getValueAt(0, 5), items.getValueAt(0, 6))));
        JTable lines = sellFirst(rtv, items);
        assertEquals("Telewizor", onEdt(() -> lines.getValueAt(0, 1)));

        onEdt(() -> {
            find(rtv, JTextField.class, f -> "Product".equals(f.getName())).setText("Telewizor 55");
            find(rtv, JTextField.class, f -> "SerialNumber".equals(f.getName())).setText("SN-1");
            find(rtv, JTextField.class, f -> "Months".equals(f.getName())).setText("24");
            // Typing part of a tax id into the Client field narrows the client table to the one
            // match, Ewa Nowak with 2222222222.
            find(rtv, JTextField.class, f -> "Client".equals(f.getName())).setText("2222");
            return null;
        });
        JTable clients = onEdt(() -> table(rtv, "Nazwa"));
        assertEquals("Ewa Nowak", onEdt(() -> clients.getRowCount() == 1 ? clients.getValueAt(0, 0) : null));
        onEdt(() -> {
            clients.setRowSelectionInterval(0, 0);
            return null;
        });
        click(rtv, "Drukuj");
        assertEquals("Gwarancja Telewizor 55 SN-1 na 24 mies. dla Ewa Nowak", printed("Umowa gwarancyjna"));
        click(rtv, "Zamknij");
        gone(rtv);
    }

    @Test
    @Order(3)
    void theRtvSaleSellsAtThePriceGroupItsTablesShow() throws Exception {
        // With the price group set to WHOLESALE the item table and the sold line carry CenaHurt,
        // 1800.00, instead of 1999.00.
        MainApplication.getParams().setString("Receipt", "PriceGroup", "WHOLESALE");
        click(frame.getContentPane(), "Sprzedaż rtv");
        JDialog rtv = dialog("Sprzedaż rtv", false);
        JTable items = cardItems(rtv);
        assertEquals("1800.00", onEdt(() -> items.getValueAt(0, 3)));
        JTable lines = sellFirst(rtv, items);
        assertEquals(List.of("1800.00", "0.00"), onEdt(() -> List.of(lines.getValueAt(0, 3), lines.getValueAt(0, 4))));
        click(rtv, "Zamknij");
        gone(rtv);
    }
}
