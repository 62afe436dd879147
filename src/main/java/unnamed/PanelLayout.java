/*
 * Positions a container's components from a LayoutPanel fetched through the supplier on every
 * call, so the layout follows the panel's current offset, unit and size without being told of
 * changes. layoutContainer places each component that carries a card at offset plus position times
 * unit. snapPoint and snapRect turn pointer coordinates into cells and pixel rectangles for
 * dragging, and moveArea and resizeArea give the areas that start a move or a resize. Components
 * are never registered with the layout; they are found through their client property at layout
 * time.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Lays the cards of a panel out on its grid: the panel's area starts at its offset, a unit is
 * the panel's scale in pixels, and a card (client property "card" of its component) takes its
 * cell and size in units. Points on the canvas snap to whole units.
 */
public class PanelLayout implements LayoutManager {

    /** The client property of a card's component that holds its CardItem. */
    public static final String CARD = "card";

    /**
     * Queried anew in each method; layoutContainer and preferredLayoutSize accept a null panel,
     * but the other methods need one.
     */
    private final Supplier<LayoutPanel> panel;

    public PanelLayout(Supplier<LayoutPanel> panel) {
        this.panel = panel;
    }

    /** The panel's area: pressing in it starts a move. */
    public Rectangle moveArea() {
        LayoutPanel p = panel.get();
        return new Rectangle(p.offset().x, p.offset().y, p.size().width * p.unit(), p.size().height * p.unit());
    }

    /** The handle at the lower right corner of the area: pressing in it starts a resize. */
    public Rectangle resizeArea() {
        Rectangle area = moveArea();
        // At least 6 pixels: a unit of 40 gives 10, and a unit of 16 gives 16/4 = 4, raised to 6.
        int handle = Math.max(6, panel.get().unit() / 4);
        // Starts handle pixels inside the corner and is 2·handle wide, so it straddles the corner:
        // with handle 10 it reaches 10 pixels beyond the area on the right and below.
        return new Rectangle(area.x + area.width - handle, area.y + area.height - handle, 2 * handle, 2 * handle);
    }

    /**
     * The cell of a card dropped at (x, y) and held at (offsetX, offsetY) from its corner: the
     * nearest whole unit from the area's corner, never left of or above it.
     */
    public Point snapPoint(int x, int y, int offsetX, int offsetY) {
        LayoutPanel p = panel.get();
        int unit = p.unit();
        // Adding unit/2 before floorDiv rounds to the nearest cell: with unit 20, offset x 10, x
        // 57 and offsetX 5, 57-5-10+10 = 52 and floorDiv gives cell 2. floorDiv rounds negatives
        // down, and max clamps anything left of or above the area to 0.
        return new Point(Math.max(0, Math.floorDiv(x - offsetX - p.offset().x + unit / 2, unit)),
                Math.max(0, Math.floorDiv(y - offsetY - p.offset().y + unit / 2, unit)));
    }

    /** The pixels a card of width x height units would take when dropped there (snapPoint). */
    public Rectangle snapRect(int x, int y, int width, int height, int offsetX, int offsetY) {
        LayoutPanel p = panel.get();
        Point cell = snapPoint(x, y, offsetX, offsetY);
        // Uses the same snapPoint, so the preview rectangle matches where layoutContainer will
        // place the dropped card.
        return new Rectangle(p.offset().x + cell.x * p.unit(), p.offset().y + cell.y * p.unit(), width * p.unit(),
                height * p.unit());
    }

    @Override
    public void layoutContainer(Container parent) {
        LayoutPanel p = panel.get();
        if (p == null) {
            return;
        }
        int unit = p.unit();
        for (Component c : parent.getComponents()) {
            // Every child must be a JComponent, or the cast throws; a child without the property
            // keeps its current bounds.
            CardItem card = (CardItem) ((JComponent) c).getClientProperty(CARD);
            if (card != null) {
                c.setBounds(p.offset().x + card.position().x * unit, p.offset().y + card.position().y * unit,
                        card.size().width() * unit, card.size().height() * unit);
            }
        }
    }

    /** The area and the cards with one unit to spare. */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        LayoutPanel p = panel.get();
        if (p == null) {
            return new Dimension(0, 0);
        }
        Dimension grid = p.grid().size();
        // Taking the larger of grid and panel size keeps cards outside the area visible: offset
        // (10,10), unit 20, grid 5x3 and size 4x6 give 10+(5+1)·20 = 130 by 10+(6+1)·20 = 150.
        return new Dimension(p.offset().x + (Math.max(grid.width, p.size().width) + 1) * p.unit(),
                p.offset().y + (Math.max(grid.height, p.size().height) + 1) * p.unit());
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // Equal to the preferred size, so the container is never laid out smaller than all its
        // cards.
        return preferredLayoutSize(parent);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }
}
