package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Klasa na potrzeby komunikacji z terminalem na porcie COM.
 */
public class TerminalConnection {

    private final String manufacturer = "Example Vendor";
    private final String model = "PC-POS 7";
    private final String terminalCode = "160";

    private final int separateTimeoutMs = 10 * 1000; // 10 sekund
    private final int continuousTimeoutMs = 30 * 1000; // 30 sekund
    /**
     * Upper bound on a received frame in bytes. sendPacket also passes this value to the port as
     * the timeout for the answer.
     */
    private final int messageLimit = 3000; // zabezpiecza przed zapetleniem sie
    /**
     * Per-byte read timeout while listening. A read that gets nothing within it counts as no data.
     */
    private final int portTimeoutMs = 100; // limit czasu odczytu z portu

    private ISerialPort serialPort;
    private final String portName;
    private boolean sequenceFlag = false;
    /**
     * Read only by PollingTask.checkTimeout. connect() resets it to false.
     */
    volatile boolean paused = false; // czy wstrzymane zgloszenia po bezczynnosci
    /**
     * Tryb komunikacji.
     */
    ConnectionMode mode = ConnectionMode.SEPARATE;
    /**
     * Kodowanie.
     */
    private CodePage charset = CodePage.ISO_8859_2;

    private volatile ConnectTask connector = null;
    /**
     * Zadanie wykonywane cyklicznie zbierajace komunikaty.
     */
    volatile PollingTask poller = null;

    /**
     * Obsluga zdarzen (raportowanie błędów i wiadomosci)
     */
    final AppLogger logger;

    /* ---------- Zmienne komunikacyjne ---------- */

    /**
     * Czas ostatniej aktywnosci.
     */
    volatile long lastActivity = 0L;
    /**
     * Kolejka przychodzacych wiadomosci.
     */
    volatile LinkedList<Packet> recvq = new LinkedList<Packet>();
    /**
     *  Kolejka wysylajacych wiadomosci.
     */
    volatile LinkedList<Packet> sendq = new LinkedList<Packet>();

    /**
     * Tworzy obiekt polaczenia.
     *
     * @param log
     *            obsluga zdarzen
     * @param serialPort
     *            obiekt do obslugi portu szeregowego
     * @param portName
     *            nazwa portu np. COM1
     * @param mode
     *            tryb komunikacji
     * @param charset
     *            kodowanie
     */
    public TerminalConnection(AppLogger log, ISerialPort serialPort, String portName,
        ConnectionMode mode, CodePage charset) {
        this.logger = log;
        this.serialPort = serialPort;
        this.portName = portName;
        this.mode = mode;
        this.charset = charset;
        // Only CONTINOUS mode connects on construction. SEPARATE waits for an explicit connect().
        if (this.mode == ConnectionMode.CONTINOUS) {
            connect();
        }
    }

    /**
     * Czy terminal polaczony?
     */
    public boolean isConnected() {
        // The poller exists only after ConnectTask has opened the port, so a connection attempt
        // still in progress reports false.
        return poller != null;
    }

    /**
     * Uruchamia w osobnym watku nawiazywanie polaczenia z terminalem, jesli
     * nie jest juz polaczony.
     */
    public void connect() {
        if (isConnected()) {
            return;
        }
        // Opening runs on its own thread and retries every 10 s, so this method returns before the
        // port is open.
        if (connector != null) {
            connector.stop();
        }
        connector = new ConnectTask(this);
        new Thread(connector).start();
        paused = false; // rusza analiza ruchu z terminalem
        // The short pause gives the connect thread a head start. It does not guarantee the port is
        // open afterwards.
        ByteUtils.sleep(200);
    }

    /**
     * Zamyka port i zatrzymuje watki komunikacji.
     */
    public void disconnect() {
        // Closing first makes further reads and writes by the running threads fail in checkPort
        // instead of using the port.
        closePort();
        if (poller != null) {
            poller.stop();
            poller = null;
        }
        if (connector != null) {
            connector.stop();
            connector = null;
        }
    }

