package unnamed;

/**
 * The contractor list of the column configuration. Joined with the column configuration job.
 */
public class ContractorList {
}
