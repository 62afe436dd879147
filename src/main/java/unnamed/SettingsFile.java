/*
 * Keeps the whole ini file as a list of lines, read once at construction. Every lookup scans that
 * list: findSection takes the first matching header, and find takes the first matching key line
 * below it, stopping at the next header. Typed getters all go through getString, so a missing key
 * and an empty value both give the default. Every change edits the list and then rewrites the
 * whole file. getRows shows the same list as rows for a list editor.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The settings file: an ini file of [sections] holding key=value lines. Section and key names
 * match without regard to case. A line starting with ';' or '#' is a comment; a ';' inside a value
 * belongs to the value (JDBC URLs hold them). Values are trimmed, and a value in double quotes
 * keeps its inner spaces. A missing key, or an empty value, gives the caller's default.
 * setString and setBoolean write the file back at once, keeping its other lines and comments.
 */
public class SettingsFile {

    private final Path file;
    /**
     * The lines as read, edited in place; once the object is built they are the only source of
     * values, so later edits to the file by others are not seen.
     */
    private final List<String> lines;

    /**
     * Reads the file.
     *
     * @throws IOException when the file is missing or unreadable
     */
    public SettingsFile(Path file) throws IOException {
        this.file = file;
        this.lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        int index = find(section, key);
        if (index < 0) {
            return defaultValue;
        }
        // valueOf drops the text up to the first '=' and any enclosing quotes, so a quoted empty
        // value also gives the default.
        String value = valueOf(lines.get(index));
        return value.isEmpty() ? defaultValue : value;
    }

    /**
     * true, yes, y, t and 1 are true; false, no, n, f and 0 are false (any case). Any other value
     * gives the default.
     */
    public boolean getBoolean(String section, String key, boolean defaultValue) {
        // A missing key reads as an empty string, which falls to the default case.
        String value = getString(section, key, "").toLowerCase();
        switch (value) {
            case "true": case "yes": case "y": case "t": case "1":
                return true;
            case "false": case "no": case "n": case "f": case "0":
                return false;
            default:
                return defaultValue;
        }
    }

