/*
 * Fills an ImageCache with name/value pairs read from a parameter source's rows. A read failure is
 * logged and an empty cache is still returned, so the editor always gets something to open.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Makes the cache of the values of a parameter source, for the editor of its parameters.
 */
public final class ParamConfigs {

    private ParamConfigs() {
    }

    /**
     * The parameters by name; a source that cannot be read gives an empty cache (logged), whose
     * editor shows the reason again.
     */
    public static ImageCache<String, String> create(ParamSource source, BufferedImage defaultImage, Object owner) {
        // The cache is given the rows object too, besides the pairs put into it below.
        ImageCache<String, String> cache = new ImageCache<>(source.getRows());
        try {
            // load runs before the loop starts, so if it throws no pair has been put and the cache
            // stays empty.
            for (Object[] row : source.getRows().load()) {
                // Column 0 is the parameter name and column 1 its value; both must be strings or
                // the cast throws.
                cache.put((String) row[0], (String) row[1]);
            }
        } catch (TableAccessException e) {
            // Logged at WARNING only, without rethrowing; the editor is expected to show the
            // reason again.
            MainApplication.getLogger().log(Level.WARNING, "Parametry importowane", e);
        }
        return cache;
    }
}
