/*
 * Holds one form record and its listeners. Every set writes the field into the record first, then
 * passes that same record object to each listener in the order the listeners were added, so a
 * listener always reads the already updated value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The record a form edits, telling its listeners each change. */
public class FormModel<R extends FormRecord> {

    private final R record;
    private final List<ValueListener<? super R>> listeners = new ArrayList<>();

    public FormModel(R record) {
        this.record = record;
    }

    public R getRecord() {
        return record;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice for each change.
     */
    public void addListener(ValueListener<? super R> listener) {
        listeners.add(listener);
    }

    /** Sets the field and tells the listeners. */
    public void set(String field, String value) {
        record.set(field, value);
        for (ValueListener<? super R> listener : listeners) {
            listener.valueChanged(record);
        }
    }
}
