/*
 * A menu listener that keeps the frame it was built with and, on every activation, hands the whole
 * prepaid import to the frame's loadPrepaidList.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Doładowania pre-paid > Import kodów doładowań: loads the prepaid list.
 */
class ImportPrepaidCodesAction implements ActionListener {

    final MainAppFrame frame;

    ImportPrepaidCodesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.loadPrepaidList();
    }
}
