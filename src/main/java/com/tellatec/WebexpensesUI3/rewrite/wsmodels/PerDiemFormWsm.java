/*
 * Holds a per diem form as plain fields with getters and setters, and lets Android pass it between
 * components as a Parcelable. writeToParcel and the private Parcel constructor handle the same
 * fields in the same order, and CREATOR hands Android that constructor. On write, a null amount,
 * unit count or per diem code is replaced, so it comes back as 0.0, 0.0 or an empty string. Two
 * helper setters reformat US-style start and end timestamps into a 24-hour year-first form before
 * storing them.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PerDiemFormWsm extends ReceiverWsm implements Parcelable {
    private Double amount;
    private Long currencyId;
    private String perDiemCode;
    private Double numberofPerdiemUnits;
    private Long countryId;
    private Long id;
    private String claimId;
    private String ownerId;
    private String expenseDate;
    /**
     * Holds yyyy-MM-dd HH:mm:ss text when set through the converting helper. It can also hold the
     * raw input if parsing failed, or any text passed straight to setStartTime.
     */
    private String startTime;
    private String endTime;
    private String noOfBreakfast;
    private String noOfLunch;
    private String noOfDinner;
    private String rate;

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public String getPerDiemCode() {
        return perDiemCode;
    }

    public void setPerDiemCode(String perDiemCode) {
        this.perDiemCode = perDiemCode;
    }

    public Double getNumberofPerdiemUnits() {
        return numberofPerdiemUnits;
    }

    public void setNumberofPerdiemUnits(Double numberofPerdiemUnits) {
        this.numberofPerdiemUnits = numberofPerdiemUnits;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClaimId() {
        return claimId;
    }

    public void setClaimId(String claimId) {
        this.claimId = claimId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(String expenseDate) {
        this.expenseDate = expenseDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String stime) {
        this.startTime = stime;
    }

    // Converts "MMM dd, yyyy h:mm:ss a" to "yyyy-MM-dd HH:mm:ss"; unparsable input is stored as given.
    public void setStartTimeFromMonthDayYearString(String startTime) {
        try {
            if(startTime != null) {
                // The pattern is twelve-hour with an AM/PM marker; Locale.US keeps English month
                // abbreviations and marker text whatever the device locale is.
                SimpleDateFormat sdfParser = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a", Locale.US);
                // parse reads from the start of the text and ignores anything trailing. It throws
                // only when nothing matches, which leads to the catch below. For example, a time
                // part of 2:30:00 PM is written out as 14:30:00.
                Date parsedDate = sdfParser.parse(startTime.replace("AM", "am").replace("PM", "pm"));
                SimpleDateFormat sdfStringer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                setStartTime(sdfStringer.format(parsedDate));
            } else {
                // A null argument clears the field rather than keeping the earlier value.
                setStartTime(null);
            }
        } catch(ParseException ex) {
            // Text that cannot be parsed is stored unchanged, so callers cannot assume the field
            // is in the converted format.
            setStartTime(startTime);
        }
    }

    // Converts "MMM dd, yyyy h:mm:ss a" to "yyyy-MM-dd HH:mm:ss"; unparsable input is stored as given.
    public void setEndTimeFromMonthDayYearString(String endTime) {
        try {
            if(endTime != null) {
                SimpleDateFormat sdfParser = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a", Locale.US);
                // This parses the same way as the start time. 12:05:00 AM becomes 00:05:00,
                // because h treats 12 as the hour before 1 and HH writes midnight as 00.
                Date parsedDate = sdfParser.parse(endTime.replace("AM", "am").replace("PM", "pm"));
                SimpleDateFormat sdfStringer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                setEndTime(sdfStringer.format(parsedDate));
            } else {
                setEndTime(null);
            }
        } catch(ParseException ex) {
            setEndTime(endTime);
        }
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String etime) {
        this.endTime = etime;
    }

    public String getNoOfBreakfast() {
        return noOfBreakfast;
    }

    public void setNoOfBreakfast(String noOfBreakfast) {
        this.noOfBreakfast = noOfBreakfast;
    }

    public String getNoOfLunch() {
        return noOfLunch;
    }

    public void setNoOfLunch(String noOfLunch) {
        this.noOfLunch = noOfLunch;
    }

    public String getNoOfDinner() {
        return noOfDinner;
    }

    public void setNoOfDinner(String noOfDinner) {
        this.noOfDinner = noOfDinner;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public PerDiemFormWsm() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A change on one side must
     * be mirrored on the other, or every later field reads the wrong data.
     */
    private PerDiemFormWsm(Parcel parcel) {
        // readDouble yields a primitive, so amount and numberofPerdiemUnits are never null after
        // unparcelling.
        this.amount = parcel.readDouble();
        // readValue pairs with writeValue, which records the value's type and so carries null
        // through the parcel.
        this.currencyId = (Long)parcel.readValue(Long.class.getClassLoader());
        this.perDiemCode = parcel.readString();
        this.numberofPerdiemUnits = parcel.readDouble();
        this.countryId = (Long)parcel.readValue(Long.class.getClassLoader());
        this.id = (Long)parcel.readValue(Long.class.getClassLoader());
        this.claimId = parcel.readString();
        this.ownerId = parcel.readString();
        this.expenseDate = parcel.readString();
        this.startTime = parcel.readString();
        this.endTime = parcel.readString();
        this.noOfBreakfast = parcel.readString();
        this.noOfLunch = parcel.readString();
        this.noOfDinner = parcel.readString();
        this.rate = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeDouble cannot carry null, hence the 0 default here and for the unit count; the code
        // gets an empty string the same way.
        parcel.writeDouble(this.amount != null ? this.amount : 0);
        parcel.writeValue(this.currencyId);
        parcel.writeString(this.perDiemCode != null ? this.perDiemCode : "");
        parcel.writeDouble(this.numberofPerdiemUnits != null ? this.numberofPerdiemUnits : 0);
        parcel.writeValue(this.countryId);
        parcel.writeValue(this.id);
        // writeString accepts null and readString returns it, so these strings stay null across
        // the round trip.
        parcel.writeString(this.claimId);
        parcel.writeString(this.ownerId);
        parcel.writeString(this.expenseDate);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeString(this.noOfBreakfast);
        parcel.writeString(this.noOfLunch);
        parcel.writeString(this.noOfDinner);
        parcel.writeString(this.rate);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to create typed arrays of
     * them.
     */
    public static final Parcelable.Creator<PerDiemFormWsm> CREATOR = new Parcelable.Creator<PerDiemFormWsm>() {
        @Override
        public PerDiemFormWsm createFromParcel(Parcel parcel) {
            return new PerDiemFormWsm(parcel);
        }

        @Override
        public PerDiemFormWsm[] newArray(int size) {
            return new PerDiemFormWsm[size];
        }
    };
}
