/*
 * Asks for a start day and collects the ids of the non-pending Receipt rows from that day on. It
 * then runs two service tasks per document, one marking it and one attaching a timestamped note,
 * and reports how many documents were found. Failures of the types caught below end the run in an
 * error box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Kontrola > Operacje serwisowe > Ponowny eksport dokumentów: the documents of the
 * station from the day typed on (not pending) go to the head office again at the next session;
 * each is marked through the document service and noted "Ponowny eksport".
 */
class DocumentReexportAction implements ActionListener {

    final MainAppFrame frame;

    DocumentReexportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String title = Messages2.getBundle().getString("TMainAppFrame.Ponowny_eksport_dokumentow");
        String text = JOptionPane.showInputDialog(frame, "Dokumenty od dnia (rrrr-mm-dd):", title,
                JOptionPane.QUESTION_MESSAGE);
        // Cancelling the dialog yields null and ends the action with nothing changed. An empty or
        // malformed day is left to ChangeSetFactory.parse.
        if (text == null) {
            return;
        }
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("From", ChangeSetFactory.parse("yyyy-MM-dd", text.trim())));
            DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT PosId, ReceiptId"
                    + " FROM Receipt WHERE OperationDate >= :From AND IsPending = 0", params, null, false);
            // All ids are read and the cursor is closed before any service task runs, so no
            // database cursor stays open while the tasks work.
            ArrayList<DocumentId> documents = new ArrayList<>();
            try {
                while (rows.hasNext()) {
                    DataRecord row = rows.next();
                    documents.add(PosCacheFactory.getInstance().fromParts(row.getInt("PosId"), row.getInt("ReceiptId")));
                }
            } finally {
                rows.close();
            }
            ServiceFacade service = ServiceFacade.getInstance();
            // Built once, so every document in this run gets the same note time.
            String note = "Ponowny eksport " + ChangeSetFactory.now().format("yyyy-MM-dd HH:mm");
            for (DocumentId document : documents) {
                // Each task gets its own latch, handed both to the task and to run.
                ServiceFacade.Latch marked = new ServiceFacade.Latch();
                ServiceFDocumentTask mark = new ServiceFDocumentTask(service, document, marked);
                service.run(mark, marked);
                ServiceFacade.Latch noted = new ServiceFacade.Latch();
                ServiceStringTask annotate = new ServiceStringTask(service, document, note, noted);
                service.run(annotate, noted);
                // Errors are checked after both tasks of a document, with the mark error taking
                // priority. The first failing document ends the loop, and the documents handled
                // before it stay marked and noted.
                if (mark.error != null || annotate.error != null) {
                    throw mark.error != null ? mark.error : annotate.error;
                }
            }
            // The count is of the documents found, so 12 ids read gives 12. It is shown only when
            // every task finished without error.
            frame.showInfo(title, "Dokumentów do ponownego eksportu: " + documents.size());
        } catch (ChangeSetException | DbException | OperationException ex) {
            frame.showError(title, ex.getMessage(), ex);
        }
    }
}
