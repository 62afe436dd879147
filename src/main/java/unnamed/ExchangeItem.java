/*
 * Both kinds are parsed from the record on every call with the enum's valueOf, so the text must be
 * the exact constant name. An absent ChangeKind means UPDATE; ItemType has no default and must be
 * present.
 */
package unnamed;

/**
 * One item of an import request: its record, what it does (ChangeKind, default UPDATE) and, for
 * duty-free data, its kind (ItemType).
 */
public class ExchangeItem {

    private final DataRecord record;

    public ExchangeItem(DataRecord record) {
        this.record = record;
    }

    public DataRecord getRecord() {
        return record;
    }

    public ChangeKind getChangeKind() {
        return record.has("ChangeKind") ? ChangeKind.valueOf(record.getString("ChangeKind")) : ChangeKind.UPDATE;
    }

    public ExchangeItemType getItemType() {
        return ExchangeItemType.valueOf(record.getString("ItemType"));
    }
}
