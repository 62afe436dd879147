/*
 * Checks the ByteUtils helpers that shape terminal data: padding and cutting text to fixed widths,
 * hex forms, slicing and joining byte arrays, splitting scanned codes, code-page conversion and
 * lenient number parsing. Each test stands alone and shares no state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ByteUtilsTest {

    @Test
    void padsOnTheLeftAndFitsToExactLength() {
        // PacketUtils compares tokens padded to 6 hex digits; ElavonReceiptMapper masks a PAN.
        assertEquals("000A3F", ByteUtils.padLeft("a3f", 6, '0').toUpperCase());
        assertEquals("************1234", ByteUtils.padLeft("1234", 16, '*'));
        // padLeft only adds characters: a string already longer than the width comes back whole
        // and is not cut to 6.
        assertEquals("1234567", ByteUtils.padLeft("1234567", 6, '0'));
        // The pinpad display takes exactly 32 characters; receipt notes are capped at 255.
        assertEquals("Zbliz karte" + " ".repeat(21), ByteUtils.fitToLength("Zbliz karte", 32));
        assertEquals("x".repeat(32), ByteUtils.fitToLength("x".repeat(40), 32));
        assertEquals("short", ByteUtils.truncate("short", 255));
        assertEquals(255, ByteUtils.truncate("y".repeat(300), 255).length());
        // truncate only cuts, and a null stays null instead of failing.
        assertNull(ByteUtils.truncate(null, 255));
    }

    @Test
    void hexFormsReadBackAsTheSameNumber() {
        // TlvElement and ElavonTerminalConnection reverse little-endian bytes and parse base 16.
        assertEquals(0x1A2, Integer.parseInt(ByteUtils.toHexString(new byte[]{0x00, 0x01, (byte) 0xA2}), 16));
        assertEquals("02 FF 1A", ByteUtils.toHexDump(new byte[]{0x02, (byte) 0xFF, 0x1A}));
        assertArrayEquals(new byte[]{0x01, (byte) 0xFF}, ByteUtils.hexToBytes("01ff"));
        // Three hex digits cannot make whole bytes, so an odd length is rejected.
        assertThrows(IllegalArgumentException.class, () -> ByteUtils.hexToBytes("123"));
    }

    @Test
    void cutsAndJoinsByteArrays() {
        byte[] frame = ByteUtils.concat(new byte[][]{{4, 0, 0, 0}, {-78}, {'<', 'a', '/', '>'}});
        assertEquals(9, frame.length);
        // PosNcrClient skips the 5-byte block before the XML.
        assertArrayEquals(new byte[]{'<', 'a', '/', '>'}, ByteUtils.subArray(frame, 5, frame.length - 5));
        // The third argument is a length. Four bytes from index 6 would need index 9, one past the
        // end of the 9-byte frame.
        assertThrows(IndexOutOfBoundsException.class, () -> ByteUtils.subArray(frame, 6, 4));
        assertArrayEquals(new byte[]{'a', 'b', 0}, ByteUtils.toFixedBytes("ab", 3));
        // toFixedBytes pads with zero bytes, or cuts, to reach the exact size.
        assertArrayEquals(new byte[]{'a'}, ByteUtils.toFixedBytes("ab", 1));
    }

    @Test
    void splitsScannedCodesOnTheDelimiterAndIntoEans() {
        String scanned = "5901234123457" + ByteUtils.DELIMITER + "59012341234585901234123459";
        // split cuts at DELIMITER into two pieces, then wrap breaks the 26-digit piece into two
        // 13-digit EANs.
        assertEquals(Arrays.asList("5901234123457", "5901234123458", "5901234123459"),
                ByteUtils.wrap(ByteUtils.split(scanned, ByteUtils.DELIMITER), 13));
        // The separator is matched as literal text; as a regular expression, .| would match every
        // character.
        assertEquals(Arrays.asList("a", "b.c"), Arrays.asList(ByteUtils.split("a.|b.c", ".|")));
        assertEquals("1234-5678-9012", ByteUtils.formatCode("123456789012"));
    }

    @Test
    void convertsTerminalBytesToTextAndTextToAscii() {
        String text = "Płatność";
        byte[] latin2 = text.getBytes(Charset.forName("ISO-8859-2"));
        byte[] windows = text.getBytes(Charset.forName("windows-1250"));
        // The bytes first become a String at one character per byte, then convert reads them in
        // the source code page, so the Polish letters survive in both encodings.
        assertEquals(text, ByteUtils.convert(ByteUtils.bytesToString(latin2), CodePage.ISO_8859_2, CodePage.UTF8));
        assertEquals(text, ByteUtils.convert(ByteUtils.bytesToString(windows), CodePage.WINDOWS, CodePage.UTF8));
        // One byte per character, so the text still fits the 32-byte pinpad buffer.
        assertEquals("P?atno??", ByteUtils.convert(text, CodePage.UTF8, CodePage.ASCII));
    }

    @Test
    void readsNumbersOrFallsBackToTheDefault() {
        assertEquals(30, ByteUtils.parseIntOrDefault(" 30 ", 0));
        assertEquals(100, ByteUtils.parseIntOrDefault("", 100));
        assertEquals(100, ByteUtils.parseIntOrDefault(null, 100));
        // The letter O in 3O means the text is not a number, so the default is returned;
        // surrounding spaces alone do not cause this.
        assertEquals(0, ByteUtils.parseIntOrDefault("3O", 0));
    }
}
