/*
 * Replaces each brace token that TOKEN finds with its value from DocumentNumberData, zero-padding
 * it when a width is given, and copies the text between tokens unchanged.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds document numbers from a pattern such as "FV/{COUNTER:5}/{MM}/{YYYY}". Tokens in braces
 * are replaced: COUNTER, SEQUENCE, POS, STORE (numbers), YYYY, YY, MM, DD (the date) and CUSTOMER
 * (the customer's number, empty when missing). A number token followed by ":width" is padded
 * with zeros to that width. Other text, and unknown tokens, stay as they are.
 */
public final class DocumentNumbers {

    /**
     * Group 1 is the token name, made of uppercase letters only, and group 2 the optional width
     * digits. Tokens such as {pos} or {COUNTER: 5} do not match and stay as literal text.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{([A-Z]+)(?::(\\d+))?\\}");

    private DocumentNumbers() {
    }

    public static DocumentNumberData create() {
        return new DocumentNumberData();
    }

    /** The number for data; an empty or null pattern gives the counter alone. */
    public static String format(String pattern, DocumentNumberData data) {
        if (pattern == null || pattern.isEmpty()) {
            return String.valueOf(data.counter);
        }
        Matcher matcher = TOKEN.matcher(pattern);
        StringBuilder number = new StringBuilder();
        // Example: "FV/{COUNTER:5}/{POS}/{X}" with counter 42 and POS number 3 gives
        // "FV/00042/3/{X}", because the unknown X gets null from valueOf and is copied back whole
        // through group().
        while (matcher.find()) {
            String value = valueOf(matcher.group(1), data);
            if (value == null) {
                value = matcher.group();
            } else if (matcher.group(2) != null) {
                // The width is made of digits only, so it is never negative. A width beyond the
                // int range makes parseInt throw NumberFormatException.
                value = pad(value, Integer.parseInt(matcher.group(2)));
            }
            // quoteReplacement stops a $ or a backslash in a value, such as in a customer number,
            // from being read as a group reference by appendReplacement.
            matcher.appendReplacement(number, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(number);
        return number.toString();
    }

    private static String valueOf(String token, DocumentNumberData data) {
        switch (token) {
        case "COUNTER":
            return String.valueOf(data.counter);
        case "SEQUENCE":
            return String.valueOf(data.sequence);
        case "POS":
            return String.valueOf(data.posNumber);
        case "STORE":
            return String.valueOf(data.storeNumber);
        // The date tokens call data.date.format, so a pattern that uses them needs a date set on
        // the data.
        case "YYYY":
            return data.date.format("yyyy");
        case "YY":
            return data.date.format("yy");
        case "MM":
            return data.date.format("MM");
        case "DD":
            return data.date.format("dd");
        case "CUSTOMER":
            return data.customerNumber == null ? "" : data.customerNumber;
        default:
            return null;
        }
    }

    private static String pad(String value, int width) {
        StringBuilder padded = new StringBuilder();
        // Padding only adds characters: a value already as long as the width, like 123456 at width
        // 5, is returned whole.
        for (int i = value.length(); i < width; i++) {
            padded.append('0');
        }
        return padded.append(value).toString();
    }
}
