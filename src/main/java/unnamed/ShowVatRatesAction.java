/*
 * Forwards the menu click to the frame's openVatRateListEditor; the listener holds nothing but the
 * frame given at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz stawek VAT: opens the VAT rate list editor.
 */
class ShowVatRatesAction implements ActionListener {

    final MainAppFrame frame;

    ShowVatRatesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openVatRateListEditor();
    }
}
