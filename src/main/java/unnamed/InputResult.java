/*
 * Plain public fields with no methods: the flags start false and data starts null until the lane
 * client fills them.
 */
package unnamed;

/** The answer of the lane to an input screen (PosNcrClient.showInputScreen). */
public class InputResult {
    /** The screen expects no answer. */
    public boolean noReplyExpected;
    public boolean cancelled;
    /** The text typed, scanned or chosen. */
    public String data;
    public boolean dataReceived;
    public boolean confirmationReceived;
    public boolean confirmed;
}
