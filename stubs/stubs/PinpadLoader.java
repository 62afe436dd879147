/*
 * Gives fixed answers to the card-reader calls: loadDLL only creates the directory and names the
 * two files, and the context and card handles are always 1. Only one reader is listed. DISPLAY and
 * KEY_INPUT are the only control codes handled, and both use the files that loadDLL names, so
 * loadDLL has to be called first. A key entry waits without a limit unless its flags ask for a
 * timeout.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import pl.com.galnolix.pinpad.acr83.IPinpadACR83Loader;

/**
 * Stand-in for the library wrapper of the ACR83 pinpad (`[Pinpad] Loader=stubs.PinpadLoader`),
 * playing one ACR83 reader. The directory the program loads the library from (`[Pinpad] DllPath`)
 * holds the pinpad's two files: what the pinpad shows is appended to pinpad-display.txt, and each
 * line appended to pinpad-keys.txt is an entry the customer types: its digits ended by ENTER, or
 * the word CANCEL for the cancel key (e.g. `echo 20.00 >> data/pinpad-keys.txt`). No entry within
 * the entry's time ends it with TIMEOUT.
 */
public class PinpadLoader implements IPinpadACR83Loader {

    private static final String READER = "ACS ACR83U 00 00";
    private static final int DISPLAY = 3219580;
    private static final int KEY_INPUT = 3219584;

    private Path display;
    private InputFile keys;

    @Override
    public void loadDLL(String path) throws IOException {
        Path directory = Paths.get(path.isEmpty() ? "." : path);
        Files.createDirectories(directory);
        display = directory.resolve("pinpad-display.txt");
        keys = new InputFile(directory.resolve("pinpad-keys.txt"));
    }

    @Override
    public int jSCardEstablishContext(int scope, int reserved1, int reserved2, int[] context) {
        context[0] = 1;
        return 0;
    }

    @Override
    public int jSCardListReaders(int[] context, int groups, byte[] readers, int[] count) {
        byte[] name = READER.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, readers, 0, name.length);
        readers[name.length] = 0;
        readers[name.length + 1] = 0;
        count[0] = name.length + 2;
        return 0;
    }

    @Override
    public int jSCardConnect(int[] context, String reader, int shareMode, int protocols, int[] card,
            int[] activeProtocol) {
        card[0] = 1;
        activeProtocol[0] = 0;
        return reader.equals(READER) ? 0 : 0x80100009;
    }

    /**
     * DISPLAY shows the text sent; KEY_INPUT (data: timeout, minimum length, LED, flags, maximum
     * length, cancel allowed) answers 0, 0, the key (50 ENTER, 51 TIMEOUT, 52 CANCEL), the text.
     */
    @Override
    public int jSCardControl(int[] card, int controlCode, byte[] in, int inLength, byte[] out, int[] outLength,
            int[] length) {
        if (controlCode == DISPLAY) {
            try {
                Files.write(display, List.of(new String(in, 0, inLength, StandardCharsets.US_ASCII)),
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                return 0x80100001;
            }
            length[0] = 0;
            return 0;
        }
        if (controlCode != KEY_INPUT) {
            return 0x80100001;
        }
        boolean timed = (in[3] & 4) != 0;
        String entry = keys.next(timed ? in[0] * 1000L : Long.MAX_VALUE / 2);
        out[0] = 0;
        out[1] = 0;
        if (entry == null) {
            out[2] = 51;
            entry = "";
        } else if (entry.equals("CANCEL") && (in[5] & 1) != 0) {
            out[2] = 52;
            entry = "";
        } else {
            out[2] = 50;
            entry = entry.substring(0, Math.min(entry.length(), in[4]));
        }
        byte[] text = entry.getBytes(StandardCharsets.US_ASCII);
        if (3 + text.length > outLength[0]) {
            return 0x80100008; // SCARD_E_INSUFFICIENT_BUFFER: the reply does not fit the caller's buffer
        }
        System.arraycopy(text, 0, out, 3, text.length);
        length[0] = 3 + text.length;
        return 0;
    }

    @Override
    public int jSCardDisconnect(int[] card, int disposition) {
        return 0;
    }
}
