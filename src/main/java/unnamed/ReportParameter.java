package unnamed;

import java.util.List;

/**
 * One field of a report parameter dialog: a label and a value of a parameter type, placed at a
 * column and row. Joined with the reports job; until then only the label is read.
 */
public class ReportParameter {

    private final String label;
    private final ParameterType type;
    private final int column;
    private final int row;

    public ReportParameter(String label, ParameterType type, int column, int row) {
        this.label = label;
        this.type = type;
        this.column = column;
        this.row = row;
    }

    public String getLabel() {
        return label;
    }

    public void setLabelWidth(int width) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setWidth(int width) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setHeight(int height) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setColumns(int columns) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setInsets(int top, int left, int bottom, int right) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setMargins(int top, int left, int bottom, int right) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The value entered; in a NO_YES_COMBO "1" is yes. */
    public String getValue() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setValue(String value) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isYes() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ChangeSet getDate() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDate(ChangeSet date) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDateOffset(int days) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DateField getDateEditor() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public List getSelectedCashiers() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The chosen cashiers as the report header shows them. */
    public String getSelectionInfo() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
