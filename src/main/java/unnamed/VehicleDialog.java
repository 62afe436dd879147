/*
 * Dialog that edits a Vehicle through eight text fields. The constructor fills each field from the
 * vehicle. build lays the fields out as label and field pairs in a two-column grid. confirm writes
 * the trimmed texts back and then closes through the parent, so nothing reaches the vehicle before
 * confirm runs.
 */
package unnamed;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The refuelling data of a fuel station's invoice: the car's licence plate, model, VIN, mileage and
 * engine, the driver, the fleet card and notes, kept in the car when confirmed.
 */
public class VehicleDialog extends DialogView {

    private final Vehicle vehicle;
    private final JTextField plate;
    private final JTextField model;
    private final JTextField vin;
    private final JTextField mileage;
    private final JTextField engine;
    private final JTextField driver;
    private final JTextField card;
    private final JTextField notes;

    VehicleDialog(ButtonFactory buttonFactory, Vehicle vehicle) {
        super(buttonFactory, "Informacje o tankowaniu");
        this.vehicle = vehicle;
        plate = new JTextField(vehicle.getLicensePlate(), 15);
        model = new JTextField(vehicle.getModel().getName(), 15);
        vin = new JTextField(vehicle.getVin(), 15);
        mileage = new JTextField(vehicle.getMileage(), 15);
        engine = new JTextField(vehicle.getEngine(), 15);
        driver = new JTextField(vehicle.getDriverText(), 15);
        card = new JTextField(vehicle.getCardNumber(), 15);
        notes = new JTextField(vehicle.getNotes(), 15);
    }

    @Override
    void build(JPanel content) {
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        String[] titles = {"Nr rejestracyjny", "Model", "VIN", "Przebieg", "Silnik", "Kierowca", "Nr karty", "Uwagi"};
        // Titles and fields are paired by index, so both arrays must keep the same length and
        // order.
        JTextField[] fields = {plate, model, vin, mileage, engine, driver, card, notes};
        for (int i = 0; i < titles.length; i++) {
            form.add(new JLabel(titles[i]));
            form.add(fields[i]);
        }
        content.add(form);
    }

    @Override
    void confirm() {
        // Every field is written back, even unchanged ones, and trimmed: a plate typed as " AB 123
        // " is stored as "AB 123".
        vehicle.setLicensePlate(plate.getText().trim());
        vehicle.setModel(model.getText().trim());
        vehicle.setVin(vin.getText().trim());
        vehicle.setMileage(mileage.getText().trim());
        vehicle.setEngine(engine.getText().trim());
        vehicle.setDriverText(driver.getText().trim());
        vehicle.setCardNumber(card.getText().trim());
        vehicle.setNotes(notes.getText().trim());
        // The parent's confirm runs last, after the vehicle already holds the new values.
        super.confirm();
    }
}
