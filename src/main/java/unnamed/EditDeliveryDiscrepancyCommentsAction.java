/*
 * Keeps only the main frame; every action event, whatever its source or command string, goes
 * straight to the frame's openInternalDeliveryCorrectionDocument, which does all of the opening.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Rozbieżność z dostawy wewnętrznej: opens the internal delivery correction document view with its comment list.
 */
class EditDeliveryDiscrepancyCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditDeliveryDiscrepancyCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openInternalDeliveryCorrectionDocument();
    }
}
