/*
 * Resolves a document id to a name by looking up its toString() in a given map. Missing or null
 * entries give an empty string.
 */
package unnamed;

import java.util.HashMap;

final class MapNameResolver implements NameResolver {

    final HashMap entries;

    MapNameResolver(HashMap m) {
        entries = m;
    }

    @Override
    public String resolveName(DocumentId id) {
        // Looks up twice with the same key and casts the value to String.
        String id2 = entries.get(id.toString()) != null
            ? (String) entries.get(id.toString())
            : "";
        return id2;
    }

}