    /**
     * Wstrzymuje lub wznawia wysylanie zgloszen po bezczynnosci.
     *
     * @param paused
     *            tak/nie
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Wyczysc kolejke z wiadomosci wysylanych.
     */
    public void clearSendQueue() {
        sendq.clear();
    }

    /**
     * Dodaje pakiet do kolejki wysylanych.
     *
     * @param pakiet
     *            do wyslania
     */
    public void enqueue(Packet pakiet) {
        logger.log(Level.FINE, " -> " + pakiet.getType() + " [" + pakiet.getToken() + "]");
        sendq.add(pakiet);
    }

    /**
     * Zdejmuje pierwszy pakiet z kolejki odebranych albo zwraca pusty pakiet.
     */
    public Packet takeReceived() {
        Packet pakiet;
        if (!recvq.isEmpty()) {
            pakiet = recvq.removeFirst();
            logger.log(Level.FINE, " <- " + pakiet.getType() + " [" + pakiet.getToken() + "]");
        } else {
            // Never returns null. With nothing queued the caller gets an EMPTY packet with a fresh
            // random token.
            pakiet = new EmptyPacket(PacketType.EMPTY);
        }
        return pakiet;
    }

    /**
     * Nawiązuje połączenie z terminalem.
     *
     * @throws ProtocolException
     *             z wyjasnieniem, co poszlo nie tak.
     */
    final void openPort() throws ProtocolException {
        try {
            serialPort.open(portName);
            // Later reads wait at most portTimeoutMs per byte, until sendPacket changes the
            // timeout.
            serialPort.setTimeout(portTimeoutMs);
        } catch (Exception enf) {
            // Any open failure surfaces as ProtocolException, which ConnectTask catches and
            // retries.
            throw new ProtocolException("Błąd otwarcia połączenia z terminalem", enf);
        }
    }

    /**
     * Zamyka port.
     */
    private void closePort() {
        serialPort.close();
    }

