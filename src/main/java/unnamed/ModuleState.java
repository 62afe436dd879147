/*
 * A two-valued module state with no data or behaviour of its own.
 */
package unnamed;

/**
 * State of a program module.
 */
public enum ModuleState {
    INACTIVE, ACTIVE
}
