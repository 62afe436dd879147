package unnamed;

/**
 * Keeps the state of a menu while another screen covers it.
 */
public interface StateHandler {
}
