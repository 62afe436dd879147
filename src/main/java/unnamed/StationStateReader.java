/*
 * Keeps the lines last read from the server between calls: readState must run before saveState or
 * getState, and both read and save call progress.finish whatever the outcome.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the state of the station (tanks, dispensers) from the fuel automation server and saves it
 * as a station-state document.
 */
public class StationStateReader {

    private final PetrolServer server;
    private final StationStateDao dao;
    private List<String> state = null;

    StationStateReader(PetrolServer server, StationStateDao dao) {
        this.server = server;
        this.dao = dao;
    }

    public void readState(ProgressMonitor progress) throws StationStateException {
        try {
            // If the server throws, the previous state stays in place.
            state = server.readState();
        } finally {
            progress.finish();
        }
    }

    /** The state read: its lines as the server gives them. */
    List<String> getState() {
        return state;
    }

    /** Saves the tanks of the state read as a document. */
    public void saveState(ProgressMonitor progress) throws StationStateException {
        try {
            if (state == null) {
                throw new StationStateException("Stan stacji nie został odczytany", null);
            }
            List<String[]> tanks = new ArrayList<>();
            for (String line : state) {
                // Only lines starting with "TANK " become tanks: "TANK P1|1200.5|30" gives {"P1",
                // "1200.5", "30"}, and split drops trailing empty fields.
                if (line.startsWith("TANK ")) {
                    tanks.add(line.substring(5).split("\\|"));
                }
            }
            dao.save(tanks);
        } catch (DbException e) {
            // A database failure leaves as a StationStateException with the same message.
            throw new StationStateException(e.getMessage(), e);
        } finally {
            progress.finish();
        }
    }
}
