package unnamed;

/**
 * The fuel automation server that drives the dispensers.
 */
public interface PetrolServer {

    /** State of the connection to the server. */
    ConnectionState getState();
}
