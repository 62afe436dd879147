/*
 * Builds a T1 packet: the no-argument constructor makes a new one with a fresh token, while the
 * list constructor wraps received fields.
 */
package unnamed;

import java.util.List;

/**
 * Zgloszenie (T1): the poll either side sends after a time without traffic; the other side
 * answers with its identification.
 */
public class PollRequest extends Packet {

    public PollRequest() {
        super(PacketUtils.generateToken(), PacketType.T1);
    }

    public PollRequest(List<String> dane) {
        super(dane);
    }

    @Override
    protected void fillFields() {
        rebuildFields();
    }
}
