/*
 * Talks to a card terminal over TCP: requests go out on ports 5188, 5189 and 5191, which open
 * connects plain or over TLS, while messages the terminal starts arrive through a ServerListener
 * thread on a server socket for 5190. Send methods encode TlvElement values into ResponseMessage
 * frames written by writeBytes; readResponse reads one length-prefixed frame, then closes and
 * reopens that port so each request uses a fresh connection. open must run for a port before
 * sending, receiving or setting its timeout on it. After a failed TLS handshake, open stores
 * terminal certificates that chain to the stored root and retries once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import pl.com.galnolix.cardpayment.ECardPaymentException;

public class ElavonTerminalConnection {

    private final AppLogger fLogger;

    /**
     * Terminal address used for every outgoing connection and as the prefix of the aliases under
     * which learned certificates are stored.
     */
    private final String host;

    /**
     * Serves as the connect timeout for plain sockets and as the read timeout for TLS sockets;
     * plain sockets get fixed read timeouts instead.
     */
    private final int timeoutMillis;

    /**
     * Listening socket supplied by the caller; ServerListener accepts terminal-initiated
     * connections on it, and no method here closes it.
     */
    final ServerSocket serverSocket;

    /**
     * The port numbers are static, so every instance connects to the same three ports.
     */
    private static int port5188 = 5188;

    private static int port5189 = 5189;

    private static int port5191 = 5191;

    /**
     * The streams are static and so shared by every instance; an open or close on one instance
     * replaces them for all.
     */
    private static InputStream input5188;

    private static InputStream input5189;

    /**
     * Set by ServerListener after an accept and cleared by close(PORT_5190) and
     * closeServerSession; readResponse and writeBytes use it for PORT_5190.
     */
    static DataInputStream serverInput;

    private static InputStream input5191;

    private static OutputStream output5188;

    private static OutputStream output5189;

    static DataOutputStream serverOutput;

    private static OutputStream output5191;

    /**
     * Per port, only the plain or the TLS socket is set, chosen by secured; close handles
     * whichever one is non-null.
     */
    private Socket socket5188 = null;

    private Socket socket5189 = null;

    /**
     * Current accepted connection from the terminal; while it is non-null ServerListener accepts
     * no other, so closeServerSession must clear it before the next terminal message can arrive.
     */
    Socket serverClient = null;

    private Socket socket5191 = null;

    private SSLSocket sslSocket5188 = null;

    private SSLSocket sslSocket5191 = null;

    Thread serverThread = null;

    ServerListener serverListener = null;

    /**
     * Chosen in the constructor: the .bks file when it exists, else the .jks path; open rewrites
     * this file when it learns new terminal certificates.
     */
    private String keyStorePath;

    private String keyStorePassword = "";

    /**
     * Last message ServerListener read on port 5190; receive(PORT_5190) hands it out once and then
     * clears it.
     */
    ResponseMessage pendingMessage = null;

    /**
     * Selects TLS for ports 5188 and 5191; port 5189 is plain whatever this says.
     */
    boolean secured;

    ElavonTerminalConnection(AppLogger fLogger, String dataPath, String host, int timeoutMillis, ServerSocket rootServerSocket, boolean pSecured) {

        this.fLogger = fLogger;

        this.host = host;

        this.timeoutMillis = timeoutMillis;

        // The .jks path is taken even if that file is absent too, in which case open fails when it
        // reads the store.
        File storeBks = new File(ByteUtils.toDirectoryPath(dataPath) + "elavonClient.bks");
        if (storeBks.exists() && !storeBks.isDirectory()) {
            this.keyStorePath = ByteUtils.toDirectoryPath(dataPath) + "elavonClient.bks";
        } else {
            this.keyStorePath = ByteUtils.toDirectoryPath(dataPath) + "elavonClient.jks";
        }

        this.serverSocket = rootServerSocket;
        this.secured = pSecured;

    }

    /**
     * Connects the requested port; PORT_ALL covers 5188, 5189 and the 5190 listener, while 5191
     * opens only when asked for by name. Any failure, including a second failed handshake, comes
     * out as ECardPaymentException.
     */
    public void open(TerminalPort port) throws ECardPaymentException {

        try {

            SSLContext sslContext = null;

            X509Certificate rootCertificate = null;

            RecordingTrustManager trustManager = null;

            File storeFile = null;

            TrustManagerFactory trustManagerFactory = null;

            KeyStore keyStore = null;

            // The key store and TLS context are built only when a secured port is about to be
            // opened, so sslContext stays null for plain calls or calls for 5189 or 5190 alone.
            if (this.secured && (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5188 || port == TerminalPort.PORT_5191)) {

                storeFile = new File(this.keyStorePath);
                InputStream in = new FileInputStream(storeFile);

                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(in, this.keyStorePassword.toCharArray());
                in.close();

                // The certificate under alias terminalroot anchors the chain check after a failed
                // handshake; if the alias is absent this is null and no certificate can be
                // learned.
                rootCertificate = (X509Certificate) keyStore.getCertificate("terminalroot");

                sslContext = SSLContext.getInstance("TLS");

                trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory
                                .getDefaultAlgorithm());

                trustManagerFactory.init(keyStore);

                X509TrustManager x509TrustManager =
                        (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                // Wrapping the default trust manager records the chain the terminal presents, so
                // it can still be read after the delegate rejects it.
                trustManager = new RecordingTrustManager(x509TrustManager);

                sslContext.init(null, new RecordingTrustManager[] { trustManager }, null);

            }

            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5188) {

                if (this.secured) {
                    // createSocket(host, port) connects at once without the connect timeout the
                    // plain sockets get; here timeoutMillis only bounds reads.
                    this.sslSocket5188 = (SSLSocket) sslContext.getSocketFactory().createSocket(this.host, ElavonTerminalConnection.port5188);
                    this.sslSocket5188.setEnabledProtocols(new String[] { "", "" });
                    this.sslSocket5188.setSoTimeout(this.timeoutMillis);

                    try {
                        // A failed handshake means the store does not yet trust the terminal's
                        // chain; the catch below tries to learn it.
                        this.sslSocket5188.startHandshake();
                    } catch (SSLException e) {

                        // Null when the handshake failed before any server chain reached the trust
                        // manager.
                        X509Certificate[] certificates = trustManager.serverCertificates;

                        if (certificates == null)
                            throw new ECardPaymentException("Błąd podczas odczytu certyfikatów terminala");

                        // Only the certificates up to and including the root-signed one are
                        // trusted; anything after them in the presented chain is ignored.
                        int chainLength = rootSignedChainLength(certificates, rootCertificate);
                        boolean pIsCorrect = chainLength > 0;

                        if (!pIsCorrect)
                            throw new ECardPaymentException("Niezgodny certyfikat terminala");

                        for (int i = 0; i < chainLength; i++) {
                            X509Certificate certificate = certificates[i];
                            // The alias joins host and subject name, so the same certificate from
                            // another host gets its own entry, and a repeat from the same host
                            // overwrites its entry.
                            keyStore.setCertificateEntry(this.host + "-" +
                                    certificate.getSubjectDN().getName(), certificate);

                            // The whole store is written back after each added entry, so the file
                            // holds every certificate learned so far.
                            OutputStream outputStore = new FileOutputStream(this.keyStorePath);
                            keyStore.store(outputStore, this.keyStorePassword.toCharArray());
                            outputStore.close();
                        }

                        // The store is reloaded from disk and the TLS context rebuilt, so the new
                        // trust manager includes the learned certificates.
                        InputStream in = new FileInputStream(storeFile);

                        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        keyStore.load(in, this.keyStorePassword.toCharArray());
                        in.close();

                        sslContext = SSLContext.getInstance("TLS");

                        trustManagerFactory =
                                TrustManagerFactory.getInstance(TrustManagerFactory
                                        .getDefaultAlgorithm());

                        trustManagerFactory.init(keyStore);

                        X509TrustManager x509TrustManager =
                                (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                        trustManager = new RecordingTrustManager(x509TrustManager);

                        sslContext.init(null, new RecordingTrustManager[] { trustManager }, null);

                        // The retry uses a fresh socket; its handshake is not caught, so a second
                        // failure ends open with an exception.
                        this.sslSocket5188 = (SSLSocket) sslContext.getSocketFactory().createSocket(this.host, ElavonTerminalConnection.port5188);
                        this.sslSocket5188.setEnabledProtocols(new String[] { "", "" });
                        this.sslSocket5188.setSoTimeout(this.timeoutMillis);
                        this.sslSocket5188.setKeepAlive(true);
                        this.sslSocket5188.startHandshake();
                    }

                    // writeBytes and readResponse use these static streams for this port.
                    output5188 = this.sslSocket5188.getOutputStream();
                    input5188 = this.sslSocket5188.getInputStream();

                } else {
                    this.socket5188 = new Socket();
                    this.socket5188.connect(new InetSocketAddress(this.host, ElavonTerminalConnection.port5188), this.timeoutMillis);
                    this.socket5188.setKeepAlive(true);
                    // Linger with a zero timeout makes close reset the connection instead of
                    // waiting, and readResponse closes after every reply.
                    this.socket5188.setSoLinger(true, 0);
                    // Plain reads time out after 10 s regardless of timeoutMillis; every reopen in
                    // readResponse restores this value.
                    this.socket5188.setSoTimeout(10000);
                    this.socket5188.setTcpNoDelay(true);

                    output5188 = this.socket5188.getOutputStream();
                    input5188 = this.socket5188.getInputStream();
                }
            }

            // Unlike the other ports, 5191 is not part of PORT_ALL, so callers open it by name
            // before sendNetworkManagement or sendConfirm.
            if (port == TerminalPort.PORT_5191) {

                if (this.secured) {

                    this.sslSocket5191 = (SSLSocket) sslContext.getSocketFactory().createSocket(this.host, ElavonTerminalConnection.port5191);
                    this.sslSocket5191.setEnabledProtocols(new String[] { "", "" });
                    this.sslSocket5191.setSoTimeout(this.timeoutMillis);

                    try {
                        this.sslSocket5191.startHandshake();
                    } catch (SSLException e) {

                        // Learns certificates the same way as port 5188: the recorded chain is
                        // checked against the root, stored, and the handshake is retried once on a
                        // new socket.
                        X509Certificate[] certificates = trustManager.serverCertificates;

                        if (certificates == null)
                            throw new ECardPaymentException("Błąd podczas odczytu certyfikatów terminala");

                        int chainLength = rootSignedChainLength(certificates, rootCertificate);
                        boolean pIsCorrect = chainLength > 0;

                        if (!pIsCorrect)
                            throw new ECardPaymentException("Niezgodny certyfikat terminala");

                        for (int i = 0; i < chainLength; i++) {
                            X509Certificate certificate = certificates[i];

                            keyStore.setCertificateEntry(this.host + "-" +
                                    certificate.getSubjectDN().getName(), certificate);

                            OutputStream outputStore = new FileOutputStream(this.keyStorePath);
                            keyStore.store(outputStore, this.keyStorePassword.toCharArray());
                            outputStore.close();

                        }

                        InputStream in = new FileInputStream(storeFile);

                        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        keyStore.load(in, this.keyStorePassword.toCharArray());
                        in.close();

                        sslContext = SSLContext.getInstance("TLS");

                        trustManagerFactory =
                                TrustManagerFactory.getInstance(TrustManagerFactory
                                        .getDefaultAlgorithm());

                        trustManagerFactory.init(keyStore);

                        X509TrustManager x509TrustManager =
                                (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                        trustManager = new RecordingTrustManager(x509TrustManager);

                        sslContext.init(null, new RecordingTrustManager[] { trustManager }, null);

                        this.sslSocket5191 = (SSLSocket) sslContext.getSocketFactory().createSocket(this.host, ElavonTerminalConnection.port5191);
                        this.sslSocket5191.setEnabledProtocols(new String[] { "", "" });
                        this.sslSocket5191.setSoTimeout(this.timeoutMillis);
                        this.sslSocket5191.setKeepAlive(true);
                        this.sslSocket5191.startHandshake();
                    }

                    output5191 = this.sslSocket5191.getOutputStream();
                    input5191 = this.sslSocket5191.getInputStream();

                } else {

                    this.socket5191 = new Socket();
                    this.socket5191.connect(new InetSocketAddress(this.host, ElavonTerminalConnection.port5191), this.timeoutMillis);
                    this.socket5191.setKeepAlive(true);
                    this.socket5191.setSoLinger(true, 0);
                    this.socket5191.setSoTimeout(10000);
                    this.socket5191.setTcpNoDelay(true);

                    output5191 = this.socket5191.getOutputStream();
                    input5191 = this.socket5191.getInputStream();
                }

            }

            // Port 5189 is never wrapped in TLS; its reads time out after 15 s.
            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5189) {

                this.socket5189 = new Socket();
                this.socket5189.connect(new InetSocketAddress(this.host, ElavonTerminalConnection.port5189), this.timeoutMillis);
                this.socket5189.setKeepAlive(true);
                this.socket5189.setSoLinger(true, 0);
                this.socket5189.setTcpNoDelay(true);
                this.socket5189.setSoTimeout(15000);
                output5189 = this.socket5189.getOutputStream();
                input5189 = this.socket5189.getInputStream();

            }

            // Each open of 5190 starts a new listener thread; close only signals the previous one
            // to stop.
            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5190) {

                this.serverListener = new ServerListener(this);
                this.serverThread = new Thread(this.serverListener, "TElavon2TerminalServerTread");
                this.serverThread.start();

            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new ECardPaymentException("Błąd podczas nazwiązania połączenia", e);
        }

    }

    /**
     * Closes the requested connections and nulls their sockets and shared streams; 5191 is closed
     * under PORT_ALL even though open skips it.
     */
    public void close(TerminalPort port) {

        try {

            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5188) {

                if (this.socket5188 != null) {
                    this.socket5188.close();
                }

                if (this.sslSocket5188 != null) {
                    this.sslSocket5188.close();
                }

                this.socket5188 = null;
                this.sslSocket5188 = null;
                input5188 = null;
                output5188 = null;

            }

            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5189) {

                if (this.socket5189 != null) {
                    this.socket5189.close();
                }

                this.socket5189 = null;
                input5189 = null;
                output5189 = null;

            }

            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5190) {

                // stop only clears the running flag: the thread exits after its current accept
                // wait of up to 1 s, and the accepted serverClient connection stays open.
                if (this.serverListener != null) {
                    this.serverListener.stop();
                }

                this.serverListener = null;
                this.serverThread = null;
                serverInput = null;
                serverOutput = null;

            }

            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5191) {

                if (this.socket5191 != null) {
                    this.socket5191.close();
                }

                if (this.sslSocket5191 != null) {
                    this.sslSocket5191.close();
                }

                this.socket5191 = null;
                this.sslSocket5191 = null;
                input5191 = null;
                output5191 = null;

            }

        } catch (Exception e) {
            // closing errors are ignored
        }
    }

    /**
     * Asks port 5189 for the device status and checks it against whether a transaction has begun.
     * A status byte of 1 passes only when no card is expected, and any other value passes only
     * when one is; for example, status 1 with pCardPresent true throws.
     */
    public void checkReady(boolean pCardPresent) throws IOException, ECardPaymentException {
        ResponseMessage response = new ResponseMessage();
        writeBytes(TerminalPort.PORT_5189, ResponseMessage.create("", new TlvElement[0]));
        response.parse(readResponse(TerminalPort.PORT_5189));
        TlvElement status = response.getElement(524292);
        if (status == null)
            throw new ECardPaymentException("Błąd odczytu statusu urządzenia");

        if (!(status.getByteValue() == 1) && !pCardPresent)
            throw new ECardPaymentException("Terminal zajęty");

        if (status.getByteValue() == 1 && pCardPresent)
            throw new ECardPaymentException("Terminal w stanie IDLE pomimo rozpoczęcia transakcji, sprawdź terminal");
    }

    /**
     * Sends the same status request as checkReady but returns the element for the caller to read.
     * It needs 5189 open, because it uses socket5189 directly.
     */
    public TlvElement readStatus() throws IOException, ECardPaymentException {
        ResponseMessage response = new ResponseMessage();
        this.socket5189.setSoTimeout(15000);
        writeBytes(TerminalPort.PORT_5189, ResponseMessage.create("", new TlvElement[0]));
        response.parse(readResponse(TerminalPort.PORT_5189));
        TlvElement status = response.getElement(524292);
        if (status == null)
            throw new ECardPaymentException("Błąd odczytu statusu urządzenia");

        return status;
    }

    /**
     * Sends the init message on 5188 with 1 when pMoto is set and 0 otherwise, then waits for the
     * reply. The parsed reply is not inspected, so only transport errors surface.
     */
    public void sendInit(boolean pMoto) throws IOException, ECardPaymentException {
        ResponseMessage response = new ResponseMessage();

        TlvElement pTransactionCardMode = new TlvElement();
        pTransactionCardMode.encodeNumeric(new byte[0], 1, pMoto ? 1 : 0);

        writeBytes(TerminalPort.PORT_5188, ResponseMessage.create("1900", pTransactionCardMode));
        response.parse(readResponse(TerminalPort.PORT_5188));
    }

    /**
     * Requests card detection on 5188 with mask 5 and reads the reply at once. It throws when the
     * status element is missing or 0, and returns true only when the card status element is
     * present with byte value 1.
     */
    public boolean isCardReady() throws IOException, ECardPaymentException {
        ResponseMessage response = new ResponseMessage();

        TlvElement pCardDetectionMask = new TlvElement();
        pCardDetectionMask.encodeInteger(new byte[0], 1, 5);

        writeBytes(TerminalPort.PORT_5188, ResponseMessage.create("0100", pCardDetectionMask));
        response.parse(readResponse(TerminalPort.PORT_5188));

        TlvElement status = response.getElement(131127);

        if (status == null || status.getByteValue() == 0)
            throw new ECardPaymentException("Brak możliowści wykonania operacji dla karty lub operacja anulowana");

        TlvElement cardStatus = response.getElement(131128);

        if (cardStatus == null) {
            return false;
        } else {
            if (cardStatus.getByteValue() == 1) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Writes the sale request on 5188 without reading a reply; the caller collects it through
     * receive(PORT_5188). The amount is scaled by Amount.CENT_FACTOR and sent as an integer
     * element.
     */
    public void sendSale(CashbackAmount amount, int pUID, CashbackAmount cashBack) throws ECardPaymentException {

        TlvElement pUIDElement = new TlvElement();
        pUIDElement.encodeInteger(new byte[0], 2, pUID);

        TlvElement amountElement = new TlvElement();
        amountElement.encodeInteger(new byte[0], 12, amount.multiply(Amount.CENT_FACTOR).toLong());

        TlvElement productId = new TlvElement();
        productId.encodeString(new byte[0], 19, "Sprzedaz");

        // A non-zero cashback adds its own amount and product elements and switches the card type
        // mask from 0 to 5; a null or zero cashback sends a plain sale.
        if (cashBack != null && !cashBack.isZero()) {
            TlvElement amountCashBackElement = new TlvElement();
            amountCashBackElement.encodeInteger(new byte[0], 12, cashBack.multiply(Amount.CENT_FACTOR)
                    .toLong());

            TlvElement productCashBackId = new TlvElement();
            productCashBackId.encodeString(new byte[0], 19, "Cashback");

            TlvElement cardTypeMask = new TlvElement();
            cardTypeMask.encodeInteger(new byte[0], 1, 5);
            writeBytes(TerminalPort.PORT_5188, ResponseMessage.create("0200", pUIDElement, amountElement, amountCashBackElement, cardTypeMask, productId, productCashBackId));
        } else {
            TlvElement cardTypeMask = new TlvElement();
            cardTypeMask.encodeInteger(new byte[0], 1, 0);
            writeBytes(TerminalPort.PORT_5188, ResponseMessage.create("0200", pUIDElement, amountElement, cardTypeMask, productId));
        }

    }

    /**
     * Uses the same 0200 frame as a sale, with card type mask 1 and no cashback; like sendSale it
     * only writes and leaves the reply to receive.
     */
    public void sendAuthorization(CashbackAmount amount, int pUID) throws ECardPaymentException {
        TlvElement pUIDElement = new TlvElement();
        pUIDElement.encodeInteger(new byte[0], 2, pUID);

        TlvElement amountElement = new TlvElement();
        amountElement.encodeInteger(new byte[0], 12, amount.multiply(
                Amount.CENT_FACTOR).toLong());

        TlvElement productId = new TlvElement();
        productId.encodeString(new byte[0], 19, "");

        TlvElement cardTypeMask = new TlvElement();
        cardTypeMask.encodeInteger(new byte[0], 1, 1);

        writeBytes(TerminalPort.PORT_5188, ResponseMessage.create("0200", pUIDElement, amountElement, cardTypeMask, productId));
    }

    /**
     * A cancel is a 0200 frame with a zero amount and a cancel option element of value 14 in place
     * of a card type mask.
     */
    public void sendCancel(int pUID) throws ECardPaymentException {

        TlvElement pUIDElement = new TlvElement();
        pUIDElement.encodeInteger(new byte[0], 2, pUID);

        TlvElement amountElement = new TlvElement();
        amountElement.encodeInteger(new byte[0], 12, 0);

        TlvElement productId = new TlvElement();
        productId.encodeString(new byte[0], 19, "Anulowanie");

        TlvElement cancelOption = new TlvElement();
        cancelOption.encodeInteger(new byte[0], 2, 14);

        writeBytes(TerminalPort.PORT_5188, ResponseMessage.create("0200", pUIDElement, amountElement, cancelOption, productId));
    }

    /**
     * Goes to port 5191, which must have been opened by name; the reply is read later with
     * receive(PORT_5191).
     */
    public void sendNetworkManagement(int pUID) throws ECardPaymentException {

        TlvElement pUIDElement = new TlvElement();
        pUIDElement.encodeInteger(new byte[0], 2, pUID);
        writeBytes(TerminalPort.PORT_5191, ResponseMessage.create("0800", pUIDElement));

    }

    /**
     * Also sent on 5191; the confirm code travels as one numeric element next to the transaction
     * identifier.
     */
    public void sendConfirm(int pUID, int pConfrimCode) throws ECardPaymentException {
        TlvElement identifierElement = new TlvElement();
        identifierElement.encodeInteger(new byte[0], 2, pUID);

        TlvElement confirmCodeElement = new TlvElement();
        confirmCodeElement.encodeNumeric(new byte[0], 1, pConfrimCode);

        writeBytes(TerminalPort.PORT_5191, ResponseMessage.create("0900", identifierElement, confirmCodeElement));
    }

    /**
     * For PORT_5190 it never blocks: it returns the message ServerListener stored, once, or null
     * if none has arrived. For other ports it blocks in readResponse, which also reconnects the
     * port.
     */
    public ResponseMessage receive(TerminalPort port) throws IOException, ECardPaymentException {

        ResponseMessage response = null;

        if (port == TerminalPort.PORT_5190) {
            if (this.pendingMessage != null) {
                response = this.pendingMessage;
                this.pendingMessage = null;
            }
        } else {
            response = new ResponseMessage();
            response.parse(readResponse(port));
        }

        return response;
    }

    public void send(TerminalPort port, byte[] message) throws ECardPaymentException {
        writeBytes(port, message);
    }

    /**
     * Acts only on sockets already open; 5191 is changed only when named, as in open, and
     * PORT_5190 has no timeout to set. Each reconnect in readResponse restores the value that open
     * sets.
     */
    public void setTimeout(TerminalPort port, int timeout) {

        try {
            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5188) {

                if (this.secured) {
                    this.sslSocket5188.setSoTimeout(timeout);
                } else {
                    this.socket5188.setSoTimeout(timeout);
                }

            }

            if (port == TerminalPort.PORT_ALL || port == TerminalPort.PORT_5189) {
                this.socket5189.setSoTimeout(timeout);
            }

            if (port == TerminalPort.PORT_5191) {

                if (this.secured) {
                    this.sslSocket5191.setSoTimeout(timeout);
                } else {
                    this.socket5191.setSoTimeout(timeout);
                }

            }
        } catch (SocketException e) {
            // timeout change errors are ignored
        }

    }

    private void writeBytes(TerminalPort destination, byte[] data) throws ECardPaymentException {

        // Every frame is logged as a hex dump before it is sent; PORT_ALL matches no branch and
        // writes nothing.
        this.fLogger.log(Level.INFO, "-> " + destination.toString() + " " + ByteUtils.toHexDump(data));

        try {
            if (destination == TerminalPort.PORT_5188) {
                output5188.write(data);
            }
            if (destination == TerminalPort.PORT_5189) {
                output5189.write(data);
            }
            if (destination == TerminalPort.PORT_5190) {
                serverOutput.write(data);
            }
            if (destination == TerminalPort.PORT_5191) {
                output5191.write(data);
            }
        } catch (IOException e) {
            throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
        }

    }

    /**
     * Reads one frame byte by byte; it is package-private so ServerListener can use it on
     * PORT_5190. An end of stream throws ECardPaymentException, and other I/O errors are rethrown
     * as IOException.
     */
    final byte[] readResponse(TerminalPort destination) throws IOException, ECardPaymentException {

        List<Byte> data = new ArrayList<Byte>();

        try {

            int i = 0;
            // dataLength stays -1 until four bytes are in, so the loop condition cannot end the
            // read early.
            int dataLength = -1;
            int currentLength = 0;

            do {

                if (destination == TerminalPort.PORT_5188) {
                    i = input5188.read();
                }
                if (destination == TerminalPort.PORT_5189) {
                    i = input5189.read();
                }
                if (destination == TerminalPort.PORT_5190) {
                    i = serverInput.read();
                }
                if (destination == TerminalPort.PORT_5191) {
                    i = input5191.read();
                }

                if (i == -1) {
                    throw new ECardPaymentException("Błąd podczas odczytu danych z portu TCP");
                }

                data.add((byte) i);
                currentLength++;

                // the first four bytes hold the payload length (little-endian), followed by an 8-byte header
                if (data.size() >= 4) {
                    if (data.size() == 4) {
                        // Example: leading bytes 10 00 00 00 are reversed to 00 00 00 10 and
                        // parsed as hex 0x10 = 16; with the 8 added, the loop ends after 24 bytes
                        // in total, counting the four length bytes.
                        dataLength = Integer.parseInt(ByteUtils.toHexString(new byte[] { data.get(3), data.get(2), data.get(1), data.get(0) }), 16);
                        dataLength += 8;
                    }
                }

            } while (dataLength != currentLength);

            byte[] result = new byte[data.size()];
            for (int n = 0; n < result.length; n++) {
                result[n] = data.get(n).byteValue();
            }

            this.fLogger.log(Level.INFO, "<- " + destination.toString() + " " + ByteUtils.toHexDump(result));

            // Request ports are reconnected after every reply, so each exchange uses a fresh
            // connection. The 5190 session stays open until closeServerSession ends it, and a
            // failed reconnect surfaces as ECardPaymentException from open.
            if (destination != TerminalPort.PORT_5190) {
                close(destination);
                open(destination);
            }

            return result;

        } catch (IOException e) {
            throw new IOException("Błąd podczas odczytu danych z portu TCP", e);
        }
    }

    /**
     * Maps a terminal error code to a Polish description; codes outside 1 to 14 give null, and
     * several codes give an empty string.
     */
    public String errorMessage(int errorCode) {
        String message = null;
        switch (errorCode) {
            case 2:
                message = "transakcja nie powiodła się przed lub w czasie wprowadzania karty";
                break;
            case 3:
                message = "nie można autoryzować - transakcja zatwierdzona przez hosta, ale odrzucona przez kartę";
                break;
            case 4:
                message = "nie można przetworzyć - skierowanie głosowe odmówiło z powodu braku numeru polecającego";
                break;
            case 6:
                message = "unieważniono np awaria zasilania, odrzucenie podpisu";
                break;
            case 7:
                message = "anulowano";
                break;
            case 8:
                message = "nieprawidłowe hasło";
                break;
            case 11:
                message = "";
                break;
            case 13:
                message = "";
                break;
            case 12:
                message = "faktura nie znaleziona";
                break;
            case 10:
                message = "";
                break;
            case 5:
                message = "";
                break;
            case 14:
                message = "CashBack niedozwolony";
                break;
            case 1:
                message = "";
                break;
            case 9:
                message = "";
                break;
        }
        return message;
    }

    /**
     * Closing and clearing serverClient lets ServerListener accept the next terminal connection,
     * since the listener reads only one message per accepted session.
     */
    public void closeServerSession() {
        try {
            this.serverClient.close();
            this.serverClient = null;
            serverInput = null;
            serverOutput = null;
        } catch (IOException ignored) {
        }
    }

    // number of leading chain certificates forming an unbroken path to the terminal root, 0 if none
    private static int rootSignedChainLength(X509Certificate[] certificates, X509Certificate rootCertificate) {
        // With no root certificate the chain cannot be anchored, so it is rejected.
        if (rootCertificate == null)
            return 0;
        PublicKey rootKey = rootCertificate.getPublicKey();
        // Walks from the leaf: it succeeds at the first certificate the root key verifies, and
        // until then requires each certificate to be signed by the next one. For example, [leaf,
        // intermediate], where the leaf verifies with the intermediate key and the intermediate
        // with the root key, returns 2; a break anywhere or reaching the end gives 0.
        for (int i = 0; i < certificates.length; i++) {
            if (isSignedBy(certificates[i], rootKey))
                return i + 1;
            if (i + 1 >= certificates.length || !isSignedBy(certificates[i], certificates[i + 1].getPublicKey()))
                return 0;
        }
        return 0;
    }

    /**
     * Any verification failure, whether a wrong key or an unsupported algorithm, counts as not
     * signed.
     */
    private static boolean isSignedBy(X509Certificate certificate, PublicKey key) {
        try {
            certificate.verify(key);
            return true;
        } catch (Exception eVerify) {
            return false;
        }
    }

}
