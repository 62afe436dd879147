package unnamed;

/**
 * Product data of the RTV item tables: products, prices, stock (CRM job).
 */
public class ItemDataService {
}
