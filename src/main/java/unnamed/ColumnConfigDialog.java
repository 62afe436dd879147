/*
 * Lets the operator tick, for each document type, the columns its list shows. The combo box lists
 * the types from the table model, and one check box per offered column is built once. Switching
 * type first stores the current ticks in the collector, then sets the ticks from the new type's
 * choice. Confirming stores the ticks of the type on screen and saves all choices. If the save
 * fails, an error is shown and the dialog stays open.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The configuration of the columns of the document lists: the document type chosen, a check box
 * for each column offered, ticked for the columns its list shows; Zatwierdź keeps the choice of
 * every type changed (ColumnCollector), Anuluj forgets it. The lists of countries, contractors,
 * payment methods, cards and banks are the values of the documents' fields, which the choice of
 * columns does not show.
 */
public class ColumnConfigDialog extends DialogView {

    private final int[] types;
    private final ColumnCollector collector;
    private final ColumnResources resources;
    private final JComboBox<String> type = new JComboBox<>();
    private final List<JCheckBox> boxes = new ArrayList<>();
    /**
     * Index into types of the type whose ticks are on screen. It is -1 until the first show, so
     * keep has nothing to store yet.
     */
    private int shown = -1;

    public ColumnConfigDialog(MainAppFrame frame, ColumnTableModel model, boolean option1, boolean option2,
            Object extra1, Object extra2, Object extra3, ColumnCollector collector, Object extra4,
            ColumnResources resources, CountryList countries, ContractorList contractors,
            PaymentMethodList paymentMethods, CardList cards, BankList banks, boolean option3) {
        super(frame, collector.getTitle());
        this.types = model.getTypes();
        this.collector = collector;
        this.resources = resources;
    }

    @Override
    void build(JPanel content) {
        for (int code : types) {
            // Combo entries are added in the order of types, so a selected index is also an index
            // into types.
            type.addItem(StockDocuments.nameOf(code));
        }
        JPanel columns = new JPanel(new GridLayout(0, 1));
        for (Object id : resources.getColumns()) {
            JCheckBox box = new JCheckBox(resources.getCaption(id));
            // The column id is kept as the box's name. keep and show match boxes to ids through
            // it.
            box.setName(String.valueOf(id));
            boxes.add(box);
            columns.add(box);
        }
        // Registered after the items are added, so filling the combo does not call show.
        type.addActionListener(e -> show(type.getSelectedIndex()));
        content.add(type, BorderLayout.NORTH);
        content.add(columns, BorderLayout.CENTER);
        // Requires at least one type, because show reads types[0].
        show(0);
    }

    /** Keeps the ticks of the type shown, and shows those of the type at the index. */
    private void show(int index) {
        // keep must run before shown changes, so the ticks on screen are stored under the type
        // they belong to.
        keep();
        shown = index;
        List<String> chosen = collector.getChosen(types[index]);
        for (JCheckBox box : boxes) {
            box.setSelected(chosen.contains(box.getName()));
        }
    }

    private void keep() {
        if (shown < 0) {
            return;
        }
        List<String> ticked = new ArrayList<>();
        for (JCheckBox box : boxes) {
            if (box.isSelected()) {
                ticked.add(box.getName());
            }
        }
        collector.choose(types[shown], ticked);
    }

    @Override
    void confirm() {
        keep();
        try {
            collector.save();
        } catch (SettingsException e) {
            buttonFactory.showError(title, e.getMessage(), e);
            return;
        }
        // Reached only after a successful save, so the dialog closes only then.
        super.confirm();
    }
}
