package unnamed;

import javax.swing.JTable;

/**
 * Exposes the owner's view model and table. Each call reads owner.view again, so a view replaced
 * later is picked up.
 */
class TableAccess implements TableProvider {
    
    /**
     * Outer instance
     */
    final ViewOwner owner;

    /**
     * Constructs the accessor for the given {@link ViewOwner}.
     *
     * @param p parent
     */
    TableAccess(ViewOwner p) {
        owner = p;
    }

    /**
     * @return item model
     */
    @Override
    public ItemModel getModel() {
        return owner.view.model;
    }

    /**
     * @return data table
     */
    @Override
    public JTable getTable() {
        return owner.view.table;
    }
    
}
