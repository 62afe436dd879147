/*
 * Two states of the connection to the petrol station server: active or inactive.
 */
package unnamed;

/**
 * State of the connection to the petrol station server.
 */
public enum ConnectionState {
    ACTIVE, INACTIVE
}
