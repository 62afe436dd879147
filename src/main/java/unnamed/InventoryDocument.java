package unnamed;

/**
 * An inventory (stocktaking) document of one warehouse. Joined with the inventory job.
 */
public class InventoryDocument {
}
