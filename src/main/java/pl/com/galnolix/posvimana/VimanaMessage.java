/*
 * Holds a name, a type and an insertion-ordered map of strings, and converts to and from the
 * pipe-separated line. Subclasses fill fields through put and are named after their simple class
 * name. decode and request build plain messages with a given name and the type Reply.
 */
package pl.com.galnolix.posvimana;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message between the program and the remote sale peer. On the wire each message is one line of
 * UTF-8 text: its name, then its fields as {@code |key=value}, keys and values URL-encoded (so a
 * value holds no '|' or line break). The peer's requests have the same form: the name of the
 * VimanaListener method, then its arguments in order.
 */
public class VimanaMessage {

    /**
     * Never encoded, so a decoded message is typed Reply whatever it was sent as.
     */
    private final MessageType type;
    private final String name;
    /**
     * LinkedHashMap keeps insertion order, which fixes the field order on the line and the
     * argument order that receive uses; putting an existing key keeps its first position.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    protected VimanaMessage(MessageType type) {
        this.type = type;
        // The simple class name becomes the wire name, so renaming a subclass changes what the
        // peer receives; an anonymous subclass would get an empty name.
        this.name = getClass().getSimpleName();
    }

    private VimanaMessage(String name, MessageType type) {
        this.type = type;
        this.name = name;
    }

    /** Unknown: nothing to send. */
    public MessageType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, so changes made through it alter the message itself.
     */
    public Map<String, String> getFields() {
        return fields;
    }

    public String get(String key) {
        return fields.get(key);
    }

    protected void put(String key, Object value) {
        // null becomes an empty string and any other value its String.valueOf text, e.g. true
        // becomes true and an enum its name.
        fields.put(key, value == null ? "" : String.valueOf(value));
    }

    /** The message as its line (without the line end). */
    public String encode() {
        StringBuilder line = new StringBuilder(name);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Keys and values are URL-encoded, so the value a b|c is written as a+b%7Cc and cannot
            // break the separators.
            line.append('|').append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        return line.toString();
    }

    /** A message read from its line; a field without '=' has an empty key. */
    public static VimanaMessage decode(String line) {
        // Limit -1 keeps trailing empty parts, so name| still yields one field with an empty
        // value; the name is trimmed but not URL-decoded.
        String[] parts = line.split("\\|", -1);
        VimanaMessage message = new VimanaMessage(parts[0].trim(), MessageType.Reply);
        for (int i = 1; i < parts.length; i++) {
            // Only the first '=' splits, so a value may hold more '=' signs. With no '=', eq is -1
            // and substring(0) makes the whole part the value.
            int eq = parts[i].indexOf('=');
            String key = eq < 0 ? "" : URLDecoder.decode(parts[i].substring(0, eq), StandardCharsets.UTF_8);
            // Empty keys become '#' plus the part's index, so keyless fields do not overwrite each
            // other: x|a|b gives #1=a and #2=b. A repeated real key keeps the later value in the
            // earlier position.
            message.fields.put(key.isEmpty() ? "#" + i : key,
                    URLDecoder.decode(parts[i].substring(eq + 1), StandardCharsets.UTF_8));
        }
        return message;
    }

    /** A request of the peer: the method's name and its arguments. */
    public static String request(String method, String... args) {
        // The keys a0, a1 and so on only preserve order, since receive ignores keys. Example:
        // request("processBarcode", "590123") gives processBarcode|a0=590123.
        VimanaMessage message = new VimanaMessage(method, MessageType.Reply);
        for (int i = 0; i < args.length; i++) {
            message.put("a" + i, args[i]);
        }
        return message.encode();
    }

    /** The values of the fields, in order. */
    public List<String> values() {
        // Returns a copy, so changing the list does not change the message.
        return new ArrayList<>(fields.values());
    }
}
