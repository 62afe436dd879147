package unnamed;

/**
 * Service of the prepaid top-up providers (prepaid job).
 */
public class PrepaidService {
}
