/*
 * Text field, ten columns wide, that writes and reads dates in one fixed pattern. setDate formats
 * the ChangeSet as text. getDate parses the trimmed text; when that fails it first tells the
 * listener and then rethrows, so the user gets a message and the caller still gets the exception.
 */
package unnamed;

import javax.swing.JTextField;

/**
 * Date input that shows and reads a date as yyyy-MM-dd. Text that is not such a date is reported
 * to the listener before the error is thrown.
 */
public class DateField extends JTextField {

    private static final String PATTERN = "yyyy-MM-dd";

    private final MessageListener listener;

    public DateField(MessageListener listener) {
        super(10);
        this.listener = listener;
    }

    public void setDate(ChangeSet date) {
        setText(date.format(PATTERN));
    }

    /**
     * @throws ChangeSetException when the text is not a date
     */
    public ChangeSet getDate() {
        try {
            return ChangeSetFactory.parse(PATTERN, getText().trim());
        } catch (ChangeSetException ex) {
            listener.onMessage("DateField", ex.getMessage());
            throw ex;
        }
    }
}
