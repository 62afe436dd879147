/*
 * Maps a C2 packet's connection id, error code and received data to field indices 2, 3 and 4. The
 * values are read from a received list or written into an outgoing one.
 */
package unnamed;

import java.util.List;

/**
 * Pakiet C2 z danymi odebranymi w polaczeniu.
 */
public class PacketC2 extends Packet {
    private String connectionId = "";
    private String errorCode = "";
    private String receivedData = "";

    /**
     * Invoked through getFields only while the list is empty. The append order sets the outgoing
     * layout and must match the indices the list constructor reads.
     */
    @Override
    protected void fillFields() {
        rebuildFields();
        addField(connectionId);
        addField(errorCode);
        addField(receivedData);
    }

    public PacketC2() {
        super(PacketUtils.generateToken(), PacketType.C2);
    }

    /**
     * Missing entries become empty strings rather than exceptions, because getField falls back to
     * an empty string.
     */
    public PacketC2(List<String> dane) {
        super(dane);
        this.connectionId = getField(2);
        this.errorCode = getField(3);
        this.receivedData = getField(4);
    }

    /**
     * @return the identyfikatorPolaczenia
     */
    public String getConnectionId() {
        return connectionId;
    }

    /**
     * @return the rezultatKodBledu
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return the daneOdebrane
     */
    public String getReceivedData() {
        return receivedData;
    }

    @Override
    public String toString() {
        return "TFROBDataC2 [getTokenPakietu()=" + getToken() + ", getTypPakietu()=" + getType()
            + ", getIdentyfikatorPolaczenia()=" + getConnectionId()
            + ", getRezultatKodBledu()=" + getErrorCode() + ", getDaneOdebrane()="
            + getReceivedData() + "]";
    }
}
