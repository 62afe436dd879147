/*
 * Keeps the distinct non-blank texts a receipt's customer was found by, along with the currently
 * chosen one, for the NumberingSource interface. Repeats, with case ignored, keep only the first
 * spelling in the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the receipt's customer was found by (a licence plate, a tax id), one of which is chosen
 * to go with the customer. Blank texts and repeats (case ignored) are not kept.
 */
class CustomerInfoList implements NumberingSource {

    private final List<String> items = new ArrayList<>();
    private String current = "";
    final ReceiptCustomer owner;

    CustomerInfoList(ReceiptCustomer owner) {
        this.owner = owner;
    }

    @Override
    public NameSet getItems() {
        // Returns a fresh array copy of the list on each call, so later additions do not show up
        // in names already handed out.
        return new NameSetImpl(items.toArray(new String[0]));
    }

    @Override
    public void selectItem(int index) {
        // An index out of range is ignored and leaves the current text as it was.
        if (index >= 0 && index < items.size()) {
            current = items.get(index);
        }
    }

    @Override
    public void addItem(String item) {
        // A blank or whitespace-only text changes neither the list nor the current text.
        if (item.trim().isEmpty()) {
            return;
        }
        // The text becomes current even when it is a repeat. Adding "WX 1" and then "wx 1" keeps
        // ["WX 1"] in the list, with "wx 1" as the current text.
        current = item;
        for (String kept : items) {
            if (kept.equalsIgnoreCase(item)) {
                return;
            }
        }
        items.add(item);
    }

    @Override
    public String getCurrentName() {
        return current;
    }
}
