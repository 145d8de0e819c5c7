/*
 * Holds one attendee record as eight strings so that Android can pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * and CREATOR is the entry point Android uses to rebuild an instance from a parcel.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendeeDbm implements Parcelable {
    private String rowId;
    private String name;
    private String jobTitle;
    private String notes;
    private String claimItemPk;
    private String type;
    private String attendeeId;
    /**
     * Like every other field it is a String; only the eight-argument constructor, the Parcel
     * constructor and setDeletion assign it.
     */
    private String deletion;

    public AttendeeDbm() {}

    /**
     * Leaves rowId and deletion null, so a record built here has neither until their setters are
     * called.
     */
    public AttendeeDbm(
            String attendeeId,
            String name,
            String jobTitle,
            String notes,
            String claimItemPk,
            String type) {
        this.attendeeId = attendeeId;
        this.name = name;
        this.jobTitle = jobTitle;
        this.notes = notes;
        this.claimItemPk = claimItemPk;
        this.type = type;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getClaimItemPk() {
        return claimItemPk;
    }

    public void setClaimItemPk(String claimItemPk) {
        this.claimItemPk = claimItemPk;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public String getDeletion() {
        return deletion;
    }

    public void setDeletion(String deletion) {
        this.deletion = deletion;
    }

    /**
     * Sets all eight fields, with parameters in a different order from the six-argument
     * constructor, which takes attendeeId first.
     */
    public AttendeeDbm(
            String rowId,
            String name,
            String jobTitle,
            String notes,
            String claimItemPk,
            String type,
            String attendeeId,
            String deletion) {
        this.rowId = rowId;
        this.name = name;
        this.jobTitle = jobTitle;
        this.notes = notes;
        this.claimItemPk = claimItemPk;
        this.type = type;
        this.attendeeId = attendeeId;
        this.deletion = deletion;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * only one side shifts every later value, so swapping name and jobTitle here would load the
     * job title into name.
     */
    public AttendeeDbm(Parcel p) {
        rowId = p.readString();
        name = p.readString();
        jobTitle = p.readString();
        notes = p.readString();
        claimItemPk = p.readString();
        type = p.readString();
        attendeeId = p.readString();
        deletion = p.readString();
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rowId);
        dest.writeString(name);
        dest.writeString(jobTitle);
        dest.writeString(notes);
        dest.writeString(claimItemPk);
        dest.writeString(type);
        dest.writeString(attendeeId);
        dest.writeString(deletion);
    }

    public static final Parcelable.Creator<AttendeeDbm> CREATOR = new Parcelable.Creator<AttendeeDbm>() {
        @Override
        public AttendeeDbm createFromParcel(Parcel v) {
            return new AttendeeDbm(v);
        }

        @Override
        public AttendeeDbm[] newArray(int size) {
            // Returns an array of nulls of the requested size for Android to fill.
            return new AttendeeDbm[size];
        }
    };

}
