package unnamed;

/**
 * The currency list of the currency editor. Joined with the list editors job.
 */
public class CurrencyListModel {
}
