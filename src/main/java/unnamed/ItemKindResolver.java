package unnamed;

/**
 * Zamiana rodzaju pozycji na kod liczbowy i z powrotem.
 * Kody 1, 2 i 3 sa kodami grupy (TypTowaru) opakowania, uslugi i przedplaty (ItemKindCodes);
 * pozostale rodzaje maja kolejne wolne kody.
 */
public class ItemKindResolver {

    private static final ItemKind2[] BY_CODE = {
        ItemKind2.ARTICLE, ItemKind2.PACKAGE, ItemKind2.SERVICE, ItemKind2.PREPAID,
        ItemKind2.FUEL, ItemKind2.VIGNETTE, ItemKind2.GASTROSET
    };

    public static int toCode(ItemKind2 kind) {
        for (int code = 0; code < BY_CODE.length; code++) {
            if (BY_CODE[code] == kind) {
                return code;
            }
        }
        throw new IllegalArgumentException("Nieznany rodzaj pozycji: " + kind);
    }

    /** Kod spoza tabeli daje towar (ARTICLE). */
    public static ItemKind2 fromCode(int code) {
        if (code < 0 || code >= BY_CODE.length) {
            return ItemKind2.ARTICLE;
        }
        return BY_CODE[code];
    }
}
