/*
 * Column descriptor that adds a pixel width and an alignment code to the key and header kept by
 * ColumnSpec. Both values are only stored and returned, never checked.
 */
package unnamed;

/**
 * A column of a report table: its key, header, width in pixels and alignment (a SwingConstants
 * value, 0 for the default).
 */
class ReportColumnSpec extends ColumnSpec {

    private final int width;
    private final int alignment;

    ReportColumnSpec(PromoReportColumn key, String header, int width, int alignment) {
        super(key, header);
        this.width = width;
        this.alignment = alignment;
    }

    int getWidth() {
        return width;
    }

    int getAlignment() {
        return alignment;
    }
}
