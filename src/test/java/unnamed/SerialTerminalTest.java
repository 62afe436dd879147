/*
 * Drives a card sale through the running frame to a serial terminal over a socat pseudo-terminal
 * pair. start links the two ends, runs a SerialTerminal thread on one end and starts the frame
 * with the other end as the eService port. It then logs a manager in, so that both tests share one
 * frame, one terminal thread and one print file. The tests run in a fixed order: an approved sale
 * of 20, then a declined sale of 40. sale() opens the card payment dialog, types the amount and
 * presses Wykonaj, then polls until a result label appears and closes the dialog.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.SerialTerminal;

/**
 * The card terminal on a serial port (service eService) against its stand-in, over a socat
 * pseudo-terminal pair: the program identifies itself, and a sale is approved or declined.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SerialTerminalTest {

    /**
     * Static, so the single temporary directory holds both tty links and the print file for the
     * whole class.
     */
    @TempDir
    static Path dir;

    private Process socat;
    private SerialTerminal terminal;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        Path pos = dir.resolve("pos-tty");
        Path other = dir.resolve("terminal-tty");
        // socat joins two raw pseudo-terminals, so bytes written to one link come out of the
        // other; echo=0 keeps either side from getting its own bytes back.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pos, "pty,raw,echo=0,link=" + other).start();
        // socat makes the links on its own time, so this waits up to 100 × 50 ms = 5 s for both to
        // exist. If they never appear, the loop just ends and setup goes on.
        for (int i = 0; i < 100 && !(Files.exists(pos) && Files.exists(other)); i++) {
            Thread.sleep(50);
        }
        // The terminal holds the other end, so the frame and the terminal talk only through socat.
        terminal = new SerialTerminal(other.toString(), "4111111111111111", 5000);
        // The terminal runs as its own thread until stop() calls terminal.stop().
        new Thread(terminal, "serial terminal").start();
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER");
        // Settings keys are "Section/Key": the card service is eService on the pos end, and
        // printouts go to p.txt, which the first test reads.
        frame = Ui.start(dir, url, Map.of("CardPayment/Services", "eService", "eService/Port", pos.toString(),
                "Printers/OutputFile", dir.resolve("p.txt").toString()));
        logInAtStart("kier", "1234");
    }

    @AfterAll
    void stop() {
        // The terminal is stopped before socat is destroyed, while its port still exists.
        terminal.stop();
        socat.destroy();
    }

    private String sale(String amount) throws Exception {
        // Queued on the event thread without waiting, so the test thread is free to find the
        // dialog it opens.
        SwingUtilities.invokeLater(frame::cardPaymentSale);
        JDialog view = dialog("Płatność kartą", false);
        onEdt(() -> {
            find(view, JTextField.class, f -> true).setText(amount);
            return null;
        });
        click(view, "Wykonaj");
        String result = null;
        // Polls up to 400 × 50 ms = 20 s. Each round runs on the event thread: it closes the
        // terminal panel once its Zamknij is enabled, then looks for the first label that starts
        // with "Transakcja ". A null result means the loop goes on.
        for (int i = 0; i < 400 && result == null; i++) {
            Thread.sleep(50);
            result = onEdt(() -> {
                // The panel title carries the pos-tty path, so it must match the path given as
                // eService/Port.
                JDialog panel = findDialog("Płatność kartą - Terminal eService (" + dir.resolve("pos-tty") + ")", false);
                if (panel != null && button(panel, "Zamknij").isEnabled()) {
                    button(panel, "Zamknij").doClick();
                }
                return labels(view).stream().filter(t -> t.startsWith("Transakcja ")).findFirst().orElse(null);
            });
        }
        // The payment dialog is closed after the poll, so the next sale starts from the frame
        // alone.
        click(view, "Zamknij");
        gone(view);
        return result;
    }

    @Test
    @Order(1)
    void aSaleGoesThroughTheQueuedPacketsAndTheProgramIdentifiesItself() throws Exception {
        // The amount typed as "20" comes back with two decimals, as 20.00, both in the label and
        // on the printout.
        assertEquals("Transakcja zaakceptowana: 20.00", sale("20"));
        String printed = Files.readString(dir.resolve("p.txt"), StandardCharsets.UTF_8);
        assertTrue(printed.contains("Kod autoryzacji: 000001"), printed);
        assertTrue(printed.contains("Kwota: 20.00"));
        // The identity is recorded by the terminal from what the program sent during the sale.
        assertEquals("160 Example Vendor PC-POS 7", terminal.getProgramIdentity());
    }

    @Test
    @Order(2)
    void aSaleOverTheBalanceIsDeclined() throws Exception {
        assertEquals("Transakcja odrzucona: Brak środków na karcie", sale("40"));
    }
}
