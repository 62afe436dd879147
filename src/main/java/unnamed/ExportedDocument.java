/*
 * Pairs a name with a DataRecord behind plain getters. The constructor only assigns, so the record
 * stays shared with whoever built it.
 */
package unnamed;

/**
 * A FIFO document made of a receipt: its name and its data.
 */
public class ExportedDocument {

    private final String name;
    private final DataRecord data;

    public ExportedDocument(String name, DataRecord data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public DataRecord getData() {
        return data;
    }
}
