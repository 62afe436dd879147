package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of items (ItemKind2) a list or device handles.
 */
public class ItemKinds {

    private final List<ItemKind2> kinds;

    public ItemKinds(ItemKind2... kinds) {
        this.kinds = Collections.unmodifiableList(Arrays.asList(kinds));
    }

    public List<ItemKind2> getKinds() {
        return kinds;
    }
}
