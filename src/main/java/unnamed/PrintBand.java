/*
 * Keeps one band's name, height, type and element list; PrintManager reads these to rebuild table
 * header bands.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A band of a printout: its elements, height and kind. A TableLine band is printed once for each
 * row of the printout's data.
 */
public class PrintBand {

    private final String name;
    private final List<PrintElement> elements;
    private final int height;
    private final BandType type;

    PrintBand(String name, PrintElement[] elements, int height, BandType type) {
        this.name = name;
        // Copying into an ArrayList lets the list grow, which Arrays.asList alone would refuse,
        // and keeps later additions out of the caller's array.
        this.elements = new ArrayList<>(Arrays.asList(elements));
        this.height = height;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** The elements, in drawing order; a band maker may add to them. */
    public List<PrintElement> getElements() {
        return elements;
    }

    public int getHeight() {
        return height;
    }

    public BandType getType() {
        return type;
    }
}
