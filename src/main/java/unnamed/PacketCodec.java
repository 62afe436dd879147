/*
 * Builds and parses the terminal's framed packets. Each instance serves one direction: the packet
 * constructor is for encode, and the frame constructor validates the received bytes and is for
 * decode, since the other field is null. encode writes the sequence flag, joins the fields
 * converted from UTF-8 to the code page with FS, closes with ETX and appends the XOR checksum.
 * decode converts the fields back and picks the packet class by the type name in field 1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The framing of the serial terminal's packets: STX, the sequence flag ('0' or '1'), the fields
 * separated by FS (0x1C) in the code page, ETX, then the XOR of the bytes from the flag to ETX.
 */
class PacketCodec {

    /**
     * STX is outside the checksum; ETX is inside it.
     */
    private static final byte STX = 2;
    private static final byte ETX = 3;
    private static final byte FS = 0x1C;

    private final Packet packet;
    private final List<Byte> frame;
    private final CodePage charset;

    /** For a packet to send. */
    PacketCodec(Packet packet, CodePage charset) {
        this.packet = packet;
        this.frame = null;
        this.charset = charset;
    }

    /**
     * For a frame received, from STX to the checksum.
     *
     * @throws ProtocolException when the frame is malformed or its checksum is wrong
     */
    PacketCodec(List<Byte> frame, CodePage charset) throws ProtocolException {
        this.packet = null;
        this.frame = frame;
        this.charset = charset;
        byte[] data = PacketUtils.toBytes(frame);
        // At least 4 bytes: STX, the flag, ETX and the checksum, so a 4-byte frame carries no
        // fields. ETX must sit second to last because the checksum follows it.
        if (data.length < 4 || data[0] != STX || data[data.length - 2] != ETX) {
            throw new ProtocolException("Nieprawidłowa ramka pakietu");
        }
        // Length-2 bytes from index 1 are the flag through ETX, the same range encode sums, and
        // their XOR must equal the last byte.
        if (PacketUtils.checksum(ByteUtils.subArray(data, 1, data.length - 2)) != data[data.length - 1]) {
            throw new ProtocolException("Nieprawidłowa suma kontrolna pakietu");
        }
    }

    byte[] encode(boolean sequenceFlag) {
        // The first body byte is '1' for true and '0' for false, and the checksum covers it.
        StringBuilder body = new StringBuilder(sequenceFlag ? "1" : "0");
        List<String> fields = packet.getFields();
        for (int i = 0; i < fields.size(); i++) {
            // FS goes only between fields, never before the first or after the last: fields "X"
            // and "Y" with flag false give the body 0, X, FS, Y, ETX.
            body.append(i > 0 ? String.valueOf((char) FS) : "").append(ByteUtils.convert(fields.get(i), CodePage.UTF8, charset));
        }
        body.append((char) ETX);
        // STX goes in front of the body, so the checksum below starts at index 1, skipping STX but
        // including ETX.
        byte[] data = ByteUtils.concat(new byte[] {STX}, ByteUtils.toFixedBytes(body.toString(), body.length()));
        // The checksum byte is appended last, where the frame constructor looks for it.
        return ByteUtils.concat(data, new byte[] {PacketUtils.checksum(ByteUtils.subArray(data, 1, data.length - 1))});
    }

    /**
     * The packet of the frame: its type's class for the packets the terminal sends, an UNKNOWN
     * packet for any other type.
     */
    Packet decode() {
        // Needs a frame from the receiving constructor; in a codec built for sending, frame is
        // null.
        byte[] data = PacketUtils.toBytes(frame);
        // Length-4 bytes from index 2 skip STX and the flag and stop before ETX and the checksum;
        // the text is then converted from the code page back to UTF-8.
        String body = ByteUtils.convert(ByteUtils.bytesToString(ByteUtils.subArray(data, 2, data.length - 4)), charset,
                CodePage.UTF8);
        // The limit -1 keeps empty fields, trailing ones too, so field positions stay fixed; an
        // empty body still gives one empty field.
        List<String> fields = new ArrayList<String>(List.of(body.split(String.valueOf((char) FS), -1)));
        PacketType type;
        try {
            // With only one field, as in a 4-byte frame, the name tried is "", which valueOf
            // rejects, so the result is an UNKNOWN packet.
            type = PacketType.valueOf(fields.size() > 1 ? fields.get(1) : "");
        } catch (IllegalArgumentException e) {
            return new EmptyPacket(PacketType.UNKNOWN);
        }
        // Only the types the terminal sends have classes here: EMPTY, M4, S1 and UNKNOWN are valid
        // names but fall to the default and also give UNKNOWN.
        switch (type) {
            case A1:
                return new PacketA1(fields);
            case A2:
                return new PacketA2(fields);
            case B1:
                return new PacketB1(fields);
            case B3:
                return new PacketB3(fields);
            case B4:
                return new PacketB4(fields);
            case C2:
                return new PacketC2(fields);
            case T1:
                return new PollRequest(fields);
            case T2:
                return new IdentifyRequest(fields);
            case M1:
                return new MessageRequest(fields);
            case M2:
                return new MenuRequest(fields);
            case M3:
                return new InputRequest(fields);
            default:
                return new EmptyPacket(PacketType.UNKNOWN);
        }
    }
}
