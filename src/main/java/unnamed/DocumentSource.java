package unnamed;

/**
 * The payments of a receipt, as the payment change stores them. Joined with the sales job.
 */
public class DocumentSource {
}
