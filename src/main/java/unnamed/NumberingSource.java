package unnamed;

/**
 * A list of names of a receipt's customer, one of which is chosen: its names, the choice, a name
 * added (and chosen) and the name chosen.
 */
public interface NumberingSource {

    NameSet getItems();

    void selectItem(int index);

    void addItem(String item);

    String getCurrentName();
}
