/*
 * Drives Acr83Reader with the stubs.PinpadLoader wrapper over a temporary directory. The text
 * shown is read back from pinpad-display.txt, and key entries are queued as lines in
 * pinpad-keys.txt before each requestKeyInput call. The order of the calls matters: each typed
 * line is used once, so the third call finds nothing and times out.
 */
package pl.com.galnolix.pinpad.acr83;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pinpad.EPinpadException;

/**
 * The ACR83 pinpad through the library wrapper class named (its stand-in): a text shown, and key
 * entries ended by ENTER, CANCEL and the timeout; a wrapper that does not load.
 */
class PinpadTest {

    @TempDir
    Path dir;

    /**
     * Appends one line per call and creates the file on first use, so entries queue up in the
     * order they are typed.
     */
    private void type(String line) throws Exception {
        Files.writeString(dir.resolve("pinpad-keys.txt"), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    @Test
    void thePinpadShowsATextAndReadsKeyEntries() throws Exception {
        Acr83Reader pinpad = new Acr83Reader("stubs.PinpadLoader", dir.toString());
        pinpad.displayMessage("Podaj kwotę");
        // The display line is 32 characters: ę shows as ?, and the 11 characters are padded with
        // 21 spaces.
        assertEquals("Podaj kwot?                     ", Files.readAllLines(dir.resolve("pinpad-display.txt")).get(0));

        type("2000");
        PinpadResponse entry = pinpad.requestKeyInput(0, 1, 7, true, 5, true);
        assertEquals(PinpadKey.ENTER, entry.getKey());
        assertEquals("2000", entry.getText());

        type("CANCEL");
        assertEquals(PinpadKey.CANCEL, pinpad.requestKeyInput(0, 1, 7, true, 5, true).getKey());

        long start = System.currentTimeMillis();
        // With no line left, the call ends in TIMEOUT. The fifth argument is 1 here, and at least
        // 1000 ms must pass before it returns.
        assertEquals(PinpadKey.TIMEOUT, pinpad.requestKeyInput(0, 1, 7, true, 1, true).getKey());
        assertTrue(System.currentTimeMillis() - start >= 1000);
        pinpad.disconnect();
    }

    @Test
    void aWrapperThatDoesNotLoadIsAPinpadError() {
        assertThrows(EPinpadException.class, () -> new Acr83Reader("stubs.NoSuchLoader", dir.toString()));
    }
}
