/*
 * Forwards the menu click to the frame's openPaymentFormListEditor, keeping no state beyond the
 * frame reference set at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz form płatności: opens the payment form list editor.
 */
class ShowPaymentFormsAction implements ActionListener {

    final MainAppFrame frame;

    ShowPaymentFormsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openPaymentFormListEditor();
    }
}
