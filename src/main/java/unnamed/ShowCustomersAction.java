/*
 * Opens the customer list editor when its menu item fires, keeping only the frame that does the
 * work; the event is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz klientów: opens the customer list editor.
 */
class ShowCustomersAction implements ActionListener {

    final MainAppFrame frame;

    ShowCustomersAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openCustomerListEditor();
    }
}
