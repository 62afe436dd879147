package unnamed;

/**
 * CRM client service over the CRM database (CRM job).
 */
public class ClientService {
}
