/*
 * Builds a String-to-BufferedImage cache from a parameter reader. Each value is decoded as MIME
 * Base64 and read through ImageIO. Any value that yields no image is logged and replaced by a
 * raster of the default icon, so every key of the group ends up with an image.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.logging.Level;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import pl.com.galnolix.paramconfig.ParamReader;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Makes the image caches of the parameter groups: each parameter of the reader's group holds an
 * image (PNG, JPEG, GIF or BMP in Base64) under its name.
 */
public final class ImageCacheFactory {

    private ImageCacheFactory() {
    }

    /**
     * The group's images by name. An image that cannot be decoded is logged and replaced by the
     * default icon.
     *
     * @param appContext the frame's application context (the images need nothing of it)
     */
    public static ImageCache<String, BufferedImage> create(ParamReader reader, ImageIcon defaultIcon, Object appContext) {
        // The cache is built without source rows, so its getRows returns null.
        ImageCache<String, BufferedImage> cache = new ImageCache<>();
        for (Map.Entry<String, String> param : reader.getValues().entrySet()) {
            BufferedImage image = decode(param.getValue());
            if (image == null) {
                MainApplication.getLogger().log(Level.WARNING, "Nieczytelny obraz " + param.getKey());
                // Each unreadable entry gets its own new raster of the default icon.
                image = toImage(defaultIcon);
            }
            cache.put(param.getKey(), image);
        }
        return cache;
    }

    /** The image of the Base64 text, or null when there is none. */
    private static BufferedImage decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The MIME decoder skips line breaks, so wrapped Base64 text still decodes.
            // ImageIO.read returns null for bytes no installed reader recognises, and the caller
            // handles that like a decoding failure.
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static BufferedImage toImage(ImageIcon icon) {
        // Width and height are raised to at least 1, because BufferedImage rejects sizes below 1
        // and an icon that failed to load reports -1.
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The ARGB raster keeps the icon's transparency; no component is needed to paint into an
        // off-screen image.
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }
}
