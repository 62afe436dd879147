/*
 * Keeps values by key in a HashMap, and can remember the DataSource they were read from. Values
 * come in through put, putAll or encode; encode picks a free name so imported images never
 * overwrite each other. get returns null for an unknown key.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Images kept by name: the images of the card panels and of the gastro rooms, read from their
 * parameter groups at start.
 */
public class ImageCache<K, V> {

    private final Map<K, V> images = new HashMap<>();
    private final DataSource rows;

    public ImageCache() {
        // This cache has no source rows, so getRows returns null.
        this(null);
    }

    /** A cache of the values of the rows, that the editor of the imported parameters lists. */
    public ImageCache(DataSource rows) {
        this.rows = rows;
    }

    /** The rows the values came from, or null for images kept by name only. */
    public DataSource getRows() {
        return rows;
    }

    public void put(K name, V image) {
        images.put(name, image);
    }

    /** Null when no image is kept under the name. */
    public V get(K name) {
        return images.get(name);
    }

    /**
     * Keeps an imported image under its file name and returns the name it is kept under. When the
     * name is taken and replace is false, a number goes before the extension ("logo_2.png",
     * "logo_3.png" ...), so no image is overwritten. Only for caches of images by name (String,
     * BufferedImage), the one kind the program makes.
     */
    @SuppressWarnings("unchecked")
    public String encode(BufferedImage image, String name, boolean replace) {
        String key = name;
        if (!replace) {
            // Because of the dot > 0 test, a name that starts with its only dot is all base. For
            // example, ".png" becomes ".png_2" rather than "_2.png".
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = dot > 0 ? name.substring(dot) : "";
            // Example: with "logo.png" and "logo_2.png" already taken, the loop tries
            // "logo_2.png", then "logo_3.png", and keeps the first free name.
            for (int n = 2; images.containsKey(key); n++) {
                key = base + "_" + n + extension;
            }
        }
        images.put((K) key, (V) image);
        return key;
    }

    /** Keeps the entries of the other cache too, replacing those of the same name. */
    public void putAll(ImageCache<K, V> other) {
        // The other cache's keys and value references are copied; the images themselves are
        // shared, not duplicated.
        images.putAll(other.images);
    }
}
