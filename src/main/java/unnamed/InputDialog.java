package unnamed;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;

/**
 * Dialog asking for one line of text, such as a licence plate or a tax number. Joined with the
 * invoice jobs; until then its members throw.
 */
public class InputDialog implements ContentView {

    private final ButtonFactory buttonFactory;
    private final KeyBinding confirmKey;
    private final Icons confirmIcon;
    private final KeyBinding cancelKey;
    private final Icons cancelIcon;
    private final Object layout;
    private final String prompt;
    private final String text;
    private final String hint;
    private final InputMode inputMode;

    public InputDialog(ButtonFactory buttonFactory, KeyBinding confirmKey, Icons confirmIcon,
            KeyBinding cancelKey, Icons cancelIcon, Object layout, String prompt, String text,
            String hint, InputMode inputMode) {
        this.buttonFactory = buttonFactory;
        this.confirmKey = confirmKey;
        this.confirmIcon = confirmIcon;
        this.cancelKey = cancelKey;
        this.cancelIcon = cancelIcon;
        this.layout = layout;
        this.prompt = prompt;
        this.text = text;
        this.hint = hint;
        this.inputMode = inputMode;
    }

    public boolean isConfirmed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getText() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
