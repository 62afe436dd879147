/*
 * Reads, searches and writes rows of table Customer as contractor values that cannot change, apart
 * from the car. Each lookup builds a WHERE condition over one bound :Value parameter and goes
 * through find. find runs the query ordered by Name and turns every row into a Contractor through
 * the private constructor. create inserts a row and reads it back by id; saveVehicle writes the
 * car's plate and VIN back. Null text columns are read as empty strings, so the text getters never
 * return null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A contractor (recipient or payer of an invoice): a row of table Customer with its address, tax id,
 * the days it is given to pay, whether it pays invoices, its VAT status and its car.
 */
public class Contractor {

    private final DocumentId id;
    private final String name;
    private final String taxId;
    private final String address;
    private final int paymentDays;
    private final boolean payer;
    private final DocumentId payerId;
    private final VatStatus vatStatus;
    private final boolean saleBlocked;
    private final boolean archived;
    private final CashbackAmount discount;
    /**
     * An EnumSet filled by the constructor from the comma-separated PaymentKinds column.
     */
    private final java.util.Set<PaymentKind> paymentKinds = java.util.EnumSet.noneOf(PaymentKind.class);
    private final Vehicle vehicle;

    private Contractor(DataRecord row) {
        PosCache cache = PosCacheFactory.getInstance();
        id = cache.fromInt(row.getInt("CustomerId"));
        name = text(row, "Name");
        taxId = text(row, "TaxId");
        // Street "Polna 1", PostCode "00-001" and City "Warszawa" give "Polna 1, 00-001 Warszawa".
        // With neither PostCode nor City, only the street is kept, with no comma.
        String place = (text(row, "PostCode") + " " + text(row, "City")).trim();
        address = text(row, "Street") + (place.isEmpty() ? "" : ", " + place);
        // A null PaymentDays reads as 0 days.
        paymentDays = row.getInteger("PaymentDays") == null ? 0 : row.getInteger("PaymentDays");
        // A null IsPayer counts as a payer; only an explicit 0 makes the contractor a non-payer.
        payer = row.getInteger("IsPayer") == null || row.getInteger("IsPayer") != 0;
        payerId = row.getInteger("PayerId") == null ? null : cache.fromInt(row.getInteger("PayerId"));
        // A null VatStatus defaults to ZarejestrowanyJakoCzynny; any other value goes through
        // VatStatus.of.
        vatStatus = row.getInteger("VatStatus") == null ? VatStatus.ZarejestrowanyJakoCzynny
                : VatStatus.of(row.getInteger("VatStatus"));
        // SaleBlocked, like Archived below, is false when null and true for any non-zero value.
        saleBlocked = row.getInteger("SaleBlocked") != null && row.getInteger("SaleBlocked") != 0;
        archived = row.getInteger("Archived") != null && row.getInteger("Archived") != 0;
        vehicle = new Vehicle(text(row, "LicensePlate"), text(row, "Vin"));
        // A null Discount becomes a zero rate.
        discount = Amount.of(row.getDecimal("Discount") == null ? java.math.BigDecimal.ZERO : row.getDecimal("Discount"));
        // "A, B" yields the kinds named A and B. An empty column splits into one empty piece,
        // which is skipped, leaving the set empty. A name that matches no PaymentKind constant
        // makes valueOf throw IllegalArgumentException, and that failure ends the whole find.
        for (String kind : text(row, "PaymentKinds").split(",")) {
            if (!kind.trim().isEmpty()) {
                paymentKinds.add(PaymentKind.valueOf(kind.trim()));
            }
        }
    }

    private static String text(DataRecord row, String column) {
        return row.getString(column) == null ? "" : row.getString(column);
    }

