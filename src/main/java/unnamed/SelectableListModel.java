/*
 * Holds a fixed name set and the currently chosen name for the invoice form. The initial choice is
 * the empty string.
 */
package unnamed;

public class SelectableListModel implements NumberingSource
{

    public SelectableListModel(AbstractInvoice form, String[] elements)
    {
        super();
        this.form = form;
        this.items = new NameSetImpl();
        this.selected = "";
        this.items = new NameSetImpl(elements);
    }

    private NameSet items;
    private String selected;
    final AbstractInvoice form;

    @Override
    public NameSet getItems()
    {
        return items;
    }

    @Override
    public void selectItem(int index)
    {
        // An index outside 0 to size minus 1 is ignored, leaving the previous choice in place.
        if (index >= 0 && index < items.size())
            this.selected = items.get(index);
    }

    @Override
    public void addItem(String selected)
    {
        // Only replaces the current name; the name set itself is not extended.
        this.selected = selected;
    }

    @Override
    public String getCurrentName()
    {
        return this.selected;
    }

}
