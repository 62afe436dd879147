/*
 * Provides two lookups as lambdas: contractors found by id, and a contractor's car wrapped as an
 * editable document. Neither caches anything, so each call of a returned repository goes to
 * Contractor again.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.ApiErrorCode;
import unnamed.ApiException;
import unnamed.ClientRepository;
import unnamed.Contractor;
import unnamed.EditableDocument;
import unnamed.InvoiceRepository;
import unnamed.Vehicle;

/**
 * The stored contractors (table Customer), and their data opened for changes of their car.
 */
public final class Repositories {

    private Repositories() {
    }

    /** The contractors by id; an id of none is refused with NIP_NOT_FOUND. */
    public static ClientRepository clients() {
        return id -> {
            Contractor contractor = Contractor.findById(id);
            // A missing contractor ends the lookup with an ApiException carrying NIP_NOT_FOUND
            // instead of returning null.
            if (contractor == null) {
                throw new ApiException(ApiErrorCode.NIP_NOT_FOUND, "Nie znaleziono kontrahenta", "Brak kontrahenta " + id);
            }
            return contractor;
        };
    }

    /** The contractor's car, kept in table Customer when saved. */
    public static InvoiceRepository documents() {
        // The document holds no copy of the data: getVehicle and save act on the contractor passed
        // in.
        return contractor -> new EditableDocument() {
            @Override
            public Vehicle getVehicle() {
                return contractor.getVehicle();
            }

            @Override
            public void save() {
                contractor.saveVehicle();
            }
        };
    }
}
