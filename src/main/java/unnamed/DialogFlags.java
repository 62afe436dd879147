/*
 * Holds three flags set once in the constructor; being final, they never change afterwards.
 */
package unnamed;

/**
 * The three flags of the receipt description dialog.
 */
public class DialogFlags {

    private final boolean first;
    private final boolean second;
    private final boolean third;

    public DialogFlags(boolean first, boolean second, boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
