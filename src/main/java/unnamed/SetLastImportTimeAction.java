/*
 * Asks for a time in an input dialog and stores it as the point from which the next data exchange
 * imports changes. It reports the outcome in the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Menu item Kontrola > Operacje serwisowe > Ustaw czas ostatniego importu: the time after which
 * the head office's changes are imported at the next session (rrrr-mm-dd gg:mm); left empty, the
 * next session imports all its data.
 */
class SetLastImportTimeAction implements ActionListener {

    final MainAppFrame frame;

    SetLastImportTimeAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String title = Messages2.getBundle().getString("TMainAppFrame.Ustaw_czas_ostatniego_importu");
        String text = JOptionPane.showInputDialog(frame, "Czas ostatniego importu (rrrr-mm-dd gg:mm):", title,
                JOptionPane.QUESTION_MESSAGE);
        // null means the dialog was cancelled, so nothing is stored and nothing is shown.
        if (text == null) {
            return;
        }
        try {
            // Blank input stores an empty string. Any other input must parse, and it is stored
            // reformatted in ExportWorker's time format, so the stored text need not match what
            // was typed.
            SyncActions.setLastImportTime(text.trim().isEmpty() ? ""
                    : ChangeSetFactory.parse(text.trim()).format(ExportWorker.TIME_FORMAT));
            frame.showInfo(title, text.trim().isEmpty() ? "Następna wymiana danych zaimportuje wszystkie dane centrali."
                    : "Następna wymiana danych zaimportuje zmiany centrali od " + text.trim() + ".");
        } catch (ChangeSetException | OperationException ex) {
            // On a parse or store failure the success note is never shown; the error appears under
            // the dialog's title instead.
            frame.showError(title, ex.getMessage(), ex);
        }
    }
}
