/*
 * Reprints the document selected in the receipt list window, choosing the printing path by the
 * row's Type.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action button of the receipt list window: prints the current document again, a WZ from
 * its reprint panel, an invoice, a refund or a cash document by the frame's own printout of it,
 * any other document at once as the kind of its type.
 */
class ButtonActionOne extends AbstractAction {

    final ReceiptWorker worker;
    final SessionContext session;

    ButtonActionOne(ReceiptWorker worker, SessionContext session) {
        super("Ponowny wydruk");
        this.worker = worker;
        this.session = session;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MainAppFrame frame = AppConfig.getMainFrame();
        DataRecord row = worker.getWindow().getPanel().getCurrentRow();
        // With no row selected, the operator is asked to pick one and nothing is printed.
        if (row == null) {
            frame.showInfo("Ponowny wydruk", "Wybierz dokument z listy.");
            return;
        }
        int type = row.getInt("Type");
        // Type 14 and the external release code both go to the WZ reprint, which receives the type
        // as well.
        if (type == 14 || type == ReceiptType.EXTERNAL_RELEASE.getCode()) {
            frame.reprintWz(frame, row.getId("DocId"), type);
        } else if (!PrintPreviewAction.printOwn(frame, row.getId("DocId"), type)) {
            frame.reprintDocument(row.getId("DocId"), type);
        }
    }
}
