/*
 * Holds the outcome of saving one imported product: three flags set by the constructor and read
 * through getters. They tell whether the product was new and whether its set or its package link
 * is still waiting for later rows.
 */
package unnamed;

/**
 * What saving an imported product did: whether it was new, and whether its gastronomy set or its
 * package could not be linked yet (their parts come later in the import).
 */
public class ProductSaveResult {

    private final boolean newProduct;
    private final boolean gastroSetPending;
    private final boolean packageLinkPending;

    public ProductSaveResult(boolean newProduct, boolean gastroSetPending, boolean packageLinkPending) {
        this.newProduct = newProduct;
        this.gastroSetPending = gastroSetPending;
        this.packageLinkPending = packageLinkPending;
    }

    public boolean isNew() {
        return newProduct;
    }

    public boolean isGastroSetPending() {
        return gastroSetPending;
    }

    public boolean isPackageLinkPending() {
        return packageLinkPending;
    }
}
