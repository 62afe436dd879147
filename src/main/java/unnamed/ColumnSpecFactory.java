/*
 * Static factory that wraps a key and a title in a ColumnSpec; it cannot be instantiated.
 */
package unnamed;

/**
 * Makes the column descriptors of the tables.
 */
final class ColumnSpecFactory {

    private ColumnSpecFactory() {
    }

    static ColumnSpec create(Object key, String title) {
        return new ColumnSpec(key, title);
    }
}
