package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;

import java.util.ArrayList;

/**
 * This class is the Dao class to make the communication with the db & UI classes of the
 * corresponding MApp to communicate to and from the db classes
 */
public class AttendeeDao {

    /**
     * Creates a copy of the given attendees, skipping null entries.
     *
     * @param listOfCompleteAttendees - Complete ArrayList of the AttendeeDbm object
     * @return - A new list with copies of the attendees, or null if the input is null or empty
     */
    public ArrayList<AttendeeDbm> getArrayListOfAttendee(ArrayList<AttendeeDbm> listOfCompleteAttendees) {
        // Null or empty input gives null. Input holding only null entries gives an empty, non-null
        // list.
        ArrayList<AttendeeDbm> attendeeDbms;
        if (listOfCompleteAttendees != null && listOfCompleteAttendees.size() > 0)
            attendeeDbms = new ArrayList<>();
        else
            attendeeDbms = null;
        if (attendeeDbms != null) {
            for (AttendeeDbm atendee : listOfCompleteAttendees)
                if (atendee != null)
                    attendeeDbms.add(new AttendeeDbm(atendee.getRowId(), atendee.getName(),
                            atendee.getJobTitle(), atendee.getNotes(), atendee.getClaimItemPk(),
                            atendee.getType(), atendee.getAttendeeId(), atendee.getDeletion()));
        }
        return attendeeDbms;
    }
}
