/*
 * Empties the filter's document list in place and refreshes the labels so the view shows the
 * change.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Takes all documents into the report again.
 */
class ClearDocumentsListener implements ActionListener {

    final ReportView owner;

    ClearDocumentsListener(ReportView owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.filter.getDocuments().clear();
        owner.updateLabels();
    }
}
