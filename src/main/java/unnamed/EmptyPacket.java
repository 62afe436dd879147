package unnamed;

/**
 * Implementacja pakietu ogolnego nie zawierajacego danych.
 */
public class EmptyPacket extends Packet {

    @Override
    protected void fillFields() {
        // nic nie dodajemy
    }

    public EmptyPacket(PacketType typ) {
        // Each instance gets a new random token. fillFields adds nothing, so getFields always
        // returns an empty list.
        super(PacketUtils.generateToken(), typ);
    }

    @Override
    public String toString() {
        return "TFROBData [getTokenPakietu()=" + getToken() + ", getTypPakietu()=" + getType()
            + "]";
    }
}
