/*
 * For every ItemKind, checks that the group and sub code of ItemKindCodes resolve back to the
 * kind's code, and that the code maps back to the kind. A kind whose pair resolves elsewhere
 * fails, with its name in the message.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ItemKindCodesTest {

    @Test
    void groupAndSubCodeOfEachKindResolveBackToItsCode() {
        for (ItemKind kind : ItemKind.values()) {
            ItemKindCodes codes = new ItemKindCodes(kind);
            assertEquals(ItemKindResolver.toCode(kind),
                ItemKindCodes.resolveItemKind(codes.getGroupCode(), codes.getSubCode()), kind.name());
            assertEquals(kind, ItemKindResolver.fromCode(ItemKindResolver.toCode(kind)));
        }
        // unlisted fuel types of plain goods fall back to ARTICLE
        assertEquals(ItemKindResolver.toCode(ItemKind.ARTICLE), ItemKindCodes.resolveItemKind(0, 9));
    }
}
