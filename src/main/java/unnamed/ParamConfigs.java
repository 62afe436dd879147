package unnamed;

import java.awt.image.BufferedImage;

/**
 * Makes the image cache of a parameter source.
 */
public final class ParamConfigs {

    private ParamConfigs() {
    }

    public static ImageCache create(ParamSource source, BufferedImage defaultImage, Object owner) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
