/*
 * Handles drag-and-drop of cards onto the canvas, assuming the canvas uses a PanelLayout.
 * canImport reads the TransferData from the transferable and rejects the drop if that fails.
 * Otherwise it asks the layout for a snapped rectangle, sized to the card and shifted by the
 * data's offset, and highlights it as drop feedback. importData snaps the drop point the same way
 * and moves the dragged card to it.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.TransferHandler;

class DropTransferHandler extends TransferHandler {

	final CardPanelsManager manager;

	DropTransferHandler(final CardPanelsManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public boolean canImport(final TransferSupport support) {
		TransferData data = null;
		try {
			data = (TransferData) support.getTransferable()
					.getTransferData(TransferData.flavor());
		} catch (Exception e) {
			// Any failure reading the data, including an unsupported flavor, rejects the drop
			// before anything is highlighted.
			return false;
		}
		final PanelLayout layout = (PanelLayout) manager.canvas.getLayout();
		final Rectangle r = layout.snapRect(support.getDropLocation()
				.getDropPoint().x, support.getDropLocation().getDropPoint().y,
				data.size().width(), data.size().height(), data.offset().x,
				data.offset().y);
		manager.canvas.highlight(r, DragMode.move);
		return true;
	}

	@Override
	public boolean importData(final TransferSupport support) {
		TransferData data = null;
		try {
			data = (TransferData) support.getTransferable()
					.getTransferData(TransferData.flavor());
			final PanelLayout layout = (PanelLayout) manager.canvas.getLayout();
			final Point p = layout.snapPoint(support.getDropLocation()
					.getDropPoint().x, support.getDropLocation().getDropPoint().y,
					data.offset().x, data.offset().y);
			data.card().setPosition(p);
		} catch (Exception e) {
			return false;
		}
		// The superclass result is discarded; true is returned once the card has been
		// repositioned.
		super.importData(support);
		return true;
	}

}
