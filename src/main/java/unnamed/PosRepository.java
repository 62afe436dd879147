package unnamed;

import java.util.List;

/**
 * The stations of the shop (POS printers, back offices, label scales) as the document lists read
 * them.
 */
public interface PosRepository {

    /**
     * The stations; all of them when all is true, otherwise those the lists can show documents of.
     *
     * @throws PosDeviceException when the stations cannot be read
     */
    List<PosDevice> getDevices(boolean all) throws PosDeviceException;
}
