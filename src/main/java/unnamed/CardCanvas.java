/*
 * Paints the editor's current panel, taken from the manager's state, inside the layout's move
 * area: the grid, the border, the resize handle for Auto panels, a dashed drag outline and a
 * translucent drop highlight. Callers set the drag point, the drag mode and the highlight. Only
 * highlight repaints on its own, so after setDragPoint or setDragMode the caller must call repaint
 * for the change to show.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The canvas of the card-panel editor: the current panel's area with its grid of units, the
 * handle that resizes it, the cards, and while dragging the point dragged to or the cell a card
 * would drop into.
 */
public class CardCanvas extends PanelWithOwner {

    /**
     * The corner the dashed outline is drawn to from the area's top-left; null when no outline is
     * shown.
     */
    private Point dragPoint = null;
    private DragMode dragMode = DragMode.none;
    /**
     * The cell rectangle a drop would fill; null means no highlight.
     */
    private Rectangle highlight = null;

    public CardCanvas(CardPanelsManager manager, PanelLayout layout) {
        super(manager, layout);
        setBackground(Color.WHITE);
    }

    public void setDragPoint(Point point) {
        this.dragPoint = point;
    }

    public void setDragMode(DragMode mode) {
        this.dragMode = mode;
    }

    /** Marks the rectangle a drop would fill (null: none) and paints it. */
    public void highlight(Rectangle rect, DragMode mode) {
        this.highlight = rect;
        this.dragMode = mode;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        LayoutPanel panel = manager.state;
        // With no current panel, only the white background is painted.
        if (panel == null) {
            return;
        }
        PanelLayout layout = (PanelLayout) getLayout();
        Rectangle area = layout.moveArea();
        int unit = panel.unit();
        g.setColor(Color.LIGHT_GRAY);
        // Grid lines are drawn every unit pixels, including both edges when the size is a multiple
        // of unit. A 100-pixel-wide area with a unit of 25 gets five vertical lines.
        for (int x = area.x; x <= area.x + area.width; x += unit) {
            g.drawLine(x, area.y, x, area.y + area.height);
        }
        for (int y = area.y; y <= area.y + area.height; y += unit) {
            g.drawLine(area.x, y, area.x + area.width, y);
        }
        // The border turns blue while any drag mode other than none is active.
        g.setColor(dragMode == DragMode.none ? Color.DARK_GRAY : Color.BLUE);
        g.drawRect(area.x, area.y, area.width, area.height);
        // Only Auto panels show the resize handle, and only its top-left quarter is filled.
        if (panel.mode() == EditMode.Auto) {
            Rectangle handle = layout.resizeArea();
            g.fillRect(handle.x, handle.y, handle.width / 2, handle.height / 2);
        }
        if (dragPoint != null) {
            g.setColor(Color.BLUE);
            ((Graphics2D) g).setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                    new float[] {4, 4}, 0));
            // The dashed rectangle runs from the area's top-left corner to the drag point.
            g.drawRect(area.x, area.y, dragPoint.x - area.x, dragPoint.y - area.y);
        }
        if (highlight != null) {
            // An alpha of 60 out of 255 keeps the cards under the drop cell visible.
            g.setColor(new Color(0, 0, 255, 60));
            g.fillRect(highlight.x, highlight.y, highlight.width, highlight.height);
        }
    }
}
