/*
 * Holds the main frame whose menu state it keeps; it declares no methods.
 */
package unnamed;

/**
 * The state of the main window's menu.
 */
public class MainMenuState implements StateHandler {

    private final MainAppFrame frame;

    public MainMenuState(MainAppFrame frame) {
        this.frame = frame;
    }
}
