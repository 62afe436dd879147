package unnamed;

/** A list of names kept in an array. */
public class NameSetImpl implements NameSet {

    private final String[] names;

    public NameSetImpl() {
        this(new String[0]);
    }

    public NameSetImpl(String[] names) {
        this.names = names.clone();
    }

    @Override
    public int size() {
        return names.length;
    }

    @Override
    public String get(int index) {
        return names[index];
    }
}
