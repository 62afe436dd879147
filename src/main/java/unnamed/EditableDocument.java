package unnamed;

/**
 * A stored invoice opened for changes, saved back with save().
 */
public interface EditableDocument {

    Vehicle getVehicle();

    void save();
}
