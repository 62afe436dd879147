/*
 * Holds the product facts the about box shows, each constant carrying its display text through
 * getText.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Facts about the product that the about box shows.
 */
public enum ProductInfo {
    NAME("PC-POS 7");

    private final String text;

    ProductInfo(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
