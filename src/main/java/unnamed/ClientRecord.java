package unnamed;

/**
 * Record of one CRM client (CRM job).
 */
public class ClientRecord {
}
