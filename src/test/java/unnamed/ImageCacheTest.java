/*
 * Checks ImageCache.encode, which stores an image under a name and returns the name it was
 * actually stored under, renaming it when the name is taken.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageCacheTest {

    private static BufferedImage image() {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    }

    @Test
    void importUnderATakenNameKeepsBothImages() {
        // ImageImportTask imports files by name; two folders may hold a "logo.png" each.
        ImageCache<String, BufferedImage> cache = new ImageCache<>();
        BufferedImage first = image();
        BufferedImage second = image();
        BufferedImage third = image();
        // The first name is kept as given, and later clashes get _2 and then _3 before the
        // extension. get on each returned name yields the image stored under it, not a later one.
        assertEquals("logo.png", cache.encode(first, "logo.png", false));
        assertEquals("logo_2.png", cache.encode(second, "logo.png", false));
        assertEquals("logo_3.png", cache.encode(third, "logo.png", false));
        assertSame(first, cache.get("logo.png"));
        assertSame(second, cache.get("logo_2.png"));
    }
}
