package unnamed;

/**
 * The contractor list of the column configuration.
 */
public class ContractorList {
}
