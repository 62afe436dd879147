/*
 * A T2 packet with three text fields. It can be built empty with a fresh token for sending, or
 * parsed from received fields, where positions 2, 3 and 4 hold the terminal code, manufacturer and
 * model. fillFields appends the same three values in the same order the list constructor reads
 * them, so a parsed packet keeps its layout when written out again.
 */
package unnamed;

import java.util.List;

/**
 * Identyfikacja (T2): the sender's terminal code, manufacturer and model, the answer to a poll.
 */
public class IdentifyRequest extends Packet {

    private String terminalCode = "";
    private String manufacturer = "";
    private String model = "";

    public IdentifyRequest() {
        super(PacketUtils.generateToken(), PacketType.T2);
    }

    public IdentifyRequest(List<String> dane) {
        super(dane);
        this.terminalCode = getField(2);
        this.manufacturer = getField(3);
        this.model = getField(4);
    }

    @Override
    protected void fillFields() {
        // rebuildFields runs first, so the three values are appended to a freshly rebuilt field
        // list.
        rebuildFields();
        addField(terminalCode);
        addField(manufacturer);
        addField(model);
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
