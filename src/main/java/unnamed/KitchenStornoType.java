package unnamed;

/**
 * Kind of cancellation the kitchen is told about; a sale line carries it by name.
 */
public enum KitchenStornoType {
}
