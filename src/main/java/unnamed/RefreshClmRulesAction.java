/*
 * Menu listener that keeps the frame it was built with and, on every click, only asks that frame
 * to refresh the discount rules.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Odśwież reguły rabatowe w CLPS z CLM: refreshes the discount rules.
 */
class RefreshClmRulesAction implements ActionListener {

    final MainAppFrame frame;

    RefreshClmRulesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.refreshDiscountRules();
    }
}
