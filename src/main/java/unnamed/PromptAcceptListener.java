/*
 * Accept or Yes button handler for askYesNo and askInputPrefilled: it stores OK so the waiting
 * session thread stops polling.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PromptAcceptListener implements ActionListener {
    final PrepaidBillScreen screen;

    PromptAcceptListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.screen.setResult(PromptResult.OK);
    }
}
