/*
 * Checks that each message bundle class finds its resource and returns the stored text for a key,
 * including a key and value with Polish letters and a format string filled with a count.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void eachBundleIsFoundAndServesItsKeys() {
        // Only the lookup of ReportsMessages is checked here, not any of its keys.
        assertNotNull(ReportsMessages.getInstance());
        assertEquals("Trwa eksport do Excel",
                ReportsMessages2.getInstance().getString("TVEPcPosReport.Trwa_eksport_do_Excel"));
        // Non-ASCII key and value are stored escaped in the file.
        assertEquals("Sprzeda\u017c rtv", Messages2.getBundle().getString("TMainAppFrame.Sprzeda\u017c_rtv"));
        // MainAppFrame formats the count into this text.
        assertEquals("Znaleziono i zmieniono 3",
                String.format(Messages.getBundle().getString("TMainAppFrame.Znaleziono_i_zmieniono"), 3));
        assertEquals("System flotowy PC FLOTA",
                Messages3.getBundle().getString("TLoyaltyPan.System_flotowy_PC_FLOTA"));
    }
}
