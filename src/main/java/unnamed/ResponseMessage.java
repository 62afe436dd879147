/*
 * Builds and reads the framed messages. create concatenates the TLV elements, then prefixes the
 * body length and the reversed code bytes. parse reads the code back and splits the rest into
 * elements. A parsed instance keeps the code and elements for getCode, getElement and getElements;
 * a fresh one has code 0 and no elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the LAN card terminal's protocol: 4 bytes of the length L of the elements
 * (little-endian), 4 bytes of the message code (little-endian, e.g. code "0201" goes out as
 * 01 02 00 00), then L bytes of TLV elements.
 */
public class ResponseMessage {

    private int code;
    private TlvElement[] elements = new TlvElement[0];

    /** The framed message of the code (hex digits, e.g. "0201") with the elements in order. */
    public static byte[] create(String code, TlvElement... elements) {
        byte[] body = new byte[0];
        for (TlvElement element : elements) {
            body = ByteUtils.concat(body, element.toBytes());
        }
        byte[] codeBytes = ByteUtils.hexToBytes(code);
        byte[] header = new byte[8];
        for (int i = 0; i < 4; i++) {
            // The length is written low byte first: a 300-byte body (0x012C) gives 2C 01 00 00.
            header[i] = (byte) (body.length >> (8 * i));
        }
        // Code bytes are copied from the last one backward. A shorter code leaves the remaining
        // bytes zero; a longer one keeps only its last four bytes.
        for (int i = 0; i < codeBytes.length && i < 4; i++) {
            header[4 + i] = codeBytes[codeBytes.length - 1 - i];
        }
        return ByteUtils.concat(header, body);
    }

    /** Reads a framed message as readResponse returns it. */
    public void parse(byte[] data) {
        code = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF keeps a byte such as 0x80 from sign-extending, so 01 02 00 00
            // reads as 0x0201.
            code += (data[4 + i] & 0xFF) << (8 * i);
        }
        List<TlvElement> list = new ArrayList<TlvElement>();
        TlvElement element;
        // The length field is not read. Elements are parsed from offset 8 to the end of data, each
        // step advancing by the size of the element just parsed, which is why element is declared
        // outside the loop.
        for (int i = 8; i < data.length; i += element.getTotalLength()) {
            element = new TlvElement();
            element.parse(data, i);
            list.add(element);
        }
        elements = list.toArray(new TlvElement[0]);
    }

    public int getCode() {
        return code;
    }

    /** The first element with the tag, or null when the message has none. */
    public TlvElement getElement(int tag) {
        for (TlvElement element : elements) {
            if (element.getTag() == tag) {
                return element;
            }
        }
        return null;
    }

    public TlvElement[] getElements() {
        return elements;
    }
}
