/*
 * Menu action that asks the main frame to exit, passing false to exitProgram.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Zakończ: exits the program, with its checks.
 */
class ExitAction implements ActionListener {

    final MainAppFrame frame;

    ExitAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.exitProgram(false);
    }
}
