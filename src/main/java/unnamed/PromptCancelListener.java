/*
 * Cancel or No button handler for askYesNo and askInputPrefilled: it stores CANCEL so the waiting
 * session thread stops polling.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PromptCancelListener implements ActionListener {
    final PrepaidBillScreen screen;

    PromptCancelListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.screen.setResult(PromptResult.CANCEL);
    }
}
