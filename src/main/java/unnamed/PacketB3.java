/*
 * Pairs an encrypted key with its check value and extra attributes, moving them between positional
 * fields 2 to 4 and named accessors.
 */
package unnamed;

import java.util.List;

/**
 * Pakiet B3 z zaszyfrowanym kluczem roboczym.
 */
public class PacketB3 extends Packet {

    private String encryptedKey = "";
    private String kcv = "";
    private String extra = "";

    /**
     * Runs only for an outgoing packet whose list is still empty. The key must come before the
     * check value, matching the indices the list constructor reads.
     */
    @Override
    protected void fillFields() {
        rebuildFields();
        addField(encryptedKey);
        addField(kcv);
        addField(extra);
    }

    public PacketB3() {
        super(PacketUtils.generateToken(), PacketType.B3);
    }

    /**
     * The superclass takes the token and type from indices 0 and 1. Any later entry that is absent
     * gives an empty string.
     */
    public PacketB3(List<String> dane) {
        super(dane);
        this.encryptedKey = getField(2);
        this.kcv = getField(3);
        this.extra = getField(4);
    }

    /**
     * @return the zaszyfrowanyKluczRoboczy
     */
    public String getEncryptedKey() {
        return encryptedKey;
    }

    /**
     * @return the kCV
     */
    public String getKcv() {
        return kcv;
    }

    /**
     * @return the dodatkoweAtrybuty
     */
    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "TFROBDataB3 [getTokenPakietu()=" + getToken() + ", getTypPakietu()="
            + getType() + ", getZaszyfrowanyKluczRoboczy()=" + getEncryptedKey()
            + ", getKCV()=" + getKcv() + ", getDodatkoweAtrybuty()=" + getExtra() + "]";
    }
}
