/*
 * Builds the content of a document list window around a ListWorker and a ListPanel. The setup
 * calls (buttons, columns, type limit, start choices, station filter) must come before attach.
 * attach builds one combo box per filter of the worker's model from that state and starts the
 * first read. Each combo change writes the chosen value into the model and reads the list again.
 * getButtonPanel lays out the added buttons ahead of the fixed Szczegóły, Odśwież and Zamknij
 * buttons.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.DialogOptions;
import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * A window of a document list made by DocumentListFactory: a choice for each filter of the list
 * (its first choice, "(wszystkie)", filters nothing), the list panel with its totals, the buttons
 * added to it and, when enabled, the details of the current document, then Odśwież and Zamknij.
 */
public class ListWindow implements ContentView {

    /**
     * This is the first entry of every filter combo. Picking it sets the filter to none, as long
     * as no choice has the same label.
     */
    static final String ALL = "(wszystkie)";

    private final ListWorker worker;
    private final ButtonFactory buttonFactory;
    private final ListPanel panel;
    /**
     * The buttons are shown in the order they were added, before the fixed buttons.
     */
    private final List<ActionButton> buttons = new ArrayList<>();
    private boolean detailsEnabled = false;
    private boolean posFilterEnabled = true;
    private String title = "Lista dokumentów";
    private ViewHost host = null;

    public ListWindow(ListWorker worker, ButtonFactory buttonFactory, ListPanel panel) {
        this.worker = worker;
        this.buttonFactory = buttonFactory;
        this.panel = panel;
    }

    /** Adds the button, run by the action; a button without text takes the action's name. */
    public void addButton(ActionButton button, ActionListener action) {
        // Only an Action can supply a name, so a plain listener leaves an empty button text as it
        // is.
        if ((button.getText() == null || button.getText().isEmpty()) && action instanceof Action) {
            button.setText((String) ((Action) action).getValue(Action.NAME));
        }
        button.addActionListener(action);
        buttons.add(button);
    }

    /** Adds a button that has its action already. */
    public void addActionButton(ActionButton button) {
        buttons.add(button);
    }

    /** Whether the window shows the details of the current document (Szczegóły). */
    public void setDetailsEnabled(boolean enabled) {
        this.detailsEnabled = enabled;
    }

    /** Whether several documents can be chosen, e.g. to print them. */
    public void setSelectionMode(boolean multiple) {
        panel.setSelectable(multiple);
    }

    /** Whether the station filter is offered. */
    public void setPosFilterEnabled(boolean enabled) {
        this.posFilterEnabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Offers only these types in the filter "type" (none given: all of them). */
    void limitTypes(String... types) {
        ListModel.Filter filter = worker.model.getFilter("type");
        if (filter != null && types.length > 0) {
            // retainAll narrows the filter's own choices map, so attach later offers only the kept
            // types.
            filter.choices.keySet().retainAll(List.of(types));
        }
    }

    /** Shows the columns of these ids (none given: the columns the list's settings name). */
    void setColumns(List<?> columns) {
        // An empty list keeps the worker's current columns; a non-empty list replaces them, with
        // each id taken as text.
        if (!columns.isEmpty()) {
            worker.columns.clear();
            for (Object column : columns) {
                worker.columns.add(String.valueOf(column));
            }
        }
    }

    /** Chooses the value in the filter of the key before the window is shown. */
    void select(String key, String value) {
        worker.model.select(key, value);
    }

    /** Reads the documents of the list again. */
    public void reload() {
        panel.reload();
    }

    ListPanel getPanel() {
        return panel;
    }

    /** What the list reads. */
    ReceiptCriteria getCriteria() {
        return worker.criteria;
    }

    /** Closes the window, as its Zamknij key does. */
    void closeWindow() {
        // host is set only by attach, so this call needs the window to be shown first.
        host.close();
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(title);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (ListModel.Filter filter : worker.model.getFilters()) {
            // When the station filter is off, its combo is left out, but the model's choice for
            // posid stays in force.
            if (!posFilterEnabled && filter.key.equals("posid")) {
                continue;
            }
            JComboBox<String> choice = new JComboBox<>();
            choice.addItem(ALL);
            for (String label : filter.choices.values()) {
                choice.addItem(label);
            }
            // The combo shows the model's start value. The listener is added after this step, so
            // setting the start item does not trigger a reload.
            if (filter.selected != null) {
                choice.setSelectedItem(filter.choices.get(filter.selected));
            }
            choice.setName(filter.key);
            choice.addActionListener(e -> {
                String chosen = null;
                // The value is found by its label; with two equal labels the last one wins. A
                // label found nowhere, such as ALL, leaves chosen null, which sets none.
                for (Map.Entry<String, String> entry : filter.choices.entrySet()) {
                    if (entry.getValue().equals(choice.getSelectedItem())) {
                        chosen = entry.getKey();
                    }
                }
                worker.model.select(filter.key, chosen);
                reload();
            });
            filters.add(new JLabel(filter.caption + ":"));
            filters.add(choice);
        }
        content.add(filters, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(900, 400));
        content.add(panel, BorderLayout.CENTER);
        // The first read starts as the window opens; its rows arrive later from the worker's
        // thread.
        reload();
    }

    @Override
    public java.awt.Component getButtonPanel() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (ActionButton button : buttons) {
            bar.add(button);
        }
        // Szczegóły appears only if details were enabled before getButtonPanel runs.
        if (detailsEnabled) {
            bar.add(buttonFactory.createButton("Szczegóły", Icons.DETAILS, true, null, IconPosition.ICON_ON_LEFT,
                    e -> showDetails()));
        }
        bar.add(buttonFactory.createButton("Odśwież", Icons.SELECT, true, null, IconPosition.ICON_ON_LEFT,
                e -> reload()));
        bar.add(buttonFactory.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT,
                e -> host.close()));
        return bar;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    /**
     * The details of the current document, which may change it (its payments): the list is told
     * when they are closed. A row that is no document (e.g. a daily report) shows its values.
     */
    private void showDetails() {
        DataRecord row = panel.getCurrentRow();
        if (row == null) {
            buttonFactory.showInfo("Szczegóły", "Wybierz dokument z listy.");
            return;
        }
        // A row without a DocId is not a document, so its shown columns are listed as caption:
        // value lines, with an empty value when the row lacks a column.
        if (!row.has("DocId")) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> column : worker.getShownColumns().entrySet()) {
                text.append(column.getValue()).append(": ")
                        .append(row.has(column.getKey()) ? String.valueOf(row.getValue(column.getKey())) : "")
                        .append('\n');
            }
            buttonFactory.showInfo("Szczegóły", text.toString());
            return;
        }
        DocumentId id = row.getId("DocId");
        ReceiptDetailsRequest request = new ReceiptDetailsRequest();
        request.setReceiptId(id);
        buttonFactory.showDialog(new ReceiptDetailsDialog(AppConfig.getMainFrame(), request,
                DialogOptions.RECEIPT_DETAILS, new JLabel("Szczegóły dokumentu " + row.getString("DocNumber"))), true);
        // The listener is told about the document after showDialog returns, whether or not
        // anything in it changed.
        panel.documentChanged(id);
    }
}
