/*
 * Carries one title string fixed at construction; there is no other state and no check on the
 * value.
 */
package unnamed;

/**
 * What the main window is started with.
 */
public class StartupParams {

    private final String title;

    public StartupParams(String title) {
        this.title = title;
    }

    /** The window title before the operator's roles and name. */
    public String getTitle() {
        return title;
    }
}
