/*
 * Asks one thing of a set's sale mode: true when the set sells as a recipe.
 */
package unnamed;

/**
 * How a gastronomy set is sold: as a recipe (one product) or as its component products.
 */
public interface SetOptions {

    boolean isRecipe();
}
