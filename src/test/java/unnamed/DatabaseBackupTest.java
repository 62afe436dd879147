/*
 * Creates a PosDatabase on a fresh test database, stores a marker row in Konfig and calls backup
 * with a directory that does not exist yet. The directory is then expected to hold exactly one
 * file named pcpos-<8 digits>-<6 digits>.sql whose text contains the marker.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

class DatabaseBackupTest {

    /**
     * Non-static, so each test gets its own directory and the backup directory starts absent.
     */
    @TempDir
    Path dir;

    @Test
    void theExitBackupIsAScriptOfTheDatabaseInANewDirectory() throws Exception {
        String url = TestDb.newUrl();
        PosDatabase database = new PosDatabase(DriverManager.getConnection(url, "sa", ""));
        // The marker value is later searched for as a quoted literal in the script.
        DbUtil.execute(TestDb.open(url), "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('Kopia', 'Znacznik', 'abc123')",
                DbUtil.newParams(), "", true);
        // the ini default: database.backup(progress, MainApplication.getBackupPath(), "", false)
        Path backups = dir.resolve("backup");
        // No progress object is passed, and the last argument is false as in the ini default.
        database.backup(null, backups.toString(), "", false);

        List<Path> files;
        try (Stream<Path> list = Files.list(backups)) {
            files = list.collect(Collectors.toCollection(ArrayList::new));
        }
        assertEquals(1, files.size());
        // Eight digits, a dash and six digits, the shape of a date and a time in the name.
        assertTrue(files.get(0).getFileName().toString().matches("pcpos-\\d{8}-\\d{6}\\.sql"));
        assertTrue(new String(Files.readAllBytes(files.get(0)), StandardCharsets.UTF_8).contains("'abc123'"));
    }
}
