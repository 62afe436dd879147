/*
 * Stores field values in an insertion-ordered map keyed by field name, while subclasses decide
 * which fields exist and in what order through fields(). get turns a stored object into text.
 * texts builds a name-to-text map in the order fields() gives.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A record edited in a form (a CRM client, an RTV warranty): its values by field name. */
public abstract class FormRecord {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The fields the form shows, each {name, caption}, in order. */
    public abstract String[][] fields();

    /** The text of the field; empty when it has none. */
    public String get(String field) {
        // A missing key and a stored null both give the empty text.
        Object value = values.get(field);
        return value == null ? "" : value.toString();
    }

    public void set(String field, Object value) {
        values.put(field, value);
    }

    /** The value as stored (null when it has none). */
    public Object value(String field) {
        return values.get(field);
    }

    /** The fields' texts by name, in the form's order: the values a contract is filled with. */
    public Map<String, String> texts() {
        Map<String, String> texts = new LinkedHashMap<>();
        // Only the fields named by fields() are exported; values set under any other key stay in
        // the map but are left out of the result.
        for (String[] field : fields()) {
            texts.put(field[0], get(field[0]));
        }
        return texts;
    }
}
