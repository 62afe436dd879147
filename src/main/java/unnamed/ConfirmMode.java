/*
 * Three import modes; each constant's name is also its text through name() and valueOf.
 */
package unnamed;

/**
 * Which saved products an import reports as gastronomy sets: all (Tak), those that existed
 * before (Tak_bez_nowych), or none (Nie).
 */
public enum ConfirmMode {
    Tak, Tak_bez_nowych, Nie
}
