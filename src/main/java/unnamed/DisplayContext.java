/*
 * The screen layout a choice is shown on.
 */
package unnamed;

/** The lane's screen a choice is shown on: its default one, or the data entry with four buttons. */
public enum DisplayContext {
    Default, CmCustomDataEntryWith4Buttons
}
