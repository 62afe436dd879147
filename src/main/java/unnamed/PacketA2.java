/*
 * Carries one extra-attributes value at index 2, after the token and type. A missing index reads
 * as an empty string, and an outgoing packet's rebuilt list ends with this value.
 */
package unnamed;

import java.util.List;

/**
 * Pakiet z dodatkowymi atrybutami.
 */
public class PacketA2 extends Packet {

    private String extra = "";

    @Override
    protected void fillFields() {
        rebuildFields();
        addField(extra);
    }

    public PacketA2() {
        super(PacketUtils.generateToken(), PacketType.A2);
    }

    public PacketA2(List<String> dane) {
        super(dane);
        this.extra = getField(2);
    }

    /**
     * @return the dodatkoweAtrybuty
     */
    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "TFROBDataA2 [getTokenPakietu()=" + getToken() + ", getTypPakietu()=" + getType()
            + ", getDodatkoweAtrybuty()=" + getExtra() + "]";
    }
}
