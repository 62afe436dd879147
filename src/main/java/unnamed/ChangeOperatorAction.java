/*
 * Forwards the menu event to the frame's changeOperator, ignoring the event itself; it holds no
 * state besides the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Zmiana operatora: changes the operator.
 */
class ChangeOperatorAction implements ActionListener {

    final MainAppFrame frame;

    ChangeOperatorAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.changeOperator();
    }
}
