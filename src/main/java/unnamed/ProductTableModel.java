/*
 * Adapts a ProductList to a JTable: rows come from the list's shown products, and columns come
 * from the ColumnSpec array the caller sets.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/**
 * The table of a product list: the columns set by their keys (Mark the choice, Name, ProductGroup).
 */
public class ProductTableModel extends AbstractTableModel {

    private final ProductList products;
    /**
     * Empty until setColumns, so the table has no columns at first.
     */
    private ColumnSpec[] columns = new ColumnSpec[0];

    ProductTableModel(ProductList products) {
        this.products = products;
    }

    public void setColumns(ColumnSpec[] columns) {
        this.columns = columns;
        // A structure change makes the table rebuild its columns.
        fireTableStructureChanged();
    }

    public ColumnSpec[] getColumns() {
        return columns;
    }

    @Override
    public int getRowCount() {
        return products.getCount();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column].getName();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the Mark column is editable; there ProductCellEditor toggles the check box.
        return "Mark".equals(columns[column].getKey());
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object key = columns[column].getKey();
        // Name reads slot 1 and ProductGroup slot 2; Mark and any other key give null.
        return "Name".equals(key) ? products.getValue(row, 1) : "ProductGroup".equals(key) ? products.getValue(row, 2) : null;
    }
}
