/*
 * Panel that holds one DateField in a left-aligned flow layout with no gaps, and passes dates and
 * the enabled state through to it. Text that is not a date is shown to the operator as a warning
 * through the button factory, and getDate still throws.
 */
package unnamed;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A field for a day (yyyy-MM-dd). A date that is not one is reported to the operator.
 */
class DatePicker extends JPanel {

    private final DateField field;

    DatePicker(DatePickerMode mode, ButtonFactory buttonFactory) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        field = new DateField((sender, message) -> buttonFactory.showWarning("Błędna data", message));
        add(field);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The field is enabled or disabled too, because setting the state on a Swing panel does
        // not change its children.
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    void setDate(ChangeSet date) {
        field.setDate(date);
    }

    /**
     * The day entered, at midnight.
     *
     * @throws ChangeSetException when the text is not a date
     */
    ChangeSet getDate() {
        return field.getDate();
    }
}
