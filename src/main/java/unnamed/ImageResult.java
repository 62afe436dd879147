/*
 * An immutable value returned by an image import; callers must null-check getRemovedImages before
 * using it.
 */
package unnamed;

/**
 * How many images and panels an import saved, and the names of the images it removed (null when
 * none).
 */
public class ImageResult {

    private final int count;
    private final RecordArray removedImages;

    public ImageResult(int count, RecordArray removedImages) {
        this.count = count;
        this.removedImages = removedImages;
    }

    public int getCount() {
        return count;
    }

    public RecordArray getRemovedImages() {
        return removedImages;
    }
}
