package unnamed;

/**
 * The price group a new receipt sells at. Its values come with the sales job.
 */
public enum PriceGroup {
}
