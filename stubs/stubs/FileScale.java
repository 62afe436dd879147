package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.Amount;
import unnamed.CashbackAmount;
import unnamed.Scale;
import unnamed.SearchException;

/**
 * Stand-in for the station's scale (`[Scale] Device=stubs.FileScale`): the weight on the scale,
 * in kilograms, is the last line of the text file `[Scale] Input` (default
 * ./data/scale.txt), e.g. `echo 0.455 >> data/scale.txt`; no line, or not a number, is no reading.
 */
public class FileScale implements Scale {

    private final Path file = Paths.get(MainApplication.getParams().getString("Scale", "Input",
            "./data/scale.txt"));

    @Override
    public CashbackAmount readWeight() throws SearchException {
        try {
            List<String> lines = Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
            if (!lines.isEmpty()) {
                return Amount.parse(lines.get(lines.size() - 1).trim()).setScale(3);
            }
        } catch (IOException | NumberFormatException e) {
            throw new SearchException("Waga: " + e.getMessage());
        }
        throw new SearchException("Waga nie podała odczytu");
    }
}
