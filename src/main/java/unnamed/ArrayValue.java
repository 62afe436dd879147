/*
 * A growable list of values tied to one element type fixed at creation. add rejects a non-null
 * value whose class does not match that type and accepts null for any type; size and get read the
 * elements in insertion order.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * A RecordArray that is filled with add; every element is of the element type given at creation
 * (STRUCT: DataRecord, STRING: String, ...).
 */
public class ArrayValue implements RecordArray, java.io.Serializable {

    private final ColumnType elementType;
    private final ArrayList<Object> elements = new ArrayList<>();

    public ArrayValue(ColumnType elementType) {
        this.elementType = elementType;
    }

    /**
     * Appends an element.
     *
     * @throws IllegalArgumentException when the element is not of the element type
     */
    public void add(Object element) {
        // Null skips the check, so a list of any element type may hold nulls.
        if (element != null && !fits(element)) {
            throw new IllegalArgumentException(
                    "Not a " + elementType + " element: " + element.getClass().getName());
        }
        elements.add(element);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Object get(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException from the list.
        return elements.get(index);
    }

    private boolean fits(Object element) {
        switch (elementType) {
        case STRUCT:
            return element instanceof DataRecord;
        case TABLE:
            return element instanceof RecordArray;
        case STRING:
            return element instanceof String;
        case INTEGER:
            // Only Integer passes, so a Long or Short of the same value is refused.
            return element instanceof Integer;
        case BIGDECIMAL:
            return element instanceof BigDecimal;
        case BOOLEAN:
            return element instanceof Boolean;
        case DATE:
            return element instanceof Date;
        default:
            // Every type not named above accepts only DocumentId.
            return element instanceof DocumentId;
        }
    }
}
