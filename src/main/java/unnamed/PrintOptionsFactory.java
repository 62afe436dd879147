/*
 * Static factory only; the private constructor means PrintOptions is made through create, from the
 * copy flag and template key.
 */
package unnamed;

/**
 * Makes the print options of a document.
 */
public final class PrintOptionsFactory {

    private PrintOptionsFactory() {
    }

    /**
     * @param copy a copy is printed after the original
     * @param seller, buyer options of the graphic printout (seller's and buyer's boxes) the text
     *        printout prints always
     */
    public static PrintOptions create(boolean copy, boolean seller, boolean buyer, TemplateKey key) {
        return new PrintOptions(copy, key);
    }
}
