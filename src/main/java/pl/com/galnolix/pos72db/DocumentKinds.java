/*
 * Lists the document kinds that a print template or distribution can be chosen for.
 */
package pl.com.galnolix.pos72db;

/**
 * Kinds of document a print template or item distribution is chosen for.
 */
public enum DocumentKinds {
    DEFAULT, VAT_INVOICE
}