    /** A value that is not a whole number gives the default. */
    public int getInt(String section, String key, int defaultValue) {
        String value = getString(section, key, "");
        try {
            // Quotes keep spaces, so a quoted " 5" fails to parse and gives the default, while an
            // unquoted one was already trimmed to 5.
            return value.isEmpty() ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A comma-separated list; items are trimmed and empty ones dropped (none when missing). */
    public String[] getList(String section, String key) {
        List<String> items = new ArrayList<>();
        // For example "a,, b ," gives [a, b]; a missing key splits "" into one empty item, which
        // is dropped.
        for (String item : getString(section, key, "").split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items.toArray(new String[0]);
    }

    /**
     * Sets the key to true or false and writes the file. A missing key is added at the end of its
     * section, a missing section at the end of the file.
     */
    public void setBoolean(String section, String key, boolean value) throws IOException {
        setString(section, key, String.valueOf(value));
    }

    /**
     * Sets the key to the value and writes the file; a value with spaces at its ends is quoted, and
     * null removes the key. A missing key is added at the end of its section, a missing section at
     * the end of the file.
     */
    public synchronized void setString(String section, String key, String value) throws IOException {
        int index = find(section, key);
        // Only a value with spaces at its ends is wrapped in double quotes, so valueOf can hand
        // those spaces back; "a b" is stored bare.
        String text = value != null && !value.equals(value.trim()) ? "\"" + value + "\"" : value;
        // null removes the first matching key line. When there is no such line the list stays
        // unchanged, but the file is still rewritten.
        if (value == null) {
            if (index >= 0) {
                lines.remove(index);
            }
        } else if (index >= 0) {
            String line = lines.get(index);
            // Keeps the existing key's spelling and replaces everything after its first '='.
            lines.set(index, line.substring(0, line.indexOf('=')).trim() + "=" + text);
        } else {
            int start = findSection(section);
            if (start < 0) {
                // A new section goes at the end of the file, with the key spelled as given.
                lines.add("[" + section + "]");
                lines.add(key + "=" + text);
            } else {
                // after the section's last non-blank line, so blank lines stay before the next one
                int last = start;
                // Scans up to the next header and remembers the last non-blank line; when the
                // section has none, the key goes right below the header.
                for (int i = start + 1; i < lines.size() && !isSection(lines.get(i)); i++) {
                    if (!lines.get(i).trim().isEmpty()) {
                        last = i;
                    }
                }
                lines.add(last + 1, key + "=" + text);
            }
        }
        // The whole list is written back, so comments and other keys survive; if the write fails,
        // the change stays in memory.
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    /**
     * The settings as the rows of a list: section, key and value. With a section, the rows are the
     * keys given, each with its value in the file (null when it has none); without one, every key
     * of the file. A row stored writes the file; one deleted removes its key.
     */
    public DataSource getRows(String section, String... keys) {
        return new DataSource() {
            private final Column[] columns = {
                new Column("Sekcja", "Sekcja", ColumnType.STRING, true),
                new Column("Klucz", "Klucz", ColumnType.STRING, true),
                new Column("Wartosc", "Wartość", ColumnType.STRING, false)
            };

            @Override
            public Column[] getColumns() {
                return columns;
            }

            @Override
            public int getKeyCount() {
                // Section and key together identify a row; they are supplied, not generated.
                return 2;
            }

            @Override
            public boolean isKeyGenerated() {
                return false;
            }

            @Override
            public List<Object[]> load() {
                List<Object[]> rows = new ArrayList<>();
                // With a section, the rows follow the given keys in order, and a missing or empty
                // key gives a null value.
                if (section != null) {
                    for (String key : keys) {
                        rows.add(new Object[] {section, key, getString(section, key, null)});
                    }
                    return rows;
                }
                // Locked on the file object, as getString and setString are, so a concurrent write
                // cannot change the list during the scan.
                synchronized (SettingsFile.this) {
                    // Keys above the first header are listed under the empty section name.
                    String current = "";
                    for (String line : lines) {
                        String trimmed = line.trim();
                        int eq = trimmed.indexOf('=');
                        if (isSection(trimmed)) {
                            current = trimmed.substring(1, trimmed.indexOf(']')).trim();
                        } else if (!isComment(trimmed) && eq > 0) {
                            // eq > 0 skips lines with nothing before the '='; comment lines are
                            // skipped even when they hold one.
                            rows.add(new Object[] {current, trimmed.substring(0, eq).trim(), valueOf(trimmed)});
                        }
                    }
                }
                return rows;
            }

            @Override
            public void insert(Object[] row) throws TableAccessException {
                // Insert and update are the same here, because setString adds a missing key or
                // replaces an existing one.
                update(row);
            }

            @Override
            public void update(Object[] row) throws TableAccessException {
                try {
                    // A null value is written as an empty value, which getString then reads as the
                    // default.
                    setString((String) row[0], (String) row[1], row[2] == null ? "" : (String) row[2]);
                } catch (IOException e) {
                    throw new TableAccessException(e.getMessage(), e);
                }
            }

            @Override
            public void delete(Object[] row) throws TableAccessException {
                try {
                    setString((String) row[0], (String) row[1], null);
                } catch (IOException e) {
                    throw new TableAccessException(e.getMessage(), e);
                }
            }
        };
    }

    /** The index of the key's line in the section, or -1. */
    private int find(String section, String key) {
        int start = findSection(section);
        if (start < 0) {
            return -1;
        }
        // Stops at the next header, so a key of the same name in a later section is not found.
        for (int i = start + 1; i < lines.size() && !isSection(lines.get(i)); i++) {
            String line = lines.get(i).trim();
            int eq = line.indexOf('=');
            // Keys match without regard to case, and the first match wins when a key is repeated.
            if (!isComment(line) && eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return i;
            }
        }
        return -1;
    }

    private int findSection(String section) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            // The name is the text between '[' and the first ']', trimmed; for example "[A] x" is
            // section A.
            if (isSection(line) && line.substring(1, line.indexOf(']')).trim().equalsIgnoreCase(section)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSection(String line) {
        String trimmed = line.trim();
        return trimmed.startsWith("[") && trimmed.indexOf(']') > 0;
    }

    private static boolean isComment(String line) {
        // Callers pass trimmed lines, so indented comment markers are caught too.
        return line.startsWith(";") || line.startsWith("#");
    }

    private static String valueOf(String line) {
        // Splits at the first '=', so "url=a;b=c" gives "a;b=c".
        String value = line.substring(line.indexOf('=') + 1).trim();
        // A value loses its quotes only when it starts and ends with one and has at least two
        // characters; a lone quote stays.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** The keys of the section in the order of the file (none when it is missing). */
    public synchronized List<String> getKeys(String section) {
        List<String> keys = new ArrayList<>();
        int start = findSection(section);
        // start >= 0 in the loop condition makes a missing section give an empty list.
        for (int i = start + 1; start >= 0 && i < lines.size() && !isSection(lines.get(i)); i++) {
            String line = lines.get(i).trim();
            if (!isComment(line) && line.indexOf('=') > 0) {
                keys.add(line.substring(0, line.indexOf('=')).trim());
            }
        }
        return keys;
    }

    /**
     * The value of a key that must be set.
     *
     * @throws SettingsException when the key is missing or empty
     */
    public String get(String section, String key) throws SettingsException {
        String value = getString(section, key, "");
        // A missing value and an empty one both throw, since getString gave "" for either.
        if (value.isEmpty()) {
            throw new SettingsException("Brak ustawienia [" + section + "] " + key, null);
        }
        return value;
    }

    /** The comma-separated list of the key, or the default when the key is missing or empty. */
    public String[] getList(String section, String key, String[] defaultValue) {
        String[] list = getList(section, key);
        // An empty list, from a missing key or from a value of only commas, gives the default.
        return list.length == 0 ? defaultValue : list;
    }

    /** Sets the key to the items separated by commas and writes the file. */
    public void setList(String section, String key, String[] items) throws IOException {
        // An empty array writes an empty value, which reads back as no items.
        setString(section, key, String.join(",", items));
    }
}
