/*
 * Accept button handler for waitForAccept: it stores OK, and any non-null result ends that
 * method's wait.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WaitAcceptListener implements ActionListener {
    final PrepaidBillScreen screen;

    WaitAcceptListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.screen.setResult(PromptResult.OK);
    }
}
