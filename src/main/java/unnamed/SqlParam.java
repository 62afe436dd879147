/*
 * Holds the four final parts of one bound parameter: a name for a named placeholder (null with a
 * positional index otherwise), the value, and the SqlType used when binding a NULL.
 */
package unnamed;

/**
 * One statement parameter, made by DbUtil.param: a value, or a NULL of a given SqlType, for a
 * named placeholder (:Name) or for the n-th ? placeholder (1-based).
 */
public class SqlParam {

    final String name;
    final int index;
    final Object value;
    final SqlType nullType;

    SqlParam(String name, int index, Object value, SqlType nullType) {
        this.name = name;
        this.index = index;
        this.value = value;
        this.nullType = nullType;
    }

    /** The name of the :Name placeholder, or null for a ? placeholder. */
    public String getName() {
        return name;
    }
}
