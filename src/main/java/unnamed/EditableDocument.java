/*
 * Implementations supply the vehicle and store it; the interface itself holds no state.
 */
package unnamed;

/**
 * The stored data of a contractor opened for changes of its car, saved back with save().
 */
public interface EditableDocument {

    Vehicle getVehicle();

    void save();
}
