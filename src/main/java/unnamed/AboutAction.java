/*
 * Menu listener that answers every action event by opening the frame's about box, whatever the
 * event holds.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Informacja o programie: shows the about box.
 */
class AboutAction implements ActionListener {

    final MainAppFrame frame;

    AboutAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showAboutInfo();
    }
}