    /** The contractor of the id, or null when there is none. */
    public static Contractor findById(DocumentId id) {
        // Of several rows with the id, the first by Name is returned.
        List<Contractor> found = find("CustomerId = :Value", PosCacheFactory.getInstance().toInt(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The contractors whose tax id is the one given, spaces and dashes aside. */
    static List<Contractor> findByTaxId(String taxId) {
        // Spaces and dashes are removed on both sides, so "123-456 78 90" matches a stored
        // "1234567890", and the other way round.
        return find("REPLACE(REPLACE(TaxId, ' ', ''), '-', '') = :Value", taxId.replace(" ", "").replace("-", ""));
    }

    static List<Contractor> findByLicensePlate(String plate) {
        // Matches without regard to case or spaces: "wa 12345" becomes "WA12345" and matches a
        // stored "Wa 123 45".
        return find("UPPER(REPLACE(LicensePlate, ' ', '')) = :Value", plate.replace(" ", "").toUpperCase());
    }

    /** The contractors whose name, tax id or licence plate holds the text (all for an empty one). */
    static List<Contractor> search(String text) {
        // The text is trimmed, upper-cased and wrapped in %, so " kow " searches for %KOW%. Name
        // and plate are upper-cased in the query, but the tax id column is compared as stored.
        return find("UPPER(Name) LIKE :Value OR TaxId LIKE :Value OR UPPER(LicensePlate) LIKE :Value",
                "%" + text.trim().toUpperCase() + "%");
    }

    private static List<Contractor> find(String condition, Object value) {
        List<Contractor> found = new ArrayList<>();
        // Only the condition is pasted into the SQL; the value is always bound as the :Value
        // parameter.
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT * FROM Customer WHERE "
                + condition + " ORDER BY Name", List.of(DbUtil.param("Value", value)), null, false);
        try {
            while (rows.hasNext()) {
                found.add(new Contractor(rows.next()));
            }
        } finally {
            // The iterator is closed even when a row fails to convert.
            rows.close();
        }
        return found;
    }

    /** Adds a contractor of the data to table Customer. */
    static Contractor create(String name, String taxId, String street, String postCode, String city) {
        List<SqlParam> params = new ArrayList<>();
        params.add(DbUtil.param("Name", name));
        params.add(DbUtil.param("TaxId", taxId));
        params.add(DbUtil.param("Street", street));
        params.add(DbUtil.param("PostCode", postCode));
        params.add(DbUtil.param("City", city));
        // The int that execute returns is used as the new CustomerId. The returned contractor is
        // therefore read back from the table with any column defaults, or is null when that id
        // finds no row.
        int id = DbUtil.execute(MainApplication.getDatabase().getSession(), "INSERT INTO Customer (Name, TaxId, Street,"
                + " PostCode, City) VALUES (:Name, :TaxId, :Street, :PostCode, :City)", params, "", false);
        return findById(PosCacheFactory.getInstance().fromInt(id));
    }

    /** Keeps the car of the contractor: its licence plate and VIN. */
    public void saveVehicle() {
        // Writes whatever the Vehicle object holds now. ContractorLookup hands out this same
        // object and changes its plate, so those changes are what get stored.
        List<SqlParam> params = new ArrayList<>();
        params.add(DbUtil.param("LicensePlate", vehicle.getLicensePlate()));
        params.add(DbUtil.param("Vin", vehicle.getVin()));
        params.add(DbUtil.param("CustomerId", PosCacheFactory.getInstance().toInt(id)));
        DbUtil.execute(MainApplication.getDatabase().getSession(), "UPDATE Customer SET LicensePlate = :LicensePlate,"
                + " Vin = :Vin WHERE CustomerId = :CustomerId", params, "", false);
    }

    public DocumentId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTaxId() {
        return taxId;
    }

    public String getAddress() {
        return address;
    }

    /** The name, address and tax id, one a line, as the invoice shows them. */
    public String getDescription() {
        // Gives two or three lines: the name, the address, and "NIP: " with the tax id only when
        // there is one.
        return name + "\n" + address + (taxId.isEmpty() ? "" : "\nNIP: " + taxId);
    }

    public int getPaymentDays() {
        return paymentDays;
    }

    /** Whether the contractor pays invoices (of its own or of the recipients it pays for). */
    public boolean isPayer() {
        return payer;
    }

    /** The contractor that pays the invoices of this one, or null when it pays them itself. */
    public DocumentId getPayerId() {
        return payerId;
    }

    public VatStatus getVatStatus() {
        return vatStatus;
    }

    public boolean isSaleBlocked() {
        return saleBlocked;
    }

    public boolean isArchived() {
        return archived;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /** The discount rate (percent) the contractor gets on a receipt. */
    public CashbackAmount getDiscount() {
        return discount;
    }

    /** The kinds of payment the contractor may pay with (Customer.PaymentKinds); empty for any. */
    public java.util.Set<PaymentKind> getAllowedPaymentTypes() {
        return paymentKinds;
    }
}
