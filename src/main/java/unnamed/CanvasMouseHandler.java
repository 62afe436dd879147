/*
 * Lets the user resize or move the grid on the canvas with the left mouse button, and change the
 * scale with the wheel. A press hit-tests the layout's resize and move areas, then remembers the
 * drag kind and the start point. Each drag event then writes a new size or offset into the shared
 * manager state and redraws; release clears the drag. Press, drag, move and release are ignored
 * unless the edit mode is Auto.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

class CanvasMouseHandler extends MouseAdapter {

	final CardPanelsManager manager;

	/**
	 * Drag kind chosen on press; it returns to none on release, which is also the only state in
	 * which the wheel acts.
	 */
	private DragMode dragMode = DragMode.none;

	private Point dragStart = new Point(0, 0);

	/**
	 * Grid offset captured at press, so a move drag is applied relative to it rather than
	 * accumulated event by event.
	 */
	private Point dragOrigin = new Point(0, 0);

	CanvasMouseHandler(final CardPanelsManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		if (manager.state.mode() != EditMode.Auto)
			return;
		final DragMode mode = hitTest(e);
		if (mode != DragMode.none) {
			dragMode = mode;
			dragStart = e.getPoint();
			if (mode == DragMode.resize)
				manager.canvas.setDragPoint(e.getPoint());
			if (mode == DragMode.move)
				dragOrigin = manager.state.offset();
			manager.canvas.setDragMode(mode);
			manager.canvas.repaint();
		}
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		if (manager.state.mode() != EditMode.Auto)
			return;
		if (dragMode == DragMode.resize) {
			final Dimension size = manager.state.grid().size();
			final int unit = manager.state.unit();
			final int origX = manager.state.offset().x;
			final int origY = manager.state.offset().y;
			// Clamps the drag point so the grid never gets smaller than its current size. Example:
			// unit 20, offset (10,10), width 5. A pointer at x 60 becomes x2 110, so the new width
			// is (110-10+10)/20 = 5.
			final int x1 = e.getPoint().x < origX + unit ? origX + unit
					: e.getPoint().x;
			final int y1 = e.getPoint().y < origY + unit ? origY + unit
					: e.getPoint().y;
			final int x2 = e.getPoint().x < origX + unit * size.width ? origX
					+ unit * size.width : x1;
			final int y2 = e.getPoint().y < origY + unit * size.height ? origY
					+ unit * size.height : y1;
			final Point p = new Point(x2, y2);
			manager.canvas.setDragPoint(p);
			// Adding half a unit before the integer divide rounds to the nearest cell. Example:
			// pointer x 139, offset 10, unit 20 gives (139-10+10)/20 = 6.
			final Dimension newSize = new Dimension((p.x - origX + unit / 2)
					/ unit, (p.y - origY + unit / 2) / unit);
			manager.state.setSize(newSize);
			manager.redraw();
		} else if (dragMode == DragMode.move) {
			final int x = dragOrigin.x;
			final int y = dragOrigin.y;
			final Point dragV = new Point(e.getPoint().x - dragStart.x,
					e.getPoint().y - dragStart.y);
			int dx = x + dragV.x;
			int dy = y + dragV.y;
			// Offsets are clamped at zero, so the grid cannot be dragged past the canvas's top or
			// left edge.
			dx = dx < 0 ? 0 : dx;
			dy = dy < 0 ? 0 : dy;
			manager.state.setOffset(new Point(dx, dy));
			manager.redraw();
		}
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		if (manager.state.mode() != EditMode.Auto)
			return;
		updateCursor(e);
	}

	private void updateCursor(final MouseEvent e) {
		final DragMode mode = hitTest(e);
		switch (mode) {
		case resize:
			e.getComponent().setCursor(
					Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			break;
		case move:
			e.getComponent().setCursor(
					Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			break;
		default:
			e.getComponent().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			break;
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		if (manager.state.mode() != EditMode.Auto)
			return;
		// Passing null clears the drag point that the press stored for resizing.
		if (dragMode == DragMode.resize)
			manager.canvas.setDragPoint((Point) null);
		dragMode = DragMode.none;
		manager.canvas.setDragMode(DragMode.none);
		manager.canvas.repaint();
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		if (dragMode == DragMode.none) {
			final int rot = e.getWheelRotation();
			final int cur = manager.currentValue().getScale();
			// The scale changes only while the result stays above 8; a wheel step landing on 8 or
			// below is ignored.
			if (cur + rot > 8) {
				manager.currentValue().setScale(cur + rot);
				manager.redraw();
			}
			updateCursor(e);
		}
	}

	/**
	 * The resize area is tested first, so where it overlaps the move area a press starts a resize.
	 */
	private DragMode hitTest(final MouseEvent e) {
		final PanelLayout layout = (PanelLayout) manager.canvas.getLayout();
		final Rectangle rect = layout.moveArea();
		if (layout.resizeArea().contains(e.getX(), e.getY())) {
			return DragMode.resize;
		} else if (rect.contains(e.getX(), e.getY())) {
			return DragMode.move;
		} else
			return DragMode.none;
	}

}
