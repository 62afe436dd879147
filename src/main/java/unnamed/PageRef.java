/*
 * Fixes a day when the object is made and turns it into a From/To range for the document service.
 * The range covers that whole day in the system time zone.
 */
package unnamed;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * The current page of the document store, for the document lists: the documents of the day it
 * was made on.
 */
public class PageRef {

    /**
     * Taken once at construction, so an object still in use after midnight keeps asking for its
     * first day.
     */
    private final LocalDate day = LocalDate.now();

    /** What the document service is asked for this page with: its day, From its start, To the next one's. */
    public DataRecord toRequest() {
        MutableDataRecord request = new MutableDataRecord();
        // From is the day's start and To the next day's start, so the range is exactly one day
        // even on a 23- or 25-hour daylight-saving day, because atStartOfDay works out each start
        // in the zone.
        request.put("From", Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        request.put("To", Date.from(day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        return request;
    }
}
