/*
 * Keeps a reference to the main frame and passes every action event on to
 * openMarkdownTransferDocument, ignoring the event itself; the frame does the opening and the list
 * setup.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Przesunięcie towarów przecenionych: opens the marked-down goods transfer document view with its comment list.
 */
class EditDiscountedTransferCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditDiscountedTransferCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openMarkdownTransferDocument();
    }
}
