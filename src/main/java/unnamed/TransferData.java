/*
 * Transferable for dragging a card within the program. It offers a single flavor and hands back
 * itself, so a drop target receives the card, the grab offset and the size together. flavor()
 * exposes that shared flavor so a target can test for it before accepting.
 */
package unnamed;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** A card dragged on the card-panel canvas: the card, where it was held, and its size in units. */
public class TransferData implements Transferable {

    private static final DataFlavor FLAVOR = new DataFlavor(TransferData.class, "Karta panelu");

    private final CardItem card;
    private final Point offset;

    public TransferData(CardItem card, Point offset) {
        this.card = card;
        this.offset = offset;
    }

    public static DataFlavor flavor() {
        return FLAVOR;
    }

    public CardItem card() {
        return card;
    }

    /** Where the card was held, in pixels from its upper left corner. */
    public Point offset() {
        return offset;
    }

    public CardItem.Size size() {
        return card.size();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array on each call, so a caller cannot alter the flavors that later calls report.
        return new DataFlavor[] {FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any flavor other than FLAVOR, plain text included, is refused with
        // UnsupportedFlavorException.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return this;
    }
}
