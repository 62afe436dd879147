/*
 * Pairs each code page constant with the Java Charset used to encode or decode texts in it.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets of terminal and device texts. UTF8 stands for ordinary Java text; see
 * ByteUtils.convert.
 */
public enum CodePage {
    UTF8(StandardCharsets.UTF_8),
    ASCII(StandardCharsets.US_ASCII),
    /** Latin-2, the Central European ISO set. */
    ISO_8859_2(Charset.forName("ISO-8859-2")),
    /** The Central European Windows code page. */
    WINDOWS(Charset.forName("windows-1250"));

    final Charset charset;

    CodePage(Charset charset) {
        this.charset = charset;
    }
}
