package unnamed;

public class SelectableListModel implements NumberingSource
{

    public SelectableListModel(InvoiceForm form, String[] elements)
    {
        super();
        this.form = form;
        this.items = new ArrayItemList();
        this.selected = "";
        this.items = new ArrayItemList(elements);
    }

    private ItemList items;
    private String selected;
    final InvoiceForm form;

    @Override
    public ItemList getItems()
    {
        return items;
    }

    @Override
    public void select(int index)
    {
        // Negative or too large indexes leave the current selection unchanged.
        if (index >= 0 && index < items.size())
            this.selected = items.get(index);
    }

    @Override
    public void setSelected(String selected)
    {
        // Stores the value as given, with no check that it is one of the items.
        this.selected = selected;
    }

    @Override
    public String getSelected()
    {
        return this.selected;
    }

}
