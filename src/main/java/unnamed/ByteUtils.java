/*
 * Stateless helpers for the terminal protocols: they pad and cut texts to fixed widths, split
 * scanned codes, convert between hex and byte arrays, and move text between code pages. Byte
 * strings rely on ISO-8859-1 mapping each byte from 0 to 255 to the char of the same value and
 * back, so bytesToString and toFixedBytes round-trip such chars without loss. convert is the
 * bridge between ordinary Java text and these byte strings.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * Static byte and text helpers of the terminal protocols.
 *
 * A byte string is a String with one char per byte (0 to 255), as made by bytesToString; texts
 * in a single-byte code page travel in this form.
 */
public final class ByteUtils {

    /** Separator of the codes packed into one scanned QR code. */
    public static final String DELIMITER = ";";

    private ByteUtils() {
    }

    /**
     * Waits the given time. An interrupt ends the wait early and stays set on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt flag when it throws, so it is set again here for
            // callers further up the stack to see.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pads s on the left with pad up to length; a longer s is returned as is.
     * For example ("a3f", 6, '0') gives "000a3f".
     */
    public static String padLeft(String s, int length, char pad) {
        StringBuilder sb = new StringBuilder(length);
        // Adds length minus s.length() pad chars in front: ("7", 3, ' ') gives "  7". When s is
        // already long enough, the loop runs zero times.
        for (int i = s.length(); i < length; i++) {
            sb.append(pad);
        }
        return sb.append(s).toString();
    }

    /**
     * Cuts s to length or pads it on the right with spaces, so the result has exactly length
     * characters.
     */
    public static String fitToLength(String s, int length) {
        // ("abcdef", 4) gives "abcd", and ("ab", 4) gives "ab" followed by two spaces. An equal
        // length also takes this branch and returns s whole.
        if (s.length() >= length) {
            return s.substring(0, length);
        }
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Cuts s to at most maxLength characters; null stays null.
     */
    public static String truncate(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength);
    }

    /**
     * The decimal number in s, ignoring surrounding spaces, or defaultValue when s is null, empty
     * or not a number.
     */
    public static int parseIntOrDefault(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // trim lets " 42 " parse as 42, and "+7" gives 7. A value outside the int range makes
            // parseInt throw, so it also falls back to the default.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Splits s at each occurrence of delimiter, taken literally; trailing empty parts are
     * dropped.
     */
    public static String[] split(String s, String delimiter) {
        // Pattern.quote makes regex characters such as "." or "|" plain. Splitting "a;;b;;" at ";"
        // gives a, an empty part, and b; an empty s gives one empty part.
        return s.split(Pattern.quote(delimiter));
    }

    /**
     * Cuts each part into pieces of at most width characters, in order. Codes scanned together
     * without a separator, such as two 13-digit EANs, come out one by one.
     */
    public static List<String> wrap(String[] parts, int width) {
        List<String> pieces = new ArrayList<String>();
        for (String part : parts) {
            // width must be positive, because at 0 the index never advances. With width 2, "12345"
            // gives "12", "34" and "5"; an empty part adds no piece.
            for (int i = 0; i < part.length(); i += width) {
                pieces.add(part.substring(i, Math.min(part.length(), i + width)));
            }
        }
        return pieces;
    }

    /**
     * Groups a code in blocks of four for display: "123456789012" gives "1234-5678-9012".
     */
    public static String formatCode(String code) {
        StringBuilder sb = new StringBuilder();
        // The last block may be shorter, so "123456" gives "1234-56". An empty code gives an empty
        // result.
        for (int i = 0; i < code.length(); i += 4) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(code, i, Math.min(code.length(), i + 4));
        }
        return sb.toString();
    }

    /**
     * Ends a non-empty directory path with a separator, so a file name can be appended. An empty
     * path, the current directory, stays empty.
     */
    public static String toDirectoryPath(String path) {
        // Both "/" and the platform separator count as an ending, so a path written with forward
        // slashes gets no second separator on any platform.
        if (path.isEmpty() || path.endsWith("/") || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }

    /**
     * The ISO 4217 letter code of a numeric currency code, e.g. 985 gives "PLN"; an unknown
     * number is returned as its digits.
     */
    public static String currencyName(int numericCode) {
        // Every call scans all the currencies the JDK knows, one by one.
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == numericCode) {
                return currency.getCurrencyCode();
            }
        }
        return String.valueOf(numericCode);
    }

    /**
     * A random number from 0 to bound - 1.
     */
    public static int randomInt(int bound) {
        // bound must be positive, since ThreadLocalRandom throws IllegalArgumentException
        // otherwise.
        return ThreadLocalRandom.current().nextInt(bound);
    }

    /**
     * Converts a text from one code page to another. In UTF8 the text is ordinary Java text; in
     * any other code page it is a byte string of that code page. Characters the target cannot
     * hold become '?'.
     */
    public static String convert(String s, CodePage from, CodePage to) {
        // First the input is turned into Java text: a byte string goes back to its bytes through
        // ISO-8859-1 and is then decoded with the source charset.
        String text = from == CodePage.UTF8
                ? s : new String(s.getBytes(StandardCharsets.ISO_8859_1), from.charset);
        // Then the text is encoded with the target charset and each byte becomes one char. With
        // UTF8 on both sides, s comes back unchanged.
        return to == CodePage.UTF8
                ? text : new String(text.getBytes(to.charset), StandardCharsets.ISO_8859_1);
    }

    /**
     * The byte string of bytes: char i is byte i read as 0 to 255.
     */
    public static String bytesToString(byte[] bytes) {
        // ISO-8859-1 decoding never fails and never replaces anything, because every byte has a
        // char.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * The byte-string chars of s as exactly length bytes: cut, or padded with zero bytes.
     */
    public static byte[] toFixedBytes(String s, int length) {
        // Chars above 255 are encoded as '?'. For example, ("AB", 4) gives 41 42 00 00.
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), length);
    }

    /**
     * The bytes written as hex digit pairs in hex, e.g. "01ff" gives 0x01 0xFF.
     */
    public static byte[] hexToBytes(String hex) {
        // This check comes first so the loop never reads past the end. A pair that is not hex
        // still throws NumberFormatException from parseInt.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Values from 128 to 255 wrap on the cast, so "ff" is stored as -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The bytes as one run of upper-case hex digits, first byte first, e.g. "0001A2".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02X prints a byte as unsigned, so -1 gives "FF" rather than a signed value.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * The bytes as upper-case hex pairs separated by spaces, for logs, e.g. "02 00 1A".
     */
    public static String toHexDump(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            // Spaces go only between pairs, never before or after them; an empty array gives an
            // empty string.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * A copy of length bytes of data starting at offset; a range outside data throws
     * IndexOutOfBoundsException.
     */
    public static byte[] subArray(byte[] data, int offset, int length) {
        // A negative length fails here at allocation with NegativeArraySizeException, before the
        // copy is attempted.
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    /**
     * The parts joined in order into one array.
     */
    public static byte[] concat(byte[]... parts) {
        // The sizes are summed first so the result is allocated once. A null part throws
        // NullPointerException.
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
