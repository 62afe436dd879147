/*
 * Models one node of a tree of layout panels: each node keeps its own cards and its ordered
 * sub-panels, and add links a child both ways by setting its parent. Geometry is kept in grid
 * units, and scale is the pixel count of one unit; unit and getScale both return it. grid and
 * freeCell work out sizes and placement from the cards' positions and sizes, while depth and
 * toString walk up the parent chain to indent the panel in lists. The getters hand out the live
 * objects, so changing a returned point, size or list changes the panel.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * One panel of a card-panel layout: its area on the canvas (offset in pixels, size in grid units),
 * the pixels of a unit (its scale), how it is edited, its cards and its sub-panels.
 */
public class LayoutPanel {

    /** The extent of the cards, in units. */
    public record Grid(Dimension size) {
    }

    private String name;
    private int scale = 40;
    private EditMode mode = EditMode.Auto;
    private Point offset = new Point(0, 0);
    private Dimension size = new Dimension(4, 3);
    private LayoutPanel parent = null;
    private final List<CardItem> cards = new ArrayList<>();
    private final List<LayoutPanel> children = new ArrayList<>();

    public LayoutPanel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EditMode mode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    public Point offset() {
        return offset;
    }

    public void setOffset(Point offset) {
        this.offset = offset;
    }

    public Dimension size() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    /** The pixels of a grid unit. */
    public int unit() {
        return scale;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** The smallest area that holds every card at its cell: the area may not shrink below it. */
    public Grid grid() {
        // Starts at one unit each way, so a panel without cards still reports a 1 x 1 grid.
        // Example: a card at (2, 1) of size 3 x 2 reaches x 5 and y 3, giving a 5 x 3 grid.
        Dimension extent = new Dimension(1, 1);
        for (CardItem card : cards) {
            extent.width = Math.max(extent.width, card.position().x + card.size().width());
            extent.height = Math.max(extent.height, card.position().y + card.size().height());
        }
        return new Grid(extent);
    }

    public List<CardItem> cards() {
        return cards;
    }

    /** The first free cell, row by row, for a new card of one unit. */
    public Point freeCell() {
        // Scans rows with no bound; the cards are finite, so some row past them is always free and
        // the loop ends. A panel of width 0 still scans one column, and a card of width or height
        // 0 counts as covering one cell. Example: width 4 with cards filling (0,0) to (3,0) gives
        // (0,1).
        for (int y = 0; ; y++) {
            for (int x = 0; x < Math.max(1, size.width); x++) {
                Point cell = new Point(x, y);
                if (cards.stream().noneMatch(c -> cell.x >= c.position().x
                        && cell.x < c.position().x + Math.max(1, c.size().width())
                        && cell.y >= c.position().y
                        && cell.y < c.position().y + Math.max(1, c.size().height()))) {
                    return cell;
                }
            }
        }
    }

    public List<LayoutPanel> children() {
        return children;
    }

    public LayoutPanel parent() {
        return parent;
    }

    public void add(int index, LayoutPanel child) {
        // The parent is set only here, so a child put straight into the children() list has no
        // parent and counts as top level in depth.
        child.parent = this;
        children.add(index, child);
    }

    /** The panel and its sub-panels, depth first. */
    public void collect(List<LayoutPanel> into) {
        into.add(this);
        for (LayoutPanel child : children) {
            child.collect(into);
        }
    }

    /** 0 for a panel of the top level (the layout's root has no parent). */
    public int depth() {
        // The root and its direct children both give 0; a grandchild of the root gives 1, and its
        // children give 2.
        return parent == null || parent.parent == null ? 0 : parent.depth() + 1;
    }

    /** The name indented by the depth, as the panel lists show it. */
    @Override
    public String toString() {
        return "  ".repeat(depth()) + name;
    }
}
