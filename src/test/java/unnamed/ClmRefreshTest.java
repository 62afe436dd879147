/*
 * Drives the Konfiguracja menu of a started frame against a ClpsServer that listens on a free port
 * and reads rules.txt from the temporary directory, then checks both the messages shown and what
 * the server holds. The refresh helper needs its dialogs in a set order: the menu item first
 * raises a yes/no question under the title, and only after YES does a second pane with the same
 * title show the result, which is read before it is dismissed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ClpsServer;

/**
 * The Konfiguracja items that ask the CLPS server (its stand-in) to refresh from CLM: the rules
 * refreshed and counted, and the cards the server has no data for refused.
 */
class ClmRefreshTest {

    /**
     * Static, so one directory serves both the server, which reads rules.txt from it, and
     * Ui.start.
     */
    @TempDir
    static Path dir;

    private static String refresh(MainAppFrame frame, String item, String title) throws Exception {
        menu(frame, "Konfiguracja", item);
        answer(optionPane(dialog(title, true)), JOptionPane.YES_OPTION);
        JOptionPane result = optionPane(dialog(title, true));
        String message = String.valueOf(result.getMessage());
        answer(result, JOptionPane.OK_OPTION);
        return message;
    }

    @Test
    void theServerRefreshesTheRulesAndRefusesWhatItHasNoDataFor() throws Exception {
        // Four lines with one empty: the refresh is expected to report and hold 3 rules, so the
        // empty line is not counted.
        Files.write(dir.resolve("rules.txt"), List.of("R1;5%", "R2;10%", "", "R3;2 za 1"));
        // Port 0 lets the socket bind any free port; getPort reads back the one chosen, which goes
        // into Clm/Address.
        ClpsServer server = new ClpsServer(0, dir);
        server.start();
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER");
        MainAppFrame frame = Ui.start(dir, url, Map.of("Clm/Address", "127.0.0.1:" + server.getPort()));
        logInAtStart("kier", "1234");

        assertEquals("Serwer CLPS odświeżył z CLM 3 pozycji.",
                refresh(frame, "Odswiez reguly rabatowe w CLPS z CLM Comarch", "Reguly rabatowe"));
        assertEquals(3, server.held.get("RULES").size());
        // The cards are refreshed against the same server, whose directory has no card data, so
        // the result pane carries the server's error text instead of a count.
        String refused = refresh(frame, "Odswiez karty rabatowe w CLPS z CLM Comarch", "Karty rabatowe");
        assertTrue(refused.startsWith("Serwer CLPS: ERROR Brak danych CLM"), refused);
    }
}
