/*
 * A single scope value, GLOBAL, for a local parameter that belongs to no module.
 */
package unnamed;

/**
 * The scope of a local parameter that belongs to no module.
 */
public enum ParameterScope {
    GLOBAL
}
