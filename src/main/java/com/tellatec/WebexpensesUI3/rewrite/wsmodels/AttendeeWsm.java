/*
 * Carries one attendee's server id, local mobileId, texts and deleted flag, and flattens them into
 * an Android Parcel and back. A Parcel stores no field names, so writeToParcel and the private
 * Parcel constructor must handle the six fields in the same order and with matching write and read
 * calls. CREATOR is the static hook Android uses to rebuild instances from a Parcel.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Attendee of a claim item as the web service sends and receives it. Parcelable for
 * ClaimItemFormWsm and Serializable for ClaimItem, which both hold a list of them.
 */
public class AttendeeWsm implements Parcelable, Serializable {
    private Long id;
    private Long mobileId;
    private String name;
    private String jobTitle;
    private String notes;
    private Boolean deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMobileId() {
        return mobileId;
    }

    public void setMobileId(Long mobileId) {
        this.mobileId = mobileId;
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

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The Parcel constructor is private, so this is the only way to build an empty instance
     * outside the class.
     */
    public AttendeeWsm() {}

    /**
     * Reads in the same order writeToParcel writes. writeValue keeps null for every field.
     */
    private AttendeeWsm(Parcel parcel) {
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
        this.mobileId = (Long) parcel.readValue(Long.class.getClassLoader());
        // readString gives back null for a null that writeString wrote, so the strings need no
        // class loader.
        this.name = parcel.readString();
        this.jobTitle = parcel.readString();
        this.notes = parcel.readString();
        this.deleted = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue tags each value with its type, which lets the boxed Longs and Boolean
        // round-trip as null. A primitive writeLong could not take null.
        parcel.writeValue(this.id);
        parcel.writeValue(this.mobileId);
        parcel.writeString(this.name);
        parcel.writeString(this.jobTitle);
        parcel.writeString(this.notes);
        parcel.writeValue(this.deleted);
    }

    public static final Parcelable.Creator<AttendeeWsm> CREATOR = new Parcelable.Creator<AttendeeWsm>() {
        @Override
        public AttendeeWsm createFromParcel(Parcel parcel) {
            return new AttendeeWsm(parcel);
        }

        @Override
        public AttendeeWsm[] newArray(int size) {
            // Returns an array of nulls of the requested size, which is what the Creator contract
            // expects.
            return new AttendeeWsm[size];
        }
    };
}
