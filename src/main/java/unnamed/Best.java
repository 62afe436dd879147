package unnamed;

/**
 * The BES fuel-site controller that the frame registers with for fuel events (fuel job).
 */
public class Best {
}
