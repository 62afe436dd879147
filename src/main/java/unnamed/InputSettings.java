package unnamed;

import java.util.Locale;

import pl.com.galnolix.pcpos7.application.main.InputMode;

/**
 * The input settings of a description: locale and input mode.
 */
public final class InputSettings {

    private InputSettings() {
    }

    public static InputSettings of(Locale locale, InputMode mode) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
