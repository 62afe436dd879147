package stubs;

import java.nio.file.Paths;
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

    private final InputFile swipes;
    private final int timeoutMillis;

    public FileMsrReader() {
        swipes = new InputFile(Paths.get(MainApplication.getParams().getString("Devices", "MsrInput", "./data/msr.txt")));
        timeoutMillis = MainApplication.getParams().getInt("Devices", "MsrTimeoutSec", 30) * 1000;
    }

    @Override
    public String readTrack2() {
        String track = swipes.next(timeoutMillis);
        MainApplication.getLogger().log(Level.INFO, "Czytnik MSR (stand-in): " + (track == null ? "brak karty" : track));
        return track == null ? "" : track;
    }
}
