/*
 * Immutable pair of a key and a display name: list dialogs show the name to the user and report
 * back the key of each item chosen.
 */
package unnamed;

/**
 * An item a list dialog offers by its name: a column of a table, a product, a rule type or a
 * document, known by its key.
 */
class ColumnSpec {

    private final Object key;
    private final String name;

    ColumnSpec(Object key, String name) {
        this.key = key;
        this.name = name;
    }

    Object getKey() {
        return key;
    }

    String getName() {
        return name;
    }
}
