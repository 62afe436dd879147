/*
 * A card entry whose code is fixed, while setKey and setSource can change the key (returned as
 * path()) and the image's origin after construction.
 */
package unnamed;

/** An entry of a card whose image can be changed (imported into the image store). */
public class ImageCardEntry implements CardEntry {

    private final String code;
    private String key;
    private ImageSource source;

    public ImageCardEntry(String code, String key, ImageSource source) {
        this.code = code;
        this.key = key;
        this.source = source;
    }

    @Override
    public String code() {
        return code;
    }

    @Override
    public ImageSource source() {
        return source;
    }

    @Override
    public String path() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }
}
