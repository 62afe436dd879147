/*
 * Each action event calls the frame's openPayInDocument and nothing else; the event object is
 * ignored, so its source and command do not matter.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Wpłaty: opens the pay-in document view with its comment list.
 */
class EditDepositCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditDepositCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openPayInDocument();
    }
}
