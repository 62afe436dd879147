package unnamed;

/**
 * The basket list of the invoice dialog. Joined with the invoices job.
 */
public class ListContext {
}
