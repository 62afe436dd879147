package unnamed;

/**
 * Rodzaj pozycji (towaru) sprzedazy.
 */
public enum ItemKind2 {
    ARTICLE, FUEL, PACKAGE, PREPAID, SERVICE, VIGNETTE, GASTROSET
}
