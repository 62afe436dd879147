package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstrakcyjna klasa wiadomosci wysylanych do i odbieranych z terminala.
 */
public abstract class Packet {

    private String token;
    private PacketType type;
    private List<String> fields;

    /**
     * Sluzy do wypelniania pol implementaji.
     */
    protected abstract void fillFields();

    /**
     * Tworzy pakiet na podstawie przeslanego przez terminal.
     *
     * @param dane
     *            lista pol
     */
    public Packet(List<String> dane) {
        // For received packets, field 0 is the token and field 1 the type name. A null list is
        // treated as empty.
        if (dane != null) {
            this.fields = dane;
        } else {
            this.fields = new ArrayList<String>();
        }
        token = getField(0);
        // Field 1 must name a PacketType constant, otherwise valueOf throws
        // IllegalArgumentException.
        type = PacketType.valueOf(getField(1));
    }

    /**
     * Nowy pakiet z wybranym polami (tylko na wysylke).
     *
     * @param token
     *            token
     * @param type
     *            typ
     */
    public Packet(String token, PacketType type) {
        this.token = token;
        this.type = type;
        // Outgoing packets keep an empty list until getFields asks the subclass to fill it.
        this.fields = new ArrayList<String>();
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the type
     */
    public PacketType getType() {
        return type;
    }

    /**
     * @return the fields
     */
    public List<String> getFields() {
        // The list is filled lazily, only while empty. A list read from the terminal is returned
        // as received.
        if (fields.size() == 0) {
            fillFields();
        }
        return fields;
    }

    /**
     * Czysci liste pol i wpisuje do niej token oraz typ.
     */
    protected void rebuildFields() {
        fields.clear();
        fields.add(token);
        fields.add(type.toString());
    }

    /**
     * Dodaje wartosc do listy pol.
     *
     * @param value
     *            co dodac
     */
    protected void addField(String value) {
        fields.add(value);
    }

    /**
     * Odczytuje wartosc pola o podanym indeksie.
     *
     * @param code
     *            indeks pola
     * @return pole, gdy istnieje, inaczej pusty string
     */
    protected String getField(int code) {
        String target = "";
        try {
            // An out-of-range index gives an empty string instead of an exception.
            target = fields.get(code);
        } catch (Exception enf) {
        }
        return target;
    }
}
