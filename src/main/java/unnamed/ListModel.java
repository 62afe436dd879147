/*
 * Keeps the filters of one document list and the value chosen in each. addFilter reads a filter's
 * start value from the settings under its key and sends it through the same check as any later
 * select. Filters are looked up by key in the order they were added. ListWindow and ListWorker
 * read and change the Filter objects directly, so the model alone holds the filter state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The filters of a document list window, with the list's settings: each filter has a key (the
 * column it filters), a caption and its choices (value → label, in the order shown). A filter
 * starts at the value the list's settings keep under its key (e.g. type=31), or at none, which
 * filters nothing.
 */
public class ListModel {

    final SettingsSection config;
    final AppLogger logger;
    private final List<Filter> filters = new ArrayList<>();

    public ListModel(SettingsSection config, AppLogger logger) {
        this.config = config;
        this.logger = logger;
    }

    public void addFilter(String key, String caption, LinkedHashMap<String, String> choices) {
        Filter filter = new Filter(key, caption, choices);
        // The stored value is checked like any later choice, so a value that is not a key of the
        // choices starts the filter at none.
        select(filter, config.getString(key, ""));
        filters.add(filter);
    }

    List<Filter> getFilters() {
        return filters;
    }

    /** The filter of the key, or null when the list has none. */
    Filter getFilter(String key) {
        // If two filters share a key, the one added first is always found.
        for (Filter filter : filters) {
            if (filter.key.equals(key)) {
                return filter;
            }
        }
        return null;
    }

    /** The value chosen in the filter of the key; null when none is, or the list has no such filter. */
    String getSelected(String key) {
        Filter filter = getFilter(key);
        return filter == null ? null : filter.selected;
    }

    /** Chooses the value (one of the filter's choices; null or another value chooses none). */
    void select(String key, String value) {
        Filter filter = getFilter(key);
        if (filter != null) {
            select(filter, value);
        }
    }

    private static void select(Filter filter, String value) {
        // With choices {31 → label}, selecting 31 keeps 31, while selecting 99 or null sets none.
        filter.selected = value != null && filter.choices.containsKey(value) ? value : null;
    }

    /** One filter: the column it filters, its caption, its choices and the value chosen. */
    static final class Filter {
        final String key;
        final String caption;
        final LinkedHashMap<String, String> choices;
        String selected = null;

        Filter(String key, String caption, LinkedHashMap<String, String> choices) {
            this.key = key;
            this.caption = caption;
            this.choices = choices;
        }
    }
}
