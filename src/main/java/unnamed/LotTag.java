package unnamed;

/**
 * Tag of a lot entry of a document item ("Tag" of a LotTab row, compared by name): the lot the
 * item refers to is missing here, so a lot is created for it.
 */
public enum LotTag {
    /** An income item whose original lot does not exist. */
    INCOME_ORIGINAL_LOT_NOT_EXISTS,
    /** An outcome item whose original lot does not exist. */
    OUTCOME_ORIGINAL_LOT_NOT_EXISTS
}
