package unnamed;

/**
 * Options of an RTV item table (CRM job).
 */
public class ItemTableOptions {
}
