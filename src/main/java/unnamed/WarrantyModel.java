/*
 * Form model for a WarrantyRecord; the session argument is ignored, and only the record is passed
 * on.
 */
package unnamed;

/** The RTV warranty being edited, with the listeners of its changes. */
public class WarrantyModel extends FormModel<WarrantyRecord> {

    /** The session is not needed here. */
    public WarrantyModel(SessionInfo session, WarrantyRecord record) {
        super(record);
    }
}
