/*
 * Reads the menu packet's title, two options and timeout from fields 2 to 5 of the received data.
 * When the packet is rebuilt, it writes them back in the same order.
 */
package unnamed;

import java.util.List;

/**
 * Menu (M2): the terminal asks the operator to choose between two options (each may hold several
 * words); answered with a ResultResponse holding 1 or 2.
 */
public class MenuRequest extends Packet {

    private final String title;
    private final String options;
    private final String extraOptions;
    private final String timeout;

    public MenuRequest(List<String> dane) {
        super(dane);
        this.title = getField(2);
        this.options = getField(3);
        this.extraOptions = getField(4);
        this.timeout = getField(5);
    }

    @Override
    protected void fillFields() {
        // The order of these appends must match the positions 2 to 5 that the constructor reads,
        // or a rebuilt packet would swap the options.
        rebuildFields();
        addField(title);
        addField(options);
        addField(extraOptions);
        addField(timeout);
    }

    public String getTitle() {
        return title;
    }

    /** The first option. */
    public String getOptions() {
        return options;
    }

    /** The second option. */
    public String getExtraOptions() {
        return extraOptions;
    }

    /** Seconds to answer within, as text. */
    public String getTimeout() {
        return timeout;
    }
}
