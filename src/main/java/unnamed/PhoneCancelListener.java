/*
 * Cancel button handler for askPhoneNumber: it stores CANCEL and ends the polling loop, though the
 * typed text is still read and returned.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PhoneCancelListener implements ActionListener {
    final PrepaidBillScreen screen;

    PhoneCancelListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.screen.setResult(PromptResult.CANCEL);
    }
}
