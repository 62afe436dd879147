/*
 * Has a single value, NONE, which CustomerException uses as its message when built from a code.
 */
package unnamed;

/** Why no customer was set: NONE, none was chosen. */
public enum CustomerErrorCode {
    NONE
}
