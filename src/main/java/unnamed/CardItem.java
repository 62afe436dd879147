/*
 * The mutable card model that the editor and CardLayoutFile work on: position and size in grid
 * units, an image string, and an ordered list of entries. setPosition copies the Point it is
 * given, so a caller changing that Point later does not move the card. However, position() and
 * entries() return the card's own objects, and changing them changes the card.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A card of a card panel: a key with a label and an image, placed on the panel's grid (cell and
 * size in units), listing the products of its entries when pressed.
 */
public class CardItem {

    /** The size of a card in grid units. */
    public record Size(int width, int height) {
    }

    private String label;
    private String image;
    /**
     * A new card starts in cell 0,0 with a size of one unit square.
     */
    private Point position = new Point(0, 0);
    private Size size = new Size(1, 1);
    private final List<CardEntry> entries = new ArrayList<>();

    public CardItem(String label, String image) {
        this.label = label;
        this.image = image;
    }

    /** A copy of the card with copies of its entries. */
    public CardItem copy() {
        CardItem copy = new CardItem(label, image);
        // Point is mutable, so the copy gets its own; Size is an immutable record and can be
        // shared.
        copy.position = new Point(position);
        copy.size = size;
        for (CardEntry entry : entries) {
            // Every entry is rebuilt as an ImageCardEntry whatever its type, so the copy's list
            // and entries can change without touching the original.
            copy.entries.add(new ImageCardEntry(entry.code(), entry.path(), entry.source()));
        }
        return copy;
    }

    public String label() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The image: a file path still to be imported, "?name" of the image store, or empty. */
    public String imagePath() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Point position() {
        return position;
    }

    /** Moves the card to the cell (in grid units). */
    public void setPosition(Point cell) {
        this.position = new Point(cell);
    }

    public Size size() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public List<CardEntry> entries() {
        return entries;
    }

    @Override
    public String toString() {
        return label;
    }
}
