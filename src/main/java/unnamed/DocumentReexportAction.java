package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Operacje serwisowe > Ponowny eksport dokumentów: the document re-export (the frame has none yet).
 */
class DocumentReexportAction implements ActionListener {

    final MainAppFrame frame;

    DocumentReexportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
