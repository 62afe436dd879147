/*
 * Builds a ListWindow over the stored documents from several parts. A ListModel carries two
 * filters, a ReceiptWorker loads the rows on a single thread of its own, and a ListWorker and a
 * ListPanel connect them to the window. Action buttons cover a new document, opening, printing and
 * the safe report. Open and print both read the chosen document again from the studio before using
 * it.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Makes the editor of the stock documents: the list of the stored stock documents (filters by
 * kind and operator, the settings of each program variant's list kept apart), with a new document
 * (the new-document dialog), a document opened again, printed, or its details, and the report of
 * the safe.
 */
public final class DocumentEditors {

    private DocumentEditors() {
    }

    public static ContentView createEditor(DocumentStudio studio, MainAppFrame frame, DocumentOwner owner,
            ValueTable operators, DocumentEditorSupport support) {
        AppLogger logger = MainApplication.getLogger();
        // The owner's text is part of the settings key, so each DocumentOwner value keeps its own
        // list configuration.
        ListModel model = new ListModel(RecordListFactory.getListConfig(MainApplication.getParams(), "DocumentEditor",
                String.valueOf(owner)), logger);
        LinkedHashMap<String, String> kinds = new LinkedHashMap<>();
        // putIfAbsent keeps the first name when two kinds share a code, and the map keeps the
        // order of StockDocuments.STOCK.
        for (ReceiptType kind : StockDocuments.STOCK) {
            kinds.putIfAbsent(String.valueOf(kind.getCode()), StockDocuments.name(kind));
        }
        model.addFilter("type", "Dokumenty", kinds);
        HashMap<String, String> names = new HashMap<>();
        LinkedHashMap<String, String> users = new LinkedHashMap<>();
        // Each operator row goes into both maps: names turns ids into names in the rows, and users
        // lists the filter choices in table order.
        for (int i = 0; i < operators.getRowCount(); i++) {
            try {
                names.put(operators.getId(i).toString(), operators.getName(i));
                users.put(operators.getId(i).toString(), operators.getName(i));
            } catch (ValueTableException e) {
                // A row that cannot be read is logged and left out, and the loop goes on with the
                // next row.
                logger.log(java.util.logging.Level.SEVERE, "", e);
            }
        }
        model.addFilter("operatorid", "Użytkownicy", users);
        // The worker loads on a single-thread executor of its own, so loads run one at a time.
        ReceiptWorker worker = new ReceiptWorker(new MapNameResolver(names), MainApplication.getDocumentStore(), null,
                25000, logger, Executors.newSingleThreadExecutor());
        ListDialog totals = new ReceiptTotalsDialog(frame, MainApplication.getParams(), logger, "DocumentEditorDialog",
                new Dimension(1, 1));
        ArrayList<String> columns = new ArrayList<>();
        // The column names are the bytes of the totals dialog's column set, turned into strings
        // with the platform's default charset.
        for (RecordBytes column : totals.getColumnSet().getColumns()) {
            columns.add(new String(column.getBytes()));
        }
        ListWorker listWorker = new ListWorker(model, new ReceiptCriteria(), worker, columns, frame, logger);
        listWorker.setWorkerName("DocumentEditorWorker");
        ListPanel panel = new ListPanel(worker, listWorker, totals, new ReceiptFilter(worker, frame,
                new DocumentListServices()), PosCacheFactory.getInstance());
        ListWindow window = new ListWindow(listWorker, frame, panel);
        // The window is built from a panel that is built on the worker, so the worker can be
        // linked to the window only once the window exists.
        worker.setWindow(window);
        window.setTitle("Dokumenty magazynowe");
        window.addActionButton(frame.createButton("Nowy dokument", Icons.SELECT, true, null, IconPosition.ICON_ON_LEFT,
                e -> {
                    frame.openDocumentDialog();
                    // The list is reloaded right after openDocumentDialog returns.
                    window.reload();
                }));
        window.addActionButton(frame.createButton("Otwórz", Icons.DETAILS, true, null, IconPosition.ICON_ON_LEFT,
                e -> {
                    StockDocument document = selected(frame, studio, panel);
                    if (document != null) {
                        // Nothing opens when no row is chosen or loading fails, because selected
                        // has already told the cashier.
                        frame.showView(new StockDocumentView(frame, studio, support, document), true);
                    }
                }));
        window.addActionButton(frame.createButton("Drukuj", Icons.PRINT, true, null, IconPosition.ICON_ON_LEFT, e -> {
            StockDocument document = selected(frame, studio, panel);
            if (document != null) {
                try {
                    // A refused printout is shown in an error dialog, not thrown on.
                    support.print(document);
                } catch (PrinterException ex) {
                    frame.showError("Wydruk dokumentu", ex.getMessage(), ex);
                }
            }
        }));
        window.addActionButton(frame.createButton("Raport sejfu", Icons.RECEIPT, true, null, IconPosition.ICON_ON_LEFT,
                e -> frame.showClosedSafeReport()));
        window.setDetailsEnabled(true);
        return window;
    }

    /** The stock document chosen in the list, read again; null when none is chosen or it cannot be read. */
    private static StockDocument selected(MainAppFrame frame, DocumentStudio studio, ListPanel panel) {
        DataRecord row = panel.getCurrentRow();
        if (row == null) {
            frame.showInfo("Dokumenty magazynowe", "Wybierz dokument z listy.");
            return null;
        }
        try {
            // Only the row's DocId is used; the full document is read from the studio, not from
            // the row's own fields.
            return studio.getDocuments().load(row.getId("DocId"));
        } catch (DocumentReadException e) {
            frame.showError("Dokumenty magazynowe", e.getMessage(), e);
            return null;
        }
    }
}
