package unnamed;

/** A narrowing of the items a provider gives; the item providers here take none. */
public class ItemFilter {
}