    /**
     * Wysyla pakiet do terminala (3 proby).
     *
     * @param pakiet
     *            do wyslania
     * @throws ProtocolException
     *             wtedy gdy nie da sie wyslac pakietu
     */
    final void sendPacket(Packet pakiet) throws ProtocolException {
        // The wait for the single-byte answer uses messageLimit (3000) as the port timeout.
        // receivePacket sets portTimeoutMs back before it reads.
        serialPort.setTimeout(messageLimit);
        PacketCodec codec = new PacketCodec(pakiet, charset);
        // The ProtocolExceptions thrown below on NAK or an unknown byte are caught by the catch of
        // this loop. Every failure, including a read timeout, therefore leads to a resend, and
        // only after three failed attempts does the method throw.
        for (int i = 0; i < 3; i++) { // 3 proby wysylki
            try {
                logger.log(Level.FINE, PacketUtils.formatLog(codec.encode(sequenceFlag), false));
                writeBytes(codec.encode(sequenceFlag));
                byte answer = readByte();
                logger.log(Level.FINE, PacketUtils.formatLog(answer, true));
                switch (answer) {
                case 6: // ACK - ok
                    // Only an ACK counts as activity, which delays the next idle poll.
                    lastActivity = System.currentTimeMillis();
                    return;
                case 21: // NAK - zle
                    throw new ProtocolException("Terminal nie potwiedza otrzymanego pakietu (NAK)");
                default:
                    throw new ProtocolException("Terminal nie potwierdza otrzymanego pakietu.");
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Błąd wysyłania danych do terminala: " + ex.getMessage());
            }
        }
        throw new ProtocolException("Terminal nie potwierdził otrzymanego pakietu.");
    }

    /**
     * Odbiera pakiet z terminala. Przy bledzie lub braku danych zwraca pusty
     * pakiet.
     *
     * @return pakiet lub pusty pakiet typu EMPTY
     */
    final Packet receivePacket() {
        // Frame layout read here: bytes up to and including ETX (3), then one checksum byte.
        List<Byte> buffer = new ArrayList<Byte>();
        try {
            serialPort.setTimeout(portTimeoutMs);
            byte c;
            do {
                c = readByte();
                buffer.add(c);
                // STX (2) is accepted only as the first byte. One found later in the buffer means
                // the frame was preceded by other data.
                if (c == 2 && buffer.size() != 1) { // STX tylko na poczatku
                    throw new ProtocolException("Nieprawidłowe dane. Pakiet poprzedzony danymi");
                }
                // Frame bytes up to ETX are capped at 2999. The 3000th byte aborts the read, so a
                // stream without ETX cannot loop forever.
                if (buffer.size() >= messageLimit) {
                    throw new ProtocolException("Nieprawidłowe dane. Przekroczono długość wiadomości");
                }
            } while (c != 3); // do ETX
            c = readByte();
            buffer.add(c); // suma kontrolna
            PacketCodec codec = new PacketCodec(buffer, charset);
            logger.log(Level.FINE, PacketUtils.formatLog(buffer, true));
            logger.log(Level.FINE, PacketUtils.formatLog((byte) 6, false));
            // ACK goes out once the whole frame and checksum are in, before decoding.
            writeByte((byte) 6); // ACK
            return codec.decode();
        } catch (ProtocolException enf) {
            // An empty buffer means nothing arrived within portTimeoutMs, the normal idle case, so
            // it is not logged.
            if (buffer.size() > 0) {
                logger.log(Level.WARNING, "Błąd odczytu danych z terminala: " + enf.getMessage());
                logger.log(Level.WARNING, PacketUtils.formatLog(buffer, true));
            }
            // Only ProtocolException is answered with NAK. Other read errors, such as a timeout
            // mid-frame, return EMPTY without replying.
            logger.log(Level.FINE, PacketUtils.formatLog((byte) 21, false));
            try {
                writeByte((byte) 21); // NAK
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Błąd wysyłania danych do terminala: " + ex.getMessage());
            }
            return new EmptyPacket(PacketType.EMPTY);
        } catch (Exception ex) {
            if (buffer.size() > 0) {
                logger.log(Level.WARNING, "Błąd odczytu danych z terminala: " + ex.getMessage());
                logger.log(Level.WARNING, PacketUtils.formatLog(buffer, true));
            }
            return new EmptyPacket(PacketType.EMPTY);
        }
    }

    /* ---------- Procedury komunikacyjne z terminalem ---------- */

    /**
     * Odbiera bajt z portu.
     *
     * @return odczytany bajt
     * @throws Exception
     *             jesli problem z odczytem.
     */
    private byte readByte() throws Exception {
        checkPort();
        try {
            byte out = serialPort.readByte();
            // A zero read count means the timeout expired with no byte, so the returned value is
            // not data.
            if (serialPort.getReadCount() == 0) {
                throw new Exception("Terminal nie odpowiada.");
            }
            return out;
        } catch (ESerialPortException ex) {
            // Port errors become plain Exception, not ProtocolException, so receivePacket does not
            // answer them with NAK.
            throw new Exception("Błąd podczas odczytu danych", ex);
        }
    }

    /**
     * Wysyla bajt do terminala.
     *
     * @param b
     *            do wyslania.
     */
    private void writeByte(byte b) throws Exception {
        checkPort();
        try {
            serialPort.writeByte(b, true);
        } catch (ESerialPortException ex) {
            throw new Exception("Błąd podczas wysyłania danych", ex);
        }
    }

    /**
     * Wysyla do terminala pakiet bajtow.
     *
     * @param packet
     *            do wyslania.
     */
    private void writeBytes(byte[] packet) throws ProtocolException {
        checkPort();
        try {
            serialPort.writeBytes(packet, true);
        } catch (ESerialPortException ex) {
            throw new ProtocolException("Błąd podczas wysyłania danych", ex);
        }
    }

    /**
     * Sprawdza lacznosc z portem.
     */
    private void checkPort() throws ProtocolException {
        // Guards every read and write, so calls after close or before open fail with
        // ProtocolException.
        if (serialPort == null || !serialPort.isOpen()) { // port nie aktywny?
            throw new ProtocolException("Próba komunikacji na nieaktywnym porcie.");
        }
    }

}
