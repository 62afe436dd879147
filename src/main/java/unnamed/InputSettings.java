/*
 * An immutable value object. The private constructor forces creation through of, and both fields
 * are final, so a settings object never changes once made.
 */
package unnamed;

import java.util.Locale;

import pl.com.galnolix.pcpos7.application.main.InputMode;

/**
 * The input settings of a description: locale and input mode.
 */
public final class InputSettings {

    private final Locale locale;
    private final InputMode mode;

    private InputSettings(Locale locale, InputMode mode) {
        this.locale = locale;
        this.mode = mode;
    }

    public static InputSettings of(Locale locale, InputMode mode) {
        return new InputSettings(locale, mode);
    }

    /** The language of the text typed, e.g. for its letters' case. */
    public Locale getLocale() {
        return locale;
    }
}
