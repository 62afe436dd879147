/*
 * Any action event runs openInventoryDocument on the held frame; the event is not read, so the
 * same view opens whatever component fires it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Remanent: opens the stocktaking document view with its comment list.
 */
class EditStocktakingCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditStocktakingCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openInventoryDocument();
    }
}
