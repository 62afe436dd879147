/*
 * Looks up a customer-screen text for a language in a properties file under a fixed directory. The
 * file is read again on every call. The caller's default text is returned when the file is absent,
 * cannot be read, or lacks the key.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The texts of the lane's customer screens a shop gives itself: the file
 * {@code <i18nDir>/messages_<LANGUAGE>.properties} (e.g. messages_POLISH.properties) of each language,
 * read at each lookup; a text it lacks is the program's own.
 */
class MessageBundle {

    private final String directory;

    MessageBundle(String directory) {
        this.directory = directory;
    }

    String lookup(Language language, String key, String defaultText) {
        // The enum constant's name is used as written: with directory i18n and language POLISH the
        // path is i18n/messages_POLISH.properties.
        Path file = Paths.get(directory, "messages_" + language.name() + ".properties");
        if (!Files.isRegularFile(file)) {
            return defaultText;
        }
        Properties texts = new Properties();
        // Reading through a UTF-8 Reader rather than an InputStream keeps letters outside
        // ISO-8859-1. Properties.load(InputStream) would assume ISO-8859-1.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            texts.load(reader);
        } catch (IOException e) {
            return defaultText;
        }
        return texts.getProperty(key, defaultText);
    }
}
