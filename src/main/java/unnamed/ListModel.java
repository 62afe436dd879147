package unnamed;

import java.util.LinkedHashMap;

/**
 * The filters of a document list window, with the list's settings: each filter has a key (the
 * column it filters), a caption and its choices (value → label, in the order shown). Joined with
 * the document lists job.
 */
public class ListModel {

    final AppConfig3 config;
    final AppLogger logger;

    public ListModel(AppConfig3 config, AppLogger logger) {
        this.config = config;
        this.logger = logger;
    }

    public void addFilter(String key, String caption, LinkedHashMap<String, String> choices) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
