package unnamed;

/**
 * CRM client service with a local cache of the clients, for the RTV sale (CRM job).
 */
public class CachedClientService {
}
