package unnamed;

/**
 * Pobieranie z terminala komunikatow.
 */
class PollingTask implements Runnable {

    private volatile boolean stopped;

    final TerminalConnection terminal;

    /**
     * Dla zadanego polaczenia terminala.
     *
     * @param terminal
     *            polaczenie
     */
    PollingTask(TerminalConnection terminal) {
        this.terminal = terminal;
        this.stopped = false;
    }

    @Override
    public void run() {
        try {
            // Starting the idle clock now keeps checkTimeout from firing right after the initial
            // poll.
            terminal.lastActivity = System.currentTimeMillis();
            sendPoll(); // na sam poczatek
            // Each pass receives at most one packet, sends at most one queued packet, then checks
            // for idleness.
            while (!stopped) {
                receiveOne();
                sendPending();
                checkTimeout();
            }
        } catch (Exception enf) {
            terminal.disconnect();
            if (terminal.mode == ConnectionMode.CONTINOUS) {
                // probuj po 10 sekundach
                ByteUtils.sleep(10000);
                terminal.connect();
            }
        }
    }

    /**
     * Zatrzymuj badanie komunikatow.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Wysyla pakiet z kolejki wychodzacych.
     */
    private void sendPending() throws ProtocolException {
        if (!terminal.sendq.isEmpty()) {
            Packet pakiet = terminal.sendq.removeFirst();
            terminal.sendPacket(pakiet);
        }
    }

    /**
     * Odbiera w jednym przebiegu co najwyzej jeden komunikat z terminala.
     */
    private void receiveOne() {
        Packet pakiet = terminal.receivePacket();
        switch (pakiet.getType()) {
        case EMPTY:
        case UNKNOWN: {
            // nie zrobimy nic
            break;
        }
        // A T1 from the terminal is answered with an identification packet.
        case T1: { // odpowiedz identyfikacja
            terminal.lastActivity = System.currentTimeMillis();
            sendIdentification();
            break;
        }
        case T2: { // zignoruj
            terminal.lastActivity = System.currentTimeMillis();
            break;
        }
        default: {
            terminal.lastActivity = System.currentTimeMillis();
            terminal.recvq.add(pakiet);
            break;
        }
        }
    }

    /**
     * Po okresie bezczynnosci wysyla zgloszenie do terminala.
     */
    private void checkTimeout() {
        int timeout;
        if (terminal.mode == ConnectionMode.CONTINOUS) {
            // Idle limit is 30 s in CONTINOUS mode and 10 s otherwise. While paused is set, no
            // poll is sent.
            timeout = 30000;
        } else {
            timeout = 10000;
        }
        if (System.currentTimeMillis() - terminal.lastActivity >= timeout
            && !terminal.paused) {
            sendPoll();
        }
    }

    /**
     * Dodaje zgloszenie do kolejki, jesli nie czeka w niej juz pakiet T1.
     */
    private void sendPoll() {
        boolean wys = false;
        // A T1 packet already waiting in sendq suppresses a new PollRequest.
        for (Packet pakiet : terminal.sendq) {
            if (pakiet.getType() == PacketType.T1) {
                wys = true;
                break;
            }
        }
        if (!wys) {
            PollRequest zgloszenie = new PollRequest();
            terminal.enqueue(zgloszenie);
        }
    }

    /**
     * Wysyla identyfikacje w odpowiedzi na pakiet T1.
     */
    private void sendIdentification() {
        IdentifyRequest identyfikacja = new IdentifyRequest();
        identyfikacja.setTerminalCode("160");
        identyfikacja.setManufacturer("Example Vendor");
        identyfikacja.setModel("PC-POS 7");
        terminal.enqueue(identyfikacja);
    }

}
