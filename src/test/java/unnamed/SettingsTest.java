/*
 * Checks SettingsFile on ini files written fresh for each test. It covers lookup by section and
 * key without regard to case, and defaults for missing, empty or unparsable values. It also covers
 * boolean spellings and trimmed lists. Writing back is tested through setBoolean and through the
 * DataSource that getRows returns. Each writing test reads the file again, with Files or a new
 * SettingsFile, to see what was stored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory;

class SettingsTest {

    /**
     * Not static, so each test gets its own directory and file.
     */
    @TempDir
    Path dir;

    /**
     * Always writes pcpos7.ini in UTF-8, one element per line, and parses it right away.
     */
    private SettingsFile settings(String... lines) throws IOException {
        Path file = dir.resolve("pcpos7.ini");
        Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
        return new SettingsFile(file);
    }

    @Test
    void keysAreFoundInTheirSectionWithoutRegardToCase() throws IOException {
        // Only the first "=" splits a line, so the value keeps its ";" and "=". User sits in
        // Other, so the Database lookup falls back to "a".
        SettingsFile config = settings("; comment", "[Database]", "Url=jdbc:h2:./x;MODE=MSSQLServer", "[Other]", "User=b");
        assertEquals("jdbc:h2:./x;MODE=MSSQLServer", config.getString("database", "URL", ""));
        assertEquals("a", config.getString("Database", "User", "a"));
    }

    @Test
    void missingOrEmptyValuesGiveTheDefaultAndQuotesKeepSpaces() throws IOException {
        // The quotes keep the trailing space. Both the empty Mode and the Count that is not a
        // number give the default.
        SettingsFile config = settings("[Application]", "Title=\"PC-POS 7 - \"", "Mode=", "Count=x");
        assertEquals("PC-POS 7 - ", config.getString("Application", "Title", ""));
        assertEquals("PcPos7", config.getString("Application", "Mode", "PcPos7"));
        assertEquals(3, config.getInt("Application", "Count", 3));
    }

    @Test
    void booleansAcceptTheirSpellingsAndOtherwiseTakeTheDefault() throws IOException {
        // Yes reads as true and 0 as false. maybe is no spelling, so the default true comes back.
        SettingsFile config = settings("[Modules]", "A=Yes", "B=0", "C=maybe");
        assertTrue(config.getBoolean("Modules", "A", false));
        assertFalse(config.getBoolean("Modules", "B", true));
        assertTrue(config.getBoolean("Modules", "C", true));
    }

    @Test
    void listsAreTrimmedWithoutEmptyItems() throws IOException {
        // The value is split on commas, each item is trimmed, and empty items are dropped: "
        // Orange , ,Play," gives Orange and Play.
        SettingsFile config = settings("[Prepaid]", "Providers= Orange , ,Play,");
        assertArrayEquals(new String[] {"Orange", "Play"}, config.getList("Prepaid", "Providers"));
    }

    @Test
    void setBooleanWritesTheFileBackKeepingItsOtherLines() throws IOException {
        SettingsFile config = settings("[ExchangeEngine]", "; flag", "UpdateAllProduct=0", "", "[Display]", "Compact=1");
        // The existing key is changed in place, and the section is found in another case.
        config.setBoolean("exchangeengine", "UpdateAllProduct", true);
        // A new key in an existing section goes after that section's last key, before the blank
        // line.
        config.setBoolean("ExchangeEngine", "Full", false);
        // A section not in the file is added at its end, with the key under it.
        config.setBoolean("SoftwareUpdate", "CloseAppAfterDownload", true);

        List<String> lines = Files.readAllLines(dir.resolve("pcpos7.ini"), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("[ExchangeEngine]", "; flag", "UpdateAllProduct=true", "Full=false", "",
                "[Display]", "Compact=1", "[SoftwareUpdate]", "CloseAppAfterDownload=true"), lines);
        assertTrue(new SettingsFile(dir.resolve("pcpos7.ini")).getBoolean("SoftwareUpdate", "CloseAppAfterDownload", false));
    }

    @Test
    void theRowsOfTheLocalSettingsWriteTheFileAndQuoteOuterSpaces() throws Exception {
        SettingsFile config = settings("[Application]", "Title=x", "Mode=PcPos7", "[Display]", "Compact=1");
        // With null, every key of every section is a row of section, key and value: three here.
        DataSourceFactory.DataSource rows = config.getRows(null);
        assertEquals(3, rows.load().size());
        // The trailing space makes the row write the value in quotes, so reading it back keeps
        // "PC-POS ".
        rows.update(new Object[] {"Application", "Title", "PC-POS "});
        rows.delete(new Object[] {"Display", "Compact", "1"});
        rows.insert(new Object[] {"Display", "FontName", "Dialog"});

        SettingsFile read = new SettingsFile(dir.resolve("pcpos7.ini"));
        assertEquals("PC-POS ", read.getString("Application", "Title", ""));
        assertEquals("none", read.getString("Display", "Compact", "none"));
        // the keys of a section are its rows, set or not
        assertArrayEquals(new Object[] {"Display", "Gap", null},
                read.getRows("Display", "FontName", "Gap").load().get(1));
    }
}
