/*
 * The four queries a loyalty option answers. CustomerCardResult passes an empty array of these
 * options.
 */
package unnamed;

/** An option of a customer a loyalty system offers: its names and how it may be chosen. */
public interface CustomerOptionData {

    String[] getNames();

    boolean isSelectable();

    boolean isRequired();

    boolean isHidden();
}
