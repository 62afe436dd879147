/*
 * Converts a text to the Base64 form of its UTF-8 bytes and back, so decode(encode(s)) gives s
 * again.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Keeps the lane's last cashier login and password out of clear text in the settings (Base64). */
final class CredentialCodec {

    private CredentialCodec() {
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String encoded) {
        // An input that is not valid Base64 makes the decoder throw IllegalArgumentException.
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
