/*
 * Maps an A1 packet to and from its flat field list. A received list is read by position into
 * result, message and extra. An outgoing packet rebuilds its list from these values when its
 * fields are first requested.
 */
package unnamed;

import java.util.List;

/**
 * Pakiet z wynikiem, komunikatem i dodatkowymi atrybutami.
 */
public class PacketA1 extends Packet {

    private String result = "";
    private String message = "";
    private String extra = "";

    /**
     * getFields calls this only while the list is empty, so a received packet keeps its original
     * list. The layout is token, type, result, message and extra, at indices 0 to 4.
     */
    @Override
    protected void fillFields() {
        rebuildFields();
        addField(result);
        addField(message);
        addField(extra);
    }

    public PacketA1() {
        super(PacketUtils.generateToken(), PacketType.A1);
    }

    public PacketA1(List<String> dane) {
        super(dane);
        this.result = getField(2);
        this.message = getField(3);
        this.extra = getField(4);
    }

    /**
     * @return the wynik
     */
    public String getResult() {
        return result;
    }

    /**
     * @return the komunikat
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the dodatkoweAtrybuty
     */
    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "TFROBDataA1 [getTokenPakietu()=" + getToken() + ", getTypPakietu()=" + getType()
            + ", getWynik()=" + getResult() + ", getKomunikat()=" + getMessage()
            + ", getDodatkoweAtrybuty()=" + getExtra() + "]";
    }
}
