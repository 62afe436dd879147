/*
 * Reply carrying one weight value as a string; the value is passed through as given.
 */
package pl.com.galnolix.posvimana;

/** The item sold by weight or at a price given: the weight read (grams). */
public class VimNeedWeightResponse extends VimResponse {

    public void setWeight(String weight) {
        put("weight", weight);
    }
}
