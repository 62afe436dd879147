/*
 * Close button handler installed by buildLayout: it only asks the screen to refresh its host and
 * stores no result.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {
    final PrepaidBillScreen screen;

    CloseListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.screen.refresh(false);
    }
}
