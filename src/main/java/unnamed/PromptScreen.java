/*
 * The blocking prompts a session calls on its screen, plus the calls that shape the screen between
 * them. Each ask method returns a PromptAnswer only once the user has answered. The setters change
 * the message, buttons, on-screen keyboard and whether typed input reaches the screen.
 */
package unnamed;

import java.awt.event.ActionListener;

/**
 * What a prepaid or bill session asks through its screen: each prompt shows its message and
 * buttons and waits, on the session's thread, for the answer.
 */
public interface PromptScreen {

    PromptAnswer askYesNo(String message);

    PromptAnswer askInput(String message, boolean password);

    /** Asks again while the answer is OK without text. */
    PromptAnswer askInputRequired(String message, boolean password);

    PromptAnswer askInputRequiredPrefilled(String message, boolean password, String prefill);

    /** A phone number: dashes put in as it is typed, at most 32 characters. */
    PromptAnswer askPhoneNumber(String message);

    /** Waits for OK. */
    void waitForAccept();

    /** One of the options; the answer's text is the option chosen. */
    PromptAnswer askChoice(String message, String[] options);

    void setMessage(String message);

    /**
     * Gives one kind of button its own action; hideButton and hideAllButtons take buttons off the
     * screen.
     */
    void setButtonListener(ButtonKind kind, ActionListener listener);

    void hideButton(ButtonKind kind);

    void hideAllButtons();

    void setKeyboardVisible(boolean visible);

    /** Whether the scanner's and keyboard's text goes to the screen. */
    void setKeysActive(boolean active);
}
