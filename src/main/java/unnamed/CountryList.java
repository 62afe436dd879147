package unnamed;

/**
 * The country list of the column configuration. Joined with the column configuration job.
 */
public class CountryList {
}
