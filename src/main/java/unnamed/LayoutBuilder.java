/*
 * Keeps two separate maps from key to pixel, one for column x positions and one for section y
 * positions, and answers every TableLayout query by looking keys up in them. Positions must be
 * registered with add and addSection before any query. A key missing from its map throws
 * IllegalArgumentException naming that key. Adding a key again overwrites its position.
 */
package unnamed;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a table layout from named positions: add for the x of a column key, addSection for the y
 * of a section key.
 */
class LayoutBuilder implements TableLayout {

    private final Map<String, Integer> xs = new HashMap<>();
    private final Map<String, Integer> ys = new HashMap<>();

    LayoutBuilder() {
    }

    void add(String key, int x) {
        xs.put(key, x);
    }

    void addSection(String key, int y) {
        ys.put(key, y);
    }

    /**
     * Both maps share this lookup: it unboxes the stored position, or refuses an unknown key
     * instead of letting a null unbox into a NullPointerException.
     */
    private static int get(Map<String, Integer> positions, String key) {
        Integer value = positions.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Brak pozycji układu tabeli: " + key);
        }
        return value;
    }

    @Override
    public Point getPoint(String xKey, String yKey) {
        return new Point(get(xs, xKey), get(ys, yKey));
    }

    @Override
    public int getSpan(String fromXKey, String toXKey) {
        // The result is negative when the second column lies to the left; for example, x 40 to x
        // 160 gives 120.
        return get(xs, toXKey) - get(xs, fromXKey);
    }

    @Override
    public int getSize(String fromYKey, String toYKey) {
        return get(ys, toYKey) - get(ys, fromYKey);
    }

    @Override
    public Point[] getLine(String xKey, String fromYKey, String toYKey) {
        return new Point[] {getPoint(xKey, fromYKey), getPoint(xKey, toYKey)};
    }

    @Override
    public Point[] getVerticalLine(String yKey, String fromXKey, String toXKey) {
        return new Point[] {getPoint(fromXKey, yKey), getPoint(toXKey, yKey)};
    }
}
