package unnamed;

/** A list of names. */
public interface NameSet {

    int size();

    String get(int index);
}
