/*
 * An M4 packet under the given token with two fields, result code then data, both empty strings
 * until set.
 */
package unnamed;

/**
 * Odpowiedz (M4): the program's answer to a message, menu or input request, under the request's
 * token: the result code (0 done, 1 cancelled) and the data given.
 */
public class ResultResponse extends Packet {

    private String resultCode = "";
    private String data = "";

    public ResultResponse(String token) {
        super(token, PacketType.M4);
    }

    @Override
    protected void fillFields() {
        // rebuildFields runs first on every fill; the result code is added before the data.
        rebuildFields();
        addField(resultCode);
        addField(data);
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(String data) {
        this.data = data;
    }
}
