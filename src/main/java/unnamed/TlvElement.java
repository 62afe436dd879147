/*
 * Reads and builds tag/length/value elements for the terminal protocol. parse decodes one element
 * at an offset of a byte array and recurses into the groups held by tag 0x20050. The encode
 * methods fill the tag, length and value of an outgoing element, and toBytes concatenates them.
 * The getters read the value bytes as ASCII decimal, as big-endian binary or as text in a code
 * page, so the caller picks the reading that matches the tag.
 */
package unnamed;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Tag/length/value element with a 4-byte tag and a 4-byte little-endian length.
 */
public class TlvElement {

    private byte[] tag;
    private byte[] lengthBytes;
    private byte[] value;
    private boolean constructed = false;
    private int childCount;
    private List<List<TlvElement>> children;

    public int getTotalLength() {
        // Four tag bytes and four length bytes come before the value; parse relies on this total
        // to step from one child to the next.
        return 8 + value.length;
    }

    public int getTag() {
        // The stored tag is big-endian, so wire bytes 17 00 02 00 (hex) are held as 00 02 00 17
        // and give 0x20017.
        return (tag[3] & 0xFF) + (tag[2] & 0xFF) * 256 + (tag[1] & 0xFF) * 256 * 256 + (tag[0] & 0xFF) * 256 * 256 * 256;
    }

    public void parse(byte[] data, int index) {
        // Eight header bytes must remain from index; a negative offset or a short buffer is
        // rejected before any read.
        if (index < 0 || index > data.length - 8) {
            throw new IllegalArgumentException("Incomplete TLV header at offset " + index);
        }
        // tag
        tag = new byte[4];
        tag[0] = data[index + 3];
        tag[1] = data[index + 2];
        tag[2] = data[index + 1];
        tag[3] = data[index + 0];
        // length
        lengthBytes = new byte[4];
        lengthBytes[0] = data[index + 7];
        lengthBytes[1] = data[index + 6];
        lengthBytes[2] = data[index + 5];
        lengthBytes[3] = data[index + 4];

        int length = 0;

        // The length is little-endian, so wire bytes 05 00 00 00 give 5. A top byte of 0x80 or
        // more shifts into the sign bit and makes the length negative. The next check rejects
        // that, along with any length longer than the bytes left.
        for (int i = 0; i < 4; i++) {
            length += (data[index + 4 + i] & 0xFF) << (8 * i);
        }
        if (length < 0 || length > data.length - index - 8) {
            throw new IllegalArgumentException("TLV length " + length + " exceeds available data");
        }
        value = ByteUtils.subArray(data, index + 8, length);

        // this tag holds groups of nested elements
        if (getTag() == 0x20050) {
            constructed = true;
            if (value.length < 2) {
                throw new IllegalArgumentException("Incomplete TLV group header");
            }
            // The first two value bytes are a little-endian group count, swapped into big-endian
            // hex before parsing, so 03 00 becomes "0003", which is 3.
            childCount = Integer.parseInt(ByteUtils.toHexString(new byte[]{value[1], value[0]}), 16);
            children = new ArrayList<List<TlvElement>>(childCount);
            int idx = 2;

            for (int j = 0; j < childCount; j++) {
                // Each group starts with a 9-byte header whose bytes 4 to 7 hold a little-endian
                // length. That length counts one byte more than the child data, hence the
                // decrement: a length field of 13 leaves 12 bytes of children after the header.
                if (idx > value.length - 9) {
                    throw new IllegalArgumentException("Incomplete TLV group at offset " + idx);
                }
                length = 0;

                for (int i = 0; i < 4; i++) {
                    length += (value[idx + 4 + i] & 0xFF) << (8 * i);
                }
                length--;
                idx += 9;
                if (length < 0 || length > value.length - idx) {
                    throw new IllegalArgumentException("TLV group length " + length + " exceeds available data");
                }

                List<TlvElement> list = new ArrayList<TlvElement>();
                byte[] childArray = ByteUtils.subArray(value, idx, length);

                TlvElement eld;
                // Children are parsed back to back until the group's bytes are used up. A trailing
                // fragment shorter than eight bytes fails the child's header check and throws.
                for (int i = 0; i < childArray.length; i += eld.getTotalLength()) {
                    eld = new TlvElement();
                    eld.parse(childArray, i);
                    list.add(eld);
                }
                idx = idx + length;
                children.add(list);
            }

        }
    }

