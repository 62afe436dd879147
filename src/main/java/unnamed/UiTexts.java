/*
 * Maps a Language to a Locale and loads the unnamed.uitexts bundle for it; get then reads a key.
 * ENGLISH, GERMAN, ITALIAN and FRENCH get their own locales, and every other value gets Polish.
 */
package unnamed;

import java.util.Locale;
import java.util.ResourceBundle;

/** The texts the lane shows, in the language of the cashier or customer (bundle unnamed.uitexts). */
final class UiTexts {

    private final ResourceBundle bundle;

    private UiTexts(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    static UiTexts forLanguage(Language language) {
        Locale locale;
        switch (language) {
        case ENGLISH:
            locale = Locale.ENGLISH;
            break;
        case GERMAN:
            locale = Locale.GERMAN;
            break;
        case ITALIAN:
            locale = Locale.ITALIAN;
            break;
        case FRENCH:
            locale = Locale.FRENCH;
            break;
        default:
            locale = new Locale("pl");
            break;
        }
        return new UiTexts(ResourceBundle.getBundle("unnamed.uitexts", locale));
    }

    String get(String key) {
        // A key missing from the bundle and its parents throws MissingResourceException rather
        // than returning null.
        return bundle.getString(key);
    }
}
