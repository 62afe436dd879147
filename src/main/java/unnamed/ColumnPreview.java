package unnamed;

/**
 * Preview of the item-list columns, where the operator adjusts the layout.
 */
public interface ColumnPreview {
}
