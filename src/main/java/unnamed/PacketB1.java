/*
 * Holds the five device-description values of a B1 packet. They are read by position from a
 * received field list, or written back in the same order when an outgoing packet's list is built.
 */
package unnamed;

import java.util.List;

/**
 * Pakiet B1 z danymi urzadzenia.
 */
public class PacketB1 extends Packet {

    private String version = "";
    private String producer = "";
    private String deviceType = "";
    private String deviceId = "";
    private String extra = "";

    /**
     * The order here must match the indices read in the list constructor: version 2, producer 3,
     * device type 4, device id 5 and extra 6.
     */
    @Override
    protected void fillFields() {
        rebuildFields();
        addField(version);
        addField(producer);
        addField(deviceType);
        addField(deviceId);
        addField(extra);
    }

    /**
     * Starts with an empty field list and empty values, so the first getFields call yields the
     * token, the type and five empty strings.
     */
    public PacketB1() {
        super(PacketUtils.generateToken(), PacketType.B1);
    }

    /**
     * A list with fewer than seven entries leaves the later values as empty strings instead of
     * failing.
     */
    public PacketB1(List<String> dane) {
        super(dane);
        this.version = getField(2);
        this.producer = getField(3);
        this.deviceType = getField(4);
        this.deviceId = getField(5);
        this.extra = getField(6);
    }

    /**
     * @return the wersjaProtokolu
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the producent
     */
    public String getProducer() {
        return producer;
    }

    /**
     * @return the typ
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * @return the identyfikatorUrzadzenia
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return the dodatkoweAtrybuty
     */
    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "TFROBDataB1 [getTokenPakietu()=" + getToken() + ", getTypPakietu()=" + getType()
            + ", getWersjaProtokolu()=" + getVersion() + ", getProducent()=" + getProducer()
            + ", getTyp()=" + getDeviceType() + ", getIdentyfikatorUrzadzenia()="
            + getDeviceId() + ", getDodatkoweAtrybuty()=" + getExtra() + "]";
    }
}
