/*
 * Contract for sources of card items: querying, filter support and reset.
 */
package unnamed;

/** Gives the items a card lists. */
public interface ItemProvider {

    Iterable<Item> items(ItemQuery query);

    /** Whether the provider can narrow its items by the filter. */
    boolean accepts(ItemFilter filter);

    /** Forgets what the provider keeps between queries. */
    void reset();
}
