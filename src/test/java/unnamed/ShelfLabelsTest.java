/*
 * Drives a manager's label and prepaid settings through the frame, with the database, frame and
 * PrepaidProvider shared by ordered tests. start seeds a VAT rate, two assortment groups and one
 * product in each. It starts the provider on a free port with its catalogue, then the frame with
 * prepaid on. Test 1 enables automatic labels and checks the lead times. Test 2 relies on that
 * dialog's state to choose products. Test 3 stops the provider, so it must run last. stored()
 * reads back the AutoLabels rows of Konfig or the lines of any query aliased Line.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.PrepaidProvider;

/**
 * A manager's settings of the sale's add-ons: the automatic shelf labels with their lead times
 * and the products chosen for labels, the import of the prepaid codes and the provider's item.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShelfLabelsTest {

    /**
     * The title of the label settings dialog, used to find it each time it opens.
     */
    private static final String TITLE = "Ustawienia dotyczace wydruku etykiet";

    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;
    private PrepaidProvider provider;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1", "MANAGER");
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Asort VALUES (1, 'Nabiał'); INSERT INTO Asort VALUES (2, 'Pieczywo');"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny, AsId) VALUES ('100', 'Mleko', 4.00, 1, 1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny, AsId) VALUES ('200', 'Chleb', 5.00, 1, 1, 2)",
                DbUtil.newParams(), "", true);
        int port = freePort();
        // The catalogue string is what the provider offers. The import test expects three codes
        // from it.
        provider = new PrepaidProvider("Orange=10,20;Play=25");
        provider.start("localhost", port);
        frame = Ui.start(dir, url, Map.of("Prepaid/Enabled", "true", "Prepaid/ImportEnabled", "true",
                "Prepaid/Providers", "BillBird", "Prepaid/Port", String.valueOf(port)));
        logInAtStart("kier", "1");
    }

    @AfterAll
    void stop() throws Exception {
        provider.stop();
    }

    @Test
    @Order(1)
    void theLeadTimesAreCheckedSavedAndReadBackAtTheNextOpen() throws Exception {
        menu(frame, "Konfiguracja", "Automatyczny wydruk etykiet");
        JDialog settings = dialog(TITLE, false);
        click(settings, "Czy wlaczyc automatyczny wydruk etykiet");
        List<JTextField> fields = fields(settings);
        // The first four text fields hold start hour, start minute, end hour and end minute. They
        // are saved as StartOffset 01:30 and EndOffset 02:05.
        type(fields, "25", "30", "2", "5");
        click(settings, "Zapisz");
        JOptionPane wrong = optionPane(dialog("Blad", true));
        // An hour of 25 is refused, and the dialog stays open.
        assertEquals("Zly format godzinowy", wrong.getMessage());
        answer(wrong, JOptionPane.OK_OPTION);
        // The refused hour field is cleared and the other three keep their text.
        assertEquals("[, 30, 2, 5]", onEdt(() -> texts(fields)));

        type(fields, "1", "30", "2", "5");
        onEdt(() -> {
            // The only spinner sets MaxLabels.
            find(settings, JSpinner.class, s -> true).setValue(5);
            return null;
        });
        click(settings, "Automatyczny wydruk etykiet z paragonu przy jego zapisie");
        click(settings, "Zapisz");
        gone(settings);
        // stored lists the keys in alphabetic order. PrintSelectedItems is 0 because its box was
        // left alone.
        assertEquals("EndOffset=02:05, MaxLabels=5, PrintOnReceiptSave=1, PrintSelectedItems=0, StartOffset=01:30",
                stored("Klucz <> 'SelectedProducts'"));

        menu(frame, "Konfiguracja", "Automatyczny wydruk etykiet");
        JDialog again = dialog(TITLE, false);
        List<JTextField> read = fields(again);
        // The reopened dialog shows the stored times as unpadded numbers, 1 and not 01.
        assertEquals("[1, 30, 2, 5]", onEdt(() -> texts(read)));
        assertTrue(onEdt(() -> find(again, JCheckBox.class, c -> c.getText().startsWith("Czy wlaczyc")).isSelected()));
        click(again, "Zamknij");
        gone(again);
    }

    @Test
    @Order(2)
    void theProductsChosenAreKeptOnlyWhenSaved() throws Exception {
        menu(frame, "Konfiguracja", "Automatyczny wydruk etykiet");
        JDialog settings = dialog(TITLE, false);
        click(settings, "Automatyczny wydruk \"wybranych\" pozycji po wprowadzeniu na paragon");
        // The button is enabled after the click has been handled, so the test waits for it rather
        // than clicking at once.
        await("the products' key", () -> button(settings, "Wybierz produkty").isEnabled() ? true : null);
        click(settings, "Wybierz produkty");
        JDialog picker = picker();
        JTable table = onEdt(() -> find(picker, JTable.class, t -> true));
        assertEquals(2, (int) onEdt(table::getRowCount));
        onEdt(() -> {
            // The group filter is set first and the first row selected. Then the action the table
            // binds to a space key release is run, which ticks that row's product.
            find(picker, JComboBox.class, c -> true).setSelectedItem("Nabiał");
            table.setRowSelectionInterval(0, 0);
            Object name = table.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke
                    .getKeyStroke(java.awt.event.KeyEvent.VK_SPACE, 0, true));
            table.getActionMap().get(name).actionPerformed(null);
            return null;
        });
        assertEquals("Mleko", onEdt(() -> table.getValueAt(0, 1)));
        // Zapisz in the picker stores SelectedProducts at once as the TowId of each chosen
        // product, before the settings dialog is saved.
        click(picker, "Zapisz");
        gone(picker);
        assertEquals("SelectedProducts=" + id("Mleko"), stored("Klucz = 'SelectedProducts'"));

        click(settings, "Wybierz produkty");
        JDialog again = picker();
        // Row 1, column 0 is drawn by a JCheckBox renderer, and its tick shows the choice saved
        // before.
        assertTrue(onEdt(() -> ((JCheckBox) find(again, JTable.class, t -> true).getCellRenderer(1, 0)
                .getTableCellRendererComponent(find(again, JTable.class, t -> true), null, false, false, 1, 0))
                .isSelected()), "Mleko chosen before");
        click(again, "<HTML><BR>Odznacz<BR>wszystkie");
        // Closing with Zamknij after unticking all keeps the stored choice, as the next assertion
        // checks.
        click(again, "Zamknij");
        gone(again);
        assertEquals("SelectedProducts=" + id("Mleko"), stored("Klucz = 'SelectedProducts'"));
        click(settings, "Zapisz");
        gone(settings);
        // PrintSelectedItems is written only by the settings dialog's own Zapisz.
        assertEquals("PrintSelectedItems=1", stored("Klucz = 'PrintSelectedItems'"));
    }

    @Test
    @Order(3)
    void thePrepaidCodesAreImportedAndTheProviderShowsItsProducts() throws Exception {
        menu(frame, "Konfiguracja", "Doładowania pre-paid", "Import kodow doladowan");
        JOptionPane imported = optionPane(dialog("Import kodów doładowań", true));
        assertEquals("Zaimportowano kodów doładowań: 3", imported.getMessage());
        answer(imported, JOptionPane.OK_OPTION);
        // Each imported code is an open-price product with TypTowaru 3: BILL, PP-ORANGE and
        // PP-PLAY.
        assertEquals("BILL 3, PP-ORANGE 3, PP-PLAY 3", stored("SELECT Kod || ' ' || TypTowaru AS Line FROM Towar"
                + " WHERE CenaOtwarta = 1 ORDER BY Kod"));

        menu(frame, "Konfiguracja", "Doładowania pre-paid", "BillBird");
        JOptionPane products = optionPane(dialog("BillBird", true));
        assertTrue(products.getMessage().toString().contains("PP-PLAY - Doładowanie Play"));
        answer(products, JOptionPane.OK_OPTION);

        // With the provider stopped, the same menu item reports that there is no connection
        // instead of listing products.
        provider.stop();
        menu(frame, "Konfiguracja", "Doładowania pre-paid", "BillBird");
        JOptionPane down = optionPane(dialog("BillBird", true));
        assertTrue(down.getMessage().toString().startsWith("Brak połączenia z dostawcą"));
        answer(down, JOptionPane.OK_OPTION);
    }

    /** The product picker: the dialog with the table of products. */
    private static JDialog picker() throws Exception {
        // await keeps calling until a non-null result. The picker is the showing dialog that
        // contains a JTable.
        return await("the product picker", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && find((JDialog) window, JTable.class,
                        t -> true) != null) {
                    return (JDialog) window;
                }
            }
            return null;
        });
    }

    private static List<JTextField> fields(JDialog settings) throws Exception {
        return onEdt(() -> {
            List<JTextField> found = new ArrayList<>();
            collect(settings, JTextField.class, found);
            // Keeps the first four text fields in the order collect finds them. The time fields
            // must come first in the dialog.
            return found.subList(0, 4);
        });
    }

    private static void type(List<JTextField> fields, String... texts) throws Exception {
        onEdt(() -> {
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
            return null;
        });
    }

    /**
     * Reads Swing state, so it is called only inside onEdt.
     */
    private static String texts(List<JTextField> fields) {
        List<String> texts = new ArrayList<>();
        fields.forEach(f -> texts.add(f.getText()));
        return texts.toString();
    }

    private String id(String name) throws Exception {
        // The name is pasted into the SQL. TowId is cast so that it compares as text with the
        // stored SelectedProducts value.
        return stored("SELECT CAST(TowId AS VARCHAR) AS Line FROM Towar WHERE Nazwa = '" + name + "'");
    }

    /** The AutoLabels settings matching the condition (key=value), or the lines of a query. */
    private String stored(String sql) throws Exception {
        // A bare condition is wrapped into the AutoLabels query, ordered by key: "Klucz =
        // 'PrintSelectedItems'" gives "PrintSelectedItems=1". A full query must name its column
        // Line.
        if (!sql.startsWith("SELECT")) {
            sql = "SELECT Klucz || '=' || Wartosc AS Line FROM Konfig WHERE Sekcja = 'AutoLabels' AND " + sql
                    + " ORDER BY Klucz";
        }
        StringBuilder lines = new StringBuilder();
        DeviceIterator rows = DbUtil.query(TestDb.open(url), sql, DbUtil.newParams(), null, true);
        while (rows.hasNext()) {
            // Rows are joined with ", ", so no rows give the empty string.
            lines.append(lines.length() == 0 ? "" : ", ").append(rows.next().getString("Line"));
        }
        rows.close();
        return lines.toString();
    }
}
