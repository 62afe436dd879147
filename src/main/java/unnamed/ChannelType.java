/*
 * Each constant carries a fixed numeric id given in its constructor and read back by getId; the
 * only constant has id 1.
 */
package unnamed;

/**
 * Outside systems that give products codes of their own; such a code is an extra code (KodDod)
 * of the channel's code type.
 */
public enum ChannelType {
    /** The Emperia system. */
    kolnotEmperia(1);

    private final int id;

    ChannelType(int id) {
        this.id = id;
    }

    /** The code type (KodDod.TypKodu) of the channel's codes. */
    public int getId() {
        return id;
    }
}
