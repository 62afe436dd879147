package unnamed;

/**
 * A list of texts to choose one from, such as the comments offered on a document: the texts, and
 * the one chosen.
 */
public interface NumberingSource {

    NameSet getItems();

    /** Chooses the text of the index; an index outside the list leaves the choice. */
    void select(int index);

    void setSelected(String selected);

    String getSelected();
}
