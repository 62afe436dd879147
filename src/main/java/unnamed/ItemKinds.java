/*
 * Fixed list of item kinds in the order given, with duplicates kept, which callers cannot modify
 * through getKinds.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of items (ItemKind) a list or device handles.
 */
public class ItemKinds {

    private final List<ItemKind> kinds;

    public ItemKinds(ItemKind... kinds) {
        this.kinds = Collections.unmodifiableList(Arrays.asList(kinds));
    }

    public List<ItemKind> getKinds() {
        return kinds;
    }
}
