package unnamed;

/**
 * Told about changes of the station's status.
 */
public class StatusListener {
}
