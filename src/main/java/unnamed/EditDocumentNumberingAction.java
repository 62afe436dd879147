/*
 * Builds a new ListEditor over the database's numbering list on each click, titled from the
 * message bundle, and passes it to the frame's showWindow with true. The flags true, false and
 * null go to ListEditor as given.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Konfiguracja > Numeracja dokumentów: the pattern of the numbers of each kind of document
 * (DocumentNumbers: {COUNTER:n}, {YYYY}, {POS} ...).
 */
class EditDocumentNumberingAction implements ActionListener {

    final MainAppFrame frame;

    EditDocumentNumberingAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Numeracja_dokumentow"),
                MainApplication.getDatabase().getNumbering(), true, false, null), true);
    }
}
