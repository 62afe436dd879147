package unnamed;

/**
 * How the main window arranges its screen.
 */
public class ScreenLayout {
}
