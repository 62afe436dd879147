/*
 * A choosable list of texts: the texts come back as a NameSet, a choice is made by index, texts
 * can be added, and the current choice is read back as a name.
 */
package unnamed;

/**
 * A list of texts to choose one from, such as the comments offered on a document or the names of
 * a receipt's customer: the texts, the choice, a text typed (and chosen) and the text chosen.
 */
public interface NumberingSource {

    NameSet getItems();

    /** Chooses the text of the index; an index outside the list leaves the choice. */
    void selectItem(int index);

    void addItem(String item);

    String getCurrentName();
}
