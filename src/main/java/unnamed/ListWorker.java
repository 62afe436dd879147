/*
 * Reads a document list away from the Swing thread and hands the result back to it. reload submits
 * one task to the ReceiptWorker's executor. The task reads rows with the criteria and the model's
 * filters, then queues setRows on the Swing thread. If the read fails, the task logs the error and
 * queues an error message instead. The columns list is shared with ListWindow.setColumns, which
 * may refill it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Runs a document list: has the worker read, on its thread, the documents the criteria and the
 * filters of the model choose, and shows them in the panel with the columns named (all the
 * worker's columns when none are named).
 */
public class ListWorker {

    final ListModel model;
    final ReceiptCriteria criteria;
    final ReceiptWorker worker;
    /**
     * Column ids to show, in this order; an empty list means every column the ReceiptWorker
     * offers.
     */
    final ArrayList<String> columns;
    final ButtonFactory buttonFactory;
    final AppLogger logger;
    private String workerName;

    public ListWorker(ListModel model, ReceiptCriteria criteria, ReceiptWorker worker, ArrayList<String> columns,
            ButtonFactory buttonFactory, AppLogger logger) {
        this.model = model;
        this.criteria = criteria;
        this.worker = worker;
        this.columns = columns;
        this.buttonFactory = buttonFactory;
        this.logger = logger;
    }

    /** The name of the list's thread, for the log. */
    public void setWorkerName(String name) {
        this.workerName = name;
    }

    /** The columns shown: id → caption. */
    LinkedHashMap<String, String> getShownColumns() {
        LinkedHashMap<String, String> all = worker.getColumns();
        if (columns.isEmpty()) {
            return all;
        }
        LinkedHashMap<String, String> shown = new LinkedHashMap<>();
        // Ids the ReceiptWorker does not offer are dropped, e.g. columns [b, x] against {a, b}
        // show only b.
        for (String column : columns) {
            if (all.containsKey(column)) {
                shown.put(column, all.get(column));
            }
        }
        return shown;
    }

    /** Reads the documents again on the worker's thread; the panel shows them once they are read. */
    void reload(ListPanel panel, TicketListener listener) {
        worker.executor.submit(() -> {
            // The executor's thread is renamed on every task, so its log lines carry this list's
            // name.
            Thread.currentThread().setName(workerName != null ? workerName : "DocumentListWorker");
            try {
                List<DataRecord> rows = worker.read(criteria, model, listener);
                // Both column maps are built on the Swing thread when setRows runs, so a column
                // change made during the read is still used.
                SwingUtilities.invokeLater(() -> panel.setRows(getShownColumns(), worker.getColumns(), rows));
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                SwingUtilities.invokeLater(() -> buttonFactory.showError("Błąd",
                        "Nie można odczytać listy dokumentów: " + e.getMessage(), e));
            }
        });
    }
}
