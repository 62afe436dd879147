/*
 * Each constant carries its printable width: at 10 units a character, A4 holds 195 characters, the
 * 80 mm roll 48 and the 57 mm roll 32.
 */
package unnamed;

/**
 * The paper a document is printed on, with its width in print units (10 a character of the text
 * printout): A4, and the 80 mm and 57 mm rolls.
 */
public enum PaperSize {
    SizeA4(1950), Size80mm(480), Size57mm(320);

    final int width;

    PaperSize(int width) {
        this.width = width;
    }
}
