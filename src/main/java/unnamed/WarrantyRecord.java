package unnamed;

/**
 * Record of one RTV warranty (CRM job).
 */
public class WarrantyRecord {
}
