/*
 * Maps attendees between the database model AttendeeDbm, whose id and deletion flag are set as
 * strings, and the web-service model AttendeeWsm, which holds them as long and boolean.
 * ConversionUtil does the type changes. It also copies an AttendeeWsm field by field.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeWsm;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;

public class AttendeeConverterService {

    /**
     * Name, job title and notes are copied as they are. No mobile id is set on the result, unlike
     * in cloneWsm.
     */
    public static AttendeeWsm convertDbmToWsm(AttendeeDbm attendeeWsm) {
        AttendeeWsm attendeeDbm = new AttendeeWsm();
        attendeeDbm.setId(ConversionUtil.toLong(attendeeWsm.getAttendeeId()));
        attendeeDbm.setName(attendeeWsm.getName());
        attendeeDbm.setJobTitle(attendeeWsm.getJobTitle());
        attendeeDbm.setNotes(attendeeWsm.getNotes());
        attendeeDbm.setDeleted(ConversionUtil.toBoolean(attendeeWsm.getDeletion()));
        return attendeeDbm;
    }

    /**
     * Reverse of convertDbmToWsm. The source's mobile id is not read, so it does not reach the
     * database model.
     */
    public static AttendeeDbm convertWsmToDbm(AttendeeWsm attendeeWsm) {
        AttendeeDbm attendeeDbm = new AttendeeDbm();
        attendeeDbm.setAttendeeId(ConversionUtil.toString(attendeeWsm.getId()));
        attendeeDbm.setName(attendeeWsm.getName());
        attendeeDbm.setJobTitle(attendeeWsm.getJobTitle());
        attendeeDbm.setNotes(attendeeWsm.getNotes());
        attendeeDbm.setDeletion(ConversionUtil.toString(attendeeWsm.getDeleted()));
        return attendeeDbm;
    }

    /**
     * Builds a new AttendeeWsm from all six getters of the source, including mobile id. Later
     * setter calls on the clone therefore leave the source object unchanged.
     */
    public static AttendeeWsm cloneWsm(AttendeeWsm attendeeDbm) {
        AttendeeWsm attendee = new AttendeeWsm();
        attendee.setId(attendeeDbm.getId());
        attendee.setName(attendeeDbm.getName());
        attendee.setJobTitle(attendeeDbm.getJobTitle());
        attendee.setNotes(attendeeDbm.getNotes());
        attendee.setDeleted(attendeeDbm.getDeleted());
        attendee.setMobileId(attendeeDbm.getMobileId());
        return attendee;
    }

}
