package unnamed;

/**
 * The editor of the customer list the receipt's customer is chosen from.
 */
public class CustomerEditor {
}
