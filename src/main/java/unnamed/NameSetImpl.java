/*
 * A NameSet backed by an ArrayList, empty or filled from an array at construction; the class has
 * no method that changes it later.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of names held in memory: empty, or a copy of the names given.
 */
public class NameSetImpl implements NameSet {

    private final List<String> names;

    public NameSetImpl() {
        this.names = new ArrayList<>();
    }

    public NameSetImpl(String[] names) {
        // The array is copied, so later changes to it are not seen here. A null array throws
        // NullPointerException.
        this.names = new ArrayList<>(Arrays.asList(names));
    }

    @Override
    public int size() {
        return names.size();
    }

    @Override
    public String get(int index) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return names.get(index);
    }
}
