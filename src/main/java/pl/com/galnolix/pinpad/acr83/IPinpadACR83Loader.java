/*
 * Declares the library calls in the order a session needs them: load the library, establish a
 * context, list readers, connect to one, exchange control codes, then disconnect. One-element int
 * arrays carry handles out of one call and into the next. The context goes into the list and
 * connect calls, and the card goes into the control and disconnect calls.
 */
package pl.com.galnolix.pinpad.acr83;

/**
 * The PC/SC calls of the ACR83 pinpad's library, as its wrapper class offers them. Each call
 * returns the PC/SC result code (0 for success) and gives its results in the arrays passed.
 */
public interface IPinpadACR83Loader {

    /** Loads the library from its directory. */
    void loadDLL(String path) throws Exception;

    int jSCardEstablishContext(int scope, int reserved1, int reserved2, int[] context);

    /** The names of the readers, each ended by a zero byte, the list by another; count is its length. */
    int jSCardListReaders(int[] context, int groups, byte[] readers, int[] count);

    int jSCardConnect(int[] context, String reader, int shareMode, int protocols, int[] card, int[] activeProtocol);

    /** Sends a control code with its data; the answer and its length come back in out and length. */
    int jSCardControl(int[] card, int controlCode, byte[] in, int inLength, byte[] out, int[] outLength,
            int[] length);

    int jSCardDisconnect(int[] card, int disposition);
}
