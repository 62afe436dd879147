/*
 * Opens a list window of the PcLoyalty rules that the database returns. Each click runs a new
 * query, wraps the result in a new ListEditor and passes it to the frame to show.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Raporty > Wykaz reguł systemu PC-Loyalty: the PC-Loyalty promotion rules
 * (LoyaltyRule of the system PcLoyalty) in a list window, as the frame shows its other lists; the
 * rules come from the loyalty system and are only shown.
 */
class PcLoyaltyRulesAction implements ActionListener {

    /**
     * The frame that builds the list window and shows it.
     */
    final MainAppFrame frame;

    PcLoyaltyRulesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showWindow(new ListEditor(frame, "Wykaz reguł systemu PC-Loyalty",
                MainApplication.getDatabase().getLoyaltyRules("PcLoyalty"), false, true, null), true);
    }
}
