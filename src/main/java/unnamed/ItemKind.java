/*
 * Sale item kinds; ItemKindResolver maps each one to its numeric code.
 */
package unnamed;

/**
 * Rodzaj pozycji (towaru) sprzedazy.
 */
public enum ItemKind {
    ARTICLE, FUEL, PACKAGE, PREPAID, SERVICE, VIGNETTE, GASTROSET
}
