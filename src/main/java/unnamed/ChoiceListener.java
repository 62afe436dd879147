/*
 * Writes its fixed option text into the screen's active field, then sets the result to OK. The
 * text is written first, so the answer is already in the field when the result is set.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An option of the choice prompt of the prepaid and bill screen: its text is the answer.
 */
class ChoiceListener implements ActionListener {

    final PrepaidBillScreen screen;
    final String option;

    ChoiceListener(PrepaidBillScreen screen, String option) {
        this.screen = screen;
        this.option = option;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        screen.activeField.setText(option);
        screen.setResult(PromptResult.OK);
    }
}
