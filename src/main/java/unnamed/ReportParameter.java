/*
 * Describes one report dialog field and moves its value between a string and a Swing editor.
 * createEditor builds the component for the type from the current value. commit must run after
 * createEditor, because it casts and reads the stored editor. Dates are held as text: getDate and
 * setDate use the day pattern for DATE fields and the date-time pattern for every other type. For
 * cashier panels, the operator table loaded in createEditor is kept so commit can map the selected
 * rows to ids and names.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * One field of a report parameter dialog: a label and a value of a parameter type, placed at a
 * column and row. The value is the text the dialog took when it was confirmed (null before): a
 * day yyyy-MM-dd, a time yyyy-MM-dd HH:mm, "1" for yes and "0" for no, a text, or the names of
 * the cashiers chosen.
 */
public class ReportParameter {

    static final String DATE_PATTERN = "yyyy-MM-dd";
    static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    private final String label;
    private final ParameterType type;
    final int column;
    final int row;
    int labelWidth = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Default text field width of 15 characters; only the plain text editor uses it.
     */
    private int columns = 15;
    Insets insets = new Insets(0, 0, 0, 0);
    private String value = null;
    /**
     * Days added to today when a DATE field starts with no value. For example, -1 starts the field
     * on yesterday.
     */
    private int dateOffset = 0;
    private JComponent editor = null;
    private ValueTable cashiers = null;
    private final List<Integer> selectedCashiers = new ArrayList<>();

    public ReportParameter(String label, ParameterType type, int column, int row) {
        this.label = label;
        this.type = type;
        this.column = column;
        this.row = row;
    }

    public String getLabel() {
        return label;
    }

    /** The width of the label in pixels. */
    public void setLabelWidth(int width) {
        this.labelWidth = width;
    }

    /** The least width of the field in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** The height of the field in pixels. */
    public void setHeight(int height) {
        this.height = height;
    }

    /** The width of a text field in characters. */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    /** The space around the field in pixels. */
    public void setInsets(int top, int left, int bottom, int right) {
        this.insets = new Insets(top, left, bottom, right);
    }

    /** The value entered; in a NO_YES_COMBO "1" is yes. */
    public String getValue() {
        return value;
    }

    /** The value the field starts with. */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isYes() {
        return "1".equals(value);
    }

    /**
     * The day or time entered.
     *
     * @throws ChangeSetException when the value is not one
     */
    public ChangeSet getDate() {
        // Any type other than DATE parses with the date-time pattern.
        return ChangeSetFactory.parse(type == ParameterType.DATE ? DATE_PATTERN : DATE_TIME_PATTERN, value);
    }

    /** The day or time the field starts with. */
    public void setDate(ChangeSet date) {
        this.value = date.format(type == ParameterType.DATE ? DATE_PATTERN : DATE_TIME_PATTERN);
    }

    /** A date field starts with today and this many days more, unless a date is set. */
    public void setDateOffset(int days) {
        this.dateOffset = days;
    }

    /** The field of a DATE parameter, once the dialog has made it. */
    public DateField getDateEditor() {
        // The cast is unchecked, so this works only after createEditor has built a DATE field.
        return (DateField) editor;
    }

    /** The ids of the operators chosen in a CASHIERPANEL; none for all. */
    public List getSelectedCashiers() {
        return selectedCashiers;
    }

    /** The chosen cashiers as the report header shows them. */
    public String getSelectionInfo() {
        // A null value, or the empty string that commit stores when no cashier is selected, reads
        // as all cashiers.
        return value == null || value.isEmpty() ? "Wszyscy" : value;
    }

    /** Makes the field of the parameter's type, filled with its value, in the font. */
    JComponent createEditor(Font font, MessageListener listener) throws ConfigException {
        switch (type) {
            case DATE:
                DateField date = new DateField(listener);
                // A preset value takes precedence over the offset, and that text is put into the
                // field as is, without parsing.
                if (value != null) {
                    date.setText(value);
                } else {
                    ChangeSet day = ChangeSetFactory.now();
                    // Example: with dateOffset 7, the field starts one week after the current day.
                    day.addDays(dateOffset);
                    date.setDate(day);
                }
                editor = date;
                break;
            case NO_YES_COMBO:
                JComboBox<String> combo = new JComboBox<>(new String[] {"Nie", "Tak"});
                // Index 0 is "Nie" and index 1 is "Tak", matching the "0" and "1" values. Any
                // value other than "1", including null, selects "Nie".
                combo.setSelectedIndex(isYes() ? 1 : 0);
                editor = combo;
                break;
            case CASHIERPANEL:
                // The operator table is kept because commit resolves the selected indices against
                // it. Names are listed in table row order, so each list index equals its table
                // row.
                cashiers = MainApplication.getDatabase().getOperators().getValueTable();
                String[] names = new String[cashiers.getRowCount()];
                for (int i = 0; i < names.length; i++) {
                    // A name that cannot be read becomes an empty string instead of failing the
                    // dialog.
                    names[i] = name(i);
                }
                JList<String> list = new JList<>(names);
                list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                list.setVisibleRowCount(4);
                editor = list;
                break;
            default:
                // Every other type, DATE_TIME included, is edited as plain text.
                JTextField text = new JTextField(value == null ? "" : value, columns);
                editor = text;
        }
        editor.setFont(font);
        Dimension size = editor.getPreferredSize();
        // Width and height act as minimums over the preferred size. A preferred width of 80 with
        // width 120 gives 120; with width 50 it stays 80.
        editor.setPreferredSize(new Dimension(Math.max(size.width, width),
                type == ParameterType.CASHIERPANEL ? size.height : Math.max(size.height, height)));
        // The list is wrapped in a scroll pane for the dialog, but editor still refers to the list
        // itself so commit can read its selection.
        return type == ParameterType.CASHIERPANEL ? new JScrollPane(editor) : editor;
    }

    private String name(int index) {
        try {
            return cashiers.getName(index);
        } catch (ValueTableException ex) {
            return "";
        }
    }

    /**
     * Takes the value from the field.
     *
     * @throws ChangeSetException when a date field holds no date
     */
    void commit() throws ValueTableException {
        switch (type) {
            case DATE:
                // A DATE value is stored as a day only, so any time part is dropped.
                value = getDateEditor().getDate().format(DATE_PATTERN);
                break;
            case DATE_TIME:
                value = ((JTextField) editor).getText().trim();
                // Parsing here only serves to throw when the text is not a valid date-time, and
                // its result is discarded. By then, value has already been overwritten.
                getDate();
                break;
            case NO_YES_COMBO:
                // Mirrors the combo order built in createEditor, where index 1 means yes.
                value = ((JComboBox<?>) editor).getSelectedIndex() == 1 ? "1" : "0";
                break;
            case CASHIERPANEL:
                // Clearing first keeps a repeated commit from adding the same ids twice.
                selectedCashiers.clear();
                List<String> names = new ArrayList<>();
                for (int index : ((JList<?>) editor).getSelectedIndices()) {
                    // Ids come from the table kept by createEditor and are converted to int
                    // through the POS cache factory.
                    selectedCashiers.add(PosCacheFactory.getInstance().toInt(cashiers.getId(index)));
                    names.add(name(index));
                }
                // Choosing two operators gives their names joined by a comma and a space; choosing
                // none gives an empty string.
                value = String.join(", ", names);
                break;
            default:
                // Text is trimmed, so leading and trailing spaces are never kept.
                value = ((JTextField) editor).getText().trim();
        }
    }
}