    public boolean isList() {
        return constructed;
    }

    public int getItemCount() {
        return childCount;
    }

    public TlvElement[] getItem(int index) {
        // This is valid only for a group element, with index from 0 to getItemCount() - 1.
        return children.get(index).toArray(new TlvElement[0]);
    }

    public void encodeNumeric(byte[] pTag, int pLength, int pValue) {

        tag = wireTag(pTag);

        lengthBytes = new byte[4];

        lengthBytes[0] = (byte) (pLength >> 0);
        lengthBytes[1] = (byte) (pLength >> 8);
        lengthBytes[2] = (byte) (pLength >> 16);
        lengthBytes[3] = (byte) (pLength >> 24);

        // The value is written as big-endian binary: 500 with pLength 2 gives "01f4", which
        // becomes the bytes 01 F4. An odd digit count gets a leading '0' so that hexToBytes sees
        // whole bytes.
        String bin = ByteUtils.padLeft(Integer.toHexString(pValue), pLength * 2, '0');
        if (bin.length() % 2 != 0) {
            bin = "0" + bin;
        }
        value = ByteUtils.hexToBytes(bin);
    }

    public void encodeInteger(byte[] pTag, int pLength, long pInteger) {
        this.tag = wireTag(pTag);

        lengthBytes = new byte[4];

        lengthBytes[0] = (byte) (pLength >> 0);
        lengthBytes[1] = (byte) (pLength >> 8);
        lengthBytes[2] = (byte) (pLength >> 16);
        lengthBytes[3] = (byte) (pLength >> 24);

        // Unlike encodeNumeric, this value is ASCII decimal, so 42 with pLength 5 becomes "00042".
        value = formatNumeric(pInteger, pLength);
    }

    public void encodeString(byte[] pTag, int pLength, String pValue) {

        tag = wireTag(pTag);

        int zigzag = 0;

        // The declared length is the shorter of the string and pLength; for example, a
        // 12-character string with pLength 8 gets length 8.
        if (pValue.length() > pLength) {
            zigzag = pLength;
        } else {
            zigzag = pValue.length();
        }

        lengthBytes = new byte[4];

        lengthBytes[0] = (byte) (zigzag >> 0);
        lengthBytes[1] = (byte) (zigzag >> 8);
        lengthBytes[2] = (byte) (zigzag >> 16);
        lengthBytes[3] = (byte) (zigzag >> 24);

        value = ByteUtils.toFixedBytes(pValue, zigzag);
    }

    public String getLatin2String() {
        return ByteUtils.convert(ByteUtils.bytesToString(value), CodePage.ISO_8859_2, CodePage.UTF8);
    }

    public int getByteValue() {
        // Reads the value as signed big-endian binary, so bytes 01 F4 give 500 and a single FF
        // gives -1.
        return new BigInteger(value).intValue();
    }

    public int getIntValue() {
        // Expects ASCII decimal text; anything else makes parseInt throw NumberFormatException.
        String s = new String(value);
        return Integer.parseInt(s);
    }

    public String getStringValue() {
        return ByteUtils.convert(ByteUtils.bytesToString(value), CodePage.WINDOWS, CodePage.UTF8);
    }

    public String getRawValue() {
        return new String(value);
    }

    public byte[] toBytes() {
        return ByteUtils.concat(new byte[][]{tag, lengthBytes, value});
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : toBytes()) {
            sb.append(String.format(" 0x%02X", b));
        }
        return sb.toString();
    }

    /**
     * The tag bytes as they go on the wire: the given bytes reversed, padded to four with zero
     * bytes (a tag given blank goes out as four zero bytes).
     */
    private static byte[] wireTag(byte[] pTag) {
        byte[] wire = new byte[4];
        for (int i = 0; i < pTag.length && i < 4; i++) {
            wire[i] = pTag[pTag.length - 1 - i];
        }
        return wire;
    }

    /**
     * Writes the decimal digits of val right-aligned into an ASCII field of the
     * given length, padded with '0'; returns null if the digits do not fit.
     */
    private static byte[] formatNumeric(long val, int length) {
        byte[] array = new byte[length];

        String s = Long.valueOf(val).toString();

        if (s.length() > length) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            array[i] = (byte) 0x30;
        }

        int index = length - s.length();
        for (int i = 0; i < s.length(); i++) {
            array[index] = (byte) s.charAt(i);
            index++;
        }
        return array;
    }
}
