/*
 * Reply without fields, built with type Unknown through the protected VimResponse constructor.
 */
package pl.com.galnolix.posvimana;

/** No age check is needed (nothing is sent). */
public class VimAgeOkResponse extends VimResponse {

    public VimAgeOkResponse() {
        super(MessageType.Unknown);
    }
}
