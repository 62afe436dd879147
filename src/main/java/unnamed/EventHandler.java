package unnamed;

/**
 * Receives the events of a view that the main window handles.
 */
public interface EventHandler {
}
