package unnamed;

/**
 * The card list of the column configuration. Joined with the column configuration job.
 */
public class CardList {
}
