/*
 * Carries a result and extra attributes at field indices 2 and 3 of a B4 packet.
 */
package unnamed;

import java.util.List;

/**
 * Pakiet B4 z wynikiem.
 */
public class PacketB4 extends Packet {

    private String result = "";
    private String extra = "";

    /**
     * Rebuilds the token and type first, then appends result and extra. This gives four entries in
     * the order the list constructor reads them.
     */
    @Override
    protected void fillFields() {
        rebuildFields();
        addField(result);
        addField(extra);
    }

    public PacketB4() {
        super(PacketUtils.generateToken(), PacketType.B4);
    }

    /**
     * For a three-entry list of token, type and result, extra stays empty.
     */
    public PacketB4(List<String> dane) {
        super(dane);
        this.result = getField(2);
        this.extra = getField(3);
    }

    /**
     * @return the wynik
     */
    public String getResult() {
        return result;
    }

    /**
     * @return the dodatkoweAtrybuty
     */
    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "TFROBDataB4 [getTokenPakietu()=" + getToken() + ", getTypPakietu()=" + getType()
            + ", getWynik()=" + getResult() + ", getDodatkoweAtrybuty()=" + getExtra() + "]";
    }
}
