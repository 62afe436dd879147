/*
 * Forwards the menu click to the frame's openProductListEditor; the listener holds nothing but the
 * frame given at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz towarów: opens the product list editor.
 */
class ShowProductsAction implements ActionListener {

    final MainAppFrame frame;

    ShowProductsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openProductListEditor();
    }
}
