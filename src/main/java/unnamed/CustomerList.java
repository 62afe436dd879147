package unnamed;

/**
 * The customer list of the customer editor. Joined with the list editors job.
 */
public class CustomerList {
}
