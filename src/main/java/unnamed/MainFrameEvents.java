/*
 * Holds the main frame for handling its views' events; it declares no methods of its own.
 */
package unnamed;

/**
 * The main window's handling of the events of its views.
 */
public class MainFrameEvents implements EventHandler {

    private final MainAppFrame frame;

    public MainFrameEvents(MainAppFrame frame) {
        this.frame = frame;
    }
}
