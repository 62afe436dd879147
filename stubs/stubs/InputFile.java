package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * A text file through which a person plays a device's input for a stand-in: each line appended
 * after the stand-in opened it is one input (a card swiped, keys typed), read once.
 */
final class InputFile {

    private final Path file;
    private int linesRead;

    InputFile(Path file) {
        this.file = file;
        linesRead = lines().size();
    }

    /** The next line appended, waiting at most millis; null when none came. */
    synchronized String next(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            List<String> lines = lines();
            if (lines.size() > linesRead) {
                return lines.get(linesRead++).trim();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private List<String> lines() {
        try {
            return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
