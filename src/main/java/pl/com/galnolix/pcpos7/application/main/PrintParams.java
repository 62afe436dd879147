/*
 * Reads and writes the automatic shelf-label settings through SettingsStore. Every key sits under
 * one section and every value is kept as text. Getters turn a missing or unreadable key into an
 * empty string and derive defaults from it: off, 0, no products. Setters write at once and turn a
 * storage failure into IllegalStateException. The stored start lead time doubles as the on/off
 * switch, so setOffsets must have run before getStartOffset or getEndOffset is called.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.HashSet;

import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.RecordId;
import unnamed.SettingsException;

/**
 * The settings of the automatic printing of shelf labels, kept in the program's settings table
 * (section AutoLabels): whether labels print automatically ahead of a promotion's start and end
 * (the lead times, hh:mm), whether the chosen products' labels and a saved receipt's labels print,
 * the most labels printed at once, and the products chosen. Each change is stored at once.
 */
public class PrintParams {

    private static final String SECTION = "AutoLabels";

    private final SettingsStore store;

    public PrintParams(SettingsStore store) {
        this.store = store;
    }

    public boolean isAutoPrintEnabled() {
        // Printing counts as on exactly while StartOffset is stored; disableAutoPrint removes it
        // by writing null.
        return !get("StartOffset").isEmpty();
    }

    /** The lead time before a promotion's start, as the time of day of today. */
    public ChangeSet getStartOffset() {
        // Requires the printing to be on: with no StartOffset stored, the empty text has no hour
        // part and Integer.parseInt throws NumberFormatException.
        return time(get("StartOffset"));
    }

    public ChangeSet getEndOffset() {
        return time(get("EndOffset"));
    }

    /** Turns the automatic printing on with the lead times (their hours and minutes). */
    public void setOffsets(ChangeSet start, ChangeSet end) {
        set("StartOffset", start.format("HH:mm"));
        set("EndOffset", end.format("HH:mm"));
    }

    public void disableAutoPrint() {
        set("StartOffset", null);
        set("EndOffset", null);
    }

    public int getMaxLabels() {
        String value = get("MaxLabels");
        // An unset limit reads as 0 instead of failing to parse.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public void setMaxLabels(int maxLabels) {
        set("MaxLabels", String.valueOf(maxLabels));
    }

    public boolean isPrintOnReceiptSave() {
        return get("PrintOnReceiptSave").equals("1");
    }

    public void setPrintOnReceiptSave(boolean print) {
        set("PrintOnReceiptSave", print ? "1" : "0");
    }

    public boolean isPrintSelectedItems() {
        return get("PrintSelectedItems").equals("1");
    }

    public void setPrintSelectedItems(boolean print) {
        set("PrintSelectedItems", print ? "1" : "0");
    }

    /** The ids (TowId) of the products chosen for labels. */
    public HashSet<RecordId> getSelectedProducts() {
        HashSet<RecordId> ids = new HashSet<>();
        // The ids are stored as one comma-separated text, so "12,7" gives ids 12 and 7; the single
        // empty entry that splitting an empty text yields is skipped.
        for (String id : get("SelectedProducts").split(",")) {
            if (!id.isEmpty()) {
                ids.add(new RecordId(Long.parseLong(id)));
            }
        }
        return ids;
    }

    public void setSelectedProducts(HashSet<RecordId> ids) {
        StringBuilder text = new StringBuilder();
        for (RecordId id : ids) {
            // A comma goes before every id but the first, and the order follows the set's
            // iteration, so the stored text may differ between saves of the same ids.
            text.append(text.length() == 0 ? "" : ",").append(id.getValue());
        }
        set("SelectedProducts", text.toString());
    }

    private String get(String key) {
        return store.getValueOrDefault(SECTION, key, "");
    }

    private void set(String key, String value) {
        try {
            store.setValue(SECTION, key, value);
        } catch (SettingsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static ChangeSet time(String hhmm) {
        ChangeSet time = ChangeSetFactory.now();
        String[] parts = hhmm.split(":");
        // Keeps today's date and sets the stored hour and minute with seconds zeroed, so "06:30"
        // gives today at 06:30:00.
        time.setTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 0);
        return time;
    }
}
