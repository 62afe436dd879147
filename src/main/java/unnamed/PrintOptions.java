/*
 * Holds the copy flag and template key. getOptions gives the number of copies, 2 with a copy and 1
 * without, and getLayout returns the paper's width.
 */
package unnamed;

/**
 * How a document is printed: with a copy or not, on the paper of the layout chosen, for the kind of
 * document of its key.
 */
public class PrintOptions {

    private final boolean copy;
    private final TemplateKey key;

    PrintOptions(boolean copy, TemplateKey key) {
        this.copy = copy;
        this.key = key;
    }

    /** The width (print units) of the layout of the document's kind on the paper. */
    public int getLayout(PaperSize size) {
        return size.width;
    }

    /** The copies printed: the original, and a copy when asked. */
    public int getOptions() {
        return copy ? 2 : 1;
    }
}
