/*
 * Runs the main window once against a fresh test database, with a manager logged in and printer
 * output and MSR input redirected to files in the temporary directory. The tests share that window
 * and run in order. First a pending card slip is printed from the Kontrola menu. Then a track line
 * written to the MSR file appears in the reader test dialog. Finally a module's settings are read
 * back through RecordListFactory.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Kontrola: the card slips kept for later are printed once, and the MSR reader test shows the card
 * swiped through the reader's stand-in.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CardControlTest {

    /**
     * Static, so the same directory serves every test of the single class instance.
     */
    @TempDir
    static Path dir;

    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER");
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", dir.resolve("p.txt").toString(),
                "Devices/MsrInput", dir.resolve("msr.txt").toString()));
        logInAtStart("kier", "1234");
    }

    @Test
    @Order(1)
    void thePendingCardSlipsArePrintedOnce() throws Exception {
        MainApplication.getCardReceipts().add("Potwierdzenie karty płatniczej", List.of("Kwota: 7.50", "KOPIA DLA SPRZEDAWCY"));
        menu(frame, "Kontrola", "Wydruk zaleglych pokwitowan kart platniczych");
        // The lambda yields null until the file holds the copy line, then yields the whole
        // printout, which await hands back.
        String printed = await("the printout", () -> Files.exists(dir.resolve("p.txt"))
                && Files.readString(dir.resolve("p.txt"), StandardCharsets.UTF_8).contains("KOPIA")
                ? Files.readString(dir.resolve("p.txt"), StandardCharsets.UTF_8) : null);
        assertTrue(printed.contains("Kwota: 7.50\nKOPIA DLA SPRZEDAWCY"), printed);
        // Printing empties the pending list, so the slip is printed only once.
        assertEquals(0, MainApplication.getCardReceipts().getPending().size());
    }

    @Test
    @Order(2)
    void theMsrTestShowsTheCardSwiped() throws Exception {
        menu(frame, "Kontrola", "Test czytnika kart magnetycznych MSR");
        JDialog test = dialog("Test czytnika kart magnetycznych MSR", false);
        Files.writeString(dir.resolve("msr.txt"), ";4111111111111111=2812101?\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        // The expiry shows as month/year: the digits 2812 after = become 12/28.
        assertEquals("Numer karty: 4111111111111111, ważna do: 12/28", await("the card",
                () -> labels(test).stream().filter(t -> t.startsWith("Numer karty")).findFirst().orElse(null)));
        click(test, "Zamknij");
        gone(test);
    }

    @Test
    @Order(3)
    void aModuleReadsItsSettings() throws Exception {
        MainApplication.getSettingsStore().setValue("PetrolService", "HideDispensersFrame", "1");
        TerminalContext context = RecordListFactory.getContext(MainApplication.getSettingsStore(), "PetrolService");
        assertTrue(context.getBoolean("HideDispensersFrame", false));
        // PortRead was never set, so getInt returns the default it is given.
        assertEquals(46983, context.getInt("PortRead", 46983));
    }
}
