/*
 * Calls the frame's openShopEditor for every action event, reading nothing from the event; the
 * frame reference given at construction is the only state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Edycja danych sklepowych: opens the shop data editor.
 */
class EditShopDataAction implements ActionListener {

    final MainAppFrame frame;

    EditShopDataAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openShopEditor();
    }
}
