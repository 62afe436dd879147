package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Numeracja dokumentów: opens the document editor of the program variant.
 */
class EditDocumentNumberingAction implements ActionListener {

    final MainAppFrame frame;

    EditDocumentNumberingAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openDocumentEditor();
    }
}
