/*
 * Menu listener that keeps the frame it was built with and, on every click, only asks that frame
 * to refresh the message codes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Odśwież kody wiadomości w CLPS z CLM: refreshes the message codes.
 */
class RefreshClmMessageCodesAction implements ActionListener {

    final MainAppFrame frame;

    RefreshClmMessageCodesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.refreshMessageCodes();
    }
}
