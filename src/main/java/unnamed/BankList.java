package unnamed;

/**
 * The bank list of the column configuration. Joined with the column configuration job.
 */
public class BankList {
}
