/*
 * Read-only indexed access to a sequence of texts, together with its size.
 */
package unnamed;

/**
 * A list of names (texts) by index.
 */
public interface NameSet {

    int size();

    String get(int index);
}
