/*
 * Starts the program in the parameter configuration mode with a manager account and checks that
 * its main view is a ParamConfigView, whose button opens the program parameters dialog that
 * Zamknij then closes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configuration mode: its main view offers the settings in place of the sale. */
class ParamConfigModeTest {

    @TempDir
    static Path dir;

    @Test
    void theConfigurationViewOpensTheProgramParameters() throws Exception {
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER");
        MainAppFrame frame = Ui.start(dir, url, Map.of("Application/Mode", "PcPos7_Param_Config"));
        logInAtStart("kier", "1234");

        // The main view is read on the event thread, like every other Swing state in these tests.
        assertTrue(onEdt(() -> frame.getMainView()) instanceof ParamConfigView);
        await("the settings' buttons", () -> button(frame.getContentPane(), "Parametry programu"));
        click(frame.getContentPane(), "Parametry programu");
        JDialog params = dialog("Parametry programu", false);
        click(params, "Zamknij");
        // The test ends only once the dialog has closed.
        gone(params);
    }
}
