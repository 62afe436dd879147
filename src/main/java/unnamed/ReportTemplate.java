package unnamed;

/**
 * A report template loaded by the document printer (the printout of a pay-in or pay-out). Joined
 * with the printing job.
 */
public class ReportTemplate {
}
