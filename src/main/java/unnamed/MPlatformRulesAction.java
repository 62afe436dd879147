/*
 * On each menu click, opens a list window of the loyalty rules the database holds for the
 * MPlatform system; the frame shows the window.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Raporty > Wykaz reguł systemu M/platform: the M/platform promotion rules
 * (LoyaltyRule of the system MPlatform) in a list window, as the frame shows its other lists; the
 * rules come from the loyalty system and are only shown.
 */
class MPlatformRulesAction implements ActionListener {

    final MainAppFrame frame;

    MPlatformRulesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new ListEditor is built on every click, with the rules read from the database again,
        // so the list reflects the database at that moment.
        frame.showWindow(new ListEditor(frame, "Wykaz reguł systemu M/platform",
                MainApplication.getDatabase().getLoyaltyRules("MPlatform"), false, true, null), true);
    }
}
