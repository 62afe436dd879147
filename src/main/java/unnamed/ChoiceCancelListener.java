/*
 * Cancel button handler for the choice prompt: it stores CANCEL, which ends the polling loop in
 * askChoice.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChoiceCancelListener implements ActionListener {
    final PrepaidBillScreen screen;

    ChoiceCancelListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.screen.setResult(PromptResult.CANCEL);
    }
}
