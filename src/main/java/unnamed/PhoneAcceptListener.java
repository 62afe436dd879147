/*
 * Accept button handler for askPhoneNumber: it stores OK, which ends that method's polling loop so
 * the typed number is returned.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PhoneAcceptListener implements ActionListener {
    final PrepaidBillScreen screen;

    PhoneAcceptListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.screen.setResult(PromptResult.OK);
    }
}
