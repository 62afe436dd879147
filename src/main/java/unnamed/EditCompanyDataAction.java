/*
 * Forwards the menu click to the frame's openCompanyDataEditor; the event itself is not read, so
 * any source may trigger it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Dane firmy: opens the company data editor.
 */
class EditCompanyDataAction implements ActionListener {

    final MainAppFrame frame;

    EditCompanyDataAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openCompanyDataEditor();
    }
}
