/*
 * Ticks both loyalty systems on the settings page of the started program and checks each server
 * connection against one local loyalty server. On save, a fixed run of modal dialogs is answered
 * in order. The test then checks that the two discount rules reached the database, that the second
 * system is marked installed with its timestamp reset, that the last import is cleared, and that
 * the settings file lists the chosen systems.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.LoyaltyServer;

/**
 * The loyalty systems' page of the settings: PC-Loyalty online and Loyalty Point ticked, their
 * servers checked, PC-Loyalty's discount rules taken into the rule list, Loyalty Point installed,
 * and the choice saved in the settings file.
 */
class LoyaltySettingsTest {

    @TempDir
    static Path dir;

    @Test
    void pcLoyaltyIsCheckedTakesItsRulesAndIsSaved() throws Exception {
        // Files the loyalty server reads from dir: one card, and two rules whose names are looked
        // for in the database at the end.
        Files.write(dir.resolve("cards.txt"), List.of("2900000000001;10;500;95;ACTIVE"));
        Files.write(dir.resolve("rules.txt"), List.of("1;Mleko 2 za 1;2", "2;Rabat 5% na pieczywo;1"));
        // Port 0 lets the system pick a free port, read back with getPort.
        LoyaltyServer server = new LoyaltyServer(0, dir, 100, new BigDecimal("10.00"));
        server.start();
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER");
        // Both systems point at the same server.
        MainAppFrame frame = Ui.start(dir, url, Map.of("Modules/PcLoyalty", "true", "PcLoyaltyService/Address",
                "127.0.0.1:" + server.getPort(), "Modules/LoyaltyPoint", "true", "LoyaltyPointService/Address",
                "127.0.0.1:" + server.getPort()));
        logInAtStart("kier", "1234");

        menu(frame, "Konfiguracja", "Lokalne parametry programu");
        JDialog settings = dialog("Lokalne parametry programu", false);
        onEdt(() -> {
            // Tab 1 holds the loyalty systems.
            find(settings, JTabbedPane.class, t -> true).setSelectedIndex(1);
            for (String system : new String[] {"System lojalnościowy PC-Loyalty online", "System lojalnościowy Loyalty Point"}) {
                JLabel label = find(settings, JLabel.class, l -> system.equals(l.getText()));
                // Each checkbox sits just before its label in the parent's z-order, so the box is
                // found at the label's index minus one.
                JCheckBox box = (JCheckBox) label.getParent().getComponent(label.getParent().getComponentZOrder(label) - 1);
                box.setSelected(true);
            }
            // A value of 1 asks the save to fetch the discount rules, which is why the rules
            // dialog appears below.
            find(settings, JTextField.class, f -> "ImportDiscountRules".equals(f.getName())).setText("1");
            return null;
        });
        click(settings, "Sprawdz polaczenie z serwisem PC Loyalty");
        JOptionPane checked = optionPane(dialog("Poprawne parametry", true));
        assertEquals("Uzyskano połączenie z serwisem PC-Loyalty.", checked.getMessage());
        answer(checked, JOptionPane.OK_OPTION);
        click(settings, "Sprawdz polaczenie z serwisem Loyalty Point");
        checked = optionPane(dialog("Poprawne parametry", true));
        assertEquals("Uzyskano połączenie z serwisem Loyalty Point.", checked.getMessage());
        answer(checked, JOptionPane.OK_OPTION);

        // Saving raises modal dialogs in a fixed order, each answered before the next is awaited.
        // The rules dialog reports the two rules from rules.txt.
        click(settings, "Zapisz");
        // the default system stays ticked: PC-Loyalty online and Loyalty Point each work alone
        answer(optionPane(dialog("Systemy lojalnościowe", true)), JOptionPane.OK_OPTION);
        answer(optionPane(dialog("Systemy lojalnościowe", true)), JOptionPane.OK_OPTION);
        JOptionPane rules = optionPane(dialog("Reguły rabatowe", true));
        assertEquals("Pobrano reguły rabatowe systemu PC-Loyalty: 2.", rules.getMessage());
        answer(rules, JOptionPane.OK_OPTION);
        answer(optionPane(dialog("Systemy lojalnościowe", true)), JOptionPane.OK_OPTION);

        // Both rule names from rules.txt are stored under the first system.
        assertEquals(2, DbUtil.querySingle(TestDb.open(url), "SELECT COUNT(*) AS N FROM LoyaltyRule WHERE System ="
                + " 'PcLoyalty' AND Name IN ('Mleko 2 za 1', 'Rabat 5% na pieczywo')", DbUtil.newParams(), null,
                true).getInt("N"));
        // Loyalty Point installed, the time it was taken kept, the next exchange takes all data again
        assertEquals("1", DbUtil.querySingle(TestDb.open(url), "SELECT Wartosc FROM Konfig WHERE Sekcja ="
                + " 'LoyaltyPointService' AND Klucz = 'Status'", DbUtil.newParams(), null, true).getString("Wartosc"));
        // The kept timestamp starts with 1970, the epoch.
        assertTrue(DbUtil.querySingle(TestDb.open(url), "SELECT Wartosc FROM Konfig WHERE Sekcja = 'Lojalnosc' AND"
                + " Klucz = 'LoyaltyPointTimestamp'", DbUtil.newParams(), null, true).getString("Wartosc").startsWith("1970"));
        // The last import's value is emptied, so the next exchange takes all data again.
        assertEquals("", DbUtil.querySingle(TestDb.open(url), "SELECT Wartosc FROM ParamConfig WHERE Nazwa = '"
                + ExportWorker.LAST_IMPORT + "'", DbUtil.newParams(), null, true).getString("Wartosc"));
        // The saved list starts with the default system, followed by the two that were ticked.
        List<String> ini = Files.readAllLines(dir.resolve("pcpos7.ini"));
        assertTrue(ini.contains("LoyaltyService=DefaultLoyalty,PCLoyalty,LoyaltyPoint"), ini.toString());
        assertTrue(ini.contains("ImportDiscountRules=1"), ini.toString());
    }
}
