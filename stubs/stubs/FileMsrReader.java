package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.MsrReader;

/**
 * Stand-in for the magnetic stripe (MSR) card reader (`[Devices] MsrReader=stubs.FileMsrReader`):
 * a card is swiped by appending its track 2 as a line to the text file `[Devices] MsrInput`
 * (default ./data/msr.txt), e.g. `echo ';4111111111111111=2812101?' >> data/msr.txt`. Each
 * swipe is read once; a read waits at most `[Devices] MsrTimeoutSec` seconds.
 */
public class FileMsrReader implements MsrReader {

    private final Path file;
    private final int timeoutMillis;
    private int linesRead;

    public FileMsrReader() {
        file = Paths.get(MainApplication.getParams().getString("Devices", "MsrInput", "./data/msr.txt"));
        timeoutMillis = MainApplication.getParams().getInt("Devices", "MsrTimeoutSec", 30) * 1000;
        // swipes written before the program started are not read again
        linesRead = lines().size();
    }

    @Override
    public synchronized String readTrack2() {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            List<String> lines = lines();
            if (lines.size() > linesRead) {
                String track = lines.get(linesRead++).trim();
                MainApplication.getLogger().log(Level.INFO, "Czytnik MSR (stand-in): " + track);
                return track;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return "";
    }

    private List<String> lines() {
        try {
            return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
        } catch (IOException e) {
            MainApplication.getLogger().log(Level.WARNING, "Czytnik MSR (stand-in): " + e.getMessage(), e);
            return List.of();
        }
    }
}
