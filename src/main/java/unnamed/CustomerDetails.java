package unnamed;

/**
 * The customer data a receipt is given besides its customer.
 */
public class CustomerDetails {
}
