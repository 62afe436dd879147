/*
 * The interface through which a session pushes its error, steps and paid lines to a screen and
 * asks for a refresh; the screen passes typed or scanned text back through submitText.
 */
package unnamed;

/**
 * What a prepaid or bill session reports to its screen: its error, its steps, the lines paid, and
 * the text typed or scanned for the prompt waiting.
 */
public interface ScreenState {

    /** Answers the prompt waiting with the text, as OK does. */
    boolean submitText(String text);

    void requestRefresh();

    void setError(PromptException error);

    void setStack(StackItem[] stack);

    void setItems(PromptItem[] items);

    /** While locked the screen is not refreshed. */
    void setLocked(boolean locked);
}
