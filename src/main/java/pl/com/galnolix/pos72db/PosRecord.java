/*
 * Describes the Pos table to TableRecord, with PosId as key and no identity; a record is filled by
 * load and read through getNumber.
 */
package pl.com.galnolix.pos72db;

/**
 * Row of Pos: a point of sale of the store, with the number it is known by.
 */
public class PosRecord extends TableRecord {

    PosRecord() {
        super("Pos", null, "PosId");
    }

    public Integer getNumber() {
        return getInteger("Number");
    }
}
