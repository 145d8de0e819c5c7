/*
 * Expense category record holding company, country, VAT rate, spend limit and many optional
 * Boolean flags, most of which stay null unless set. One constructor can seed the flags with false
 * and the attendee option with 3, and a few getters fold a null flag into false. The carbon
 * helpers combine the carbon flag with a case-insensitive vehicleType match, and compareTo orders
 * categories by name while putting id -1 first.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

public class Category implements Comparable<Category>, Serializable
{

    /**
     * Because the class is Serializable, Company, Country and VatRate must be serializable too, or
     * Java serialization of a Category fails.
     */
    private Company company;
    private Country country;
    private Long id;
    private String name;
    private String perUnitLabel;
    private String policy;
    private Double privateorBusinessMiles;
    private VatRate vatRate;
    private String receiptAvailable;
    private Double spendLimit;
    private Boolean spendLimitPerUnit;
    private Boolean travel;
    private Boolean travelandMileage;
    private Boolean perdiem;
    private Boolean fixedVat;
    private Boolean extraAttendeeDetails;
    private Long attendeeOption;
    private Boolean negateCategory;
    private Boolean freeText;
    private Boolean hideClient;
    private Boolean hideVendor;
    private Boolean carbon;
    private String vehicleType;

    /**
     * Passing true sets all eleven Boolean flags to false and attendeeOption to 3L; passing false
     * leaves every field null, the same as the no-argument constructor.
     */
    public Category(boolean defaults)
    {
        if(defaults)
        {
            setTravel(false);
            setTravelandMileage(false);
            setPerdiem(false);
            setFixedVat(false);
            setSpendLimitPerUnit(false);
            setExtraAttendeeDetails(false);
            setNegateCategory(false);
            setFreeText(false);
            setCarbon(false);
            setAttendeeOption(3L);
            setHideClient(false);
            setHideVendor(false);
        }
    }

    /**
     * Leaves every field null, so getters such as getTravel return null, while getCarbon,
     * getHideClient and getHideVendor still return false.
     */
    public Category(){}
    public String getPolicy()
    {
        return policy;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Boolean getTravelandMileage()
    {
        return travelandMileage;
    }

    public void setTravelandMileage(Boolean travelandMileage)
    {
        this.travelandMileage = travelandMileage;
    }

    public Boolean getTravel()
    {
        return travel;
    }

    public void setTravel(Boolean travel)
    {
        this.travel = travel;
    }

    public Boolean getPerdiem()
    {
        return perdiem;
    }

    public void setPerdiem(Boolean perdiem)
    {
        this.perdiem = perdiem;
    }

    public Boolean getFixedVat()
    {
        return fixedVat;
    }

    public void setFixedVat(Boolean fixedVat)
    {
        this.fixedVat = fixedVat;
    }

    public VatRate getVatRate()
    {
        return vatRate;
    }

    public void setVatRate(VatRate vatRate)
    {
        this.vatRate = vatRate;
    }

    public String getReceiptAvailable()
    {
        return receiptAvailable;
    }

    public void setReceiptAvailable(String receiptAvailable)
    {
        this.receiptAvailable = receiptAvailable;
    }

    public Country getCountry()
    {
        return country;
    }

    public void setCountry(Country country)
    {
        this.country = country;
    }

    public Double getSpendLimit()
    {
        return spendLimit;
    }

    public void setSpendLimit(Double spendLimit)
    {
        this.spendLimit = spendLimit;
    }

    public Boolean getSpendLimitPerUnit()
    {
        return spendLimitPerUnit;
    }

    public void setSpendLimitPerUnit(Boolean spendLimitPerUnit)
    {
        this.spendLimitPerUnit = spendLimitPerUnit;
    }

    public Company getCompany()
    {
        return company;
    }

    public void setCompany(Company company)
    {
        this.company = company;
    }

    public String getPerUnitLabel()
    {
        return perUnitLabel;
    }

    public void setPerUnitLabel(String perUnitLabel)
    {
        this.perUnitLabel = perUnitLabel;
    }

    public Long getAttendeeOption()
    {
        return attendeeOption;
    }

    public void setAttendeeOption(Long attendeeOption)
    {
        this.attendeeOption = attendeeOption;
    }

    public Boolean getExtraAttendeeDetails()
    {
        return extraAttendeeDetails;
    }

    public void setExtraAttendeeDetails(Boolean extraAttendeeDetails)
    {
        this.extraAttendeeDetails = extraAttendeeDetails;
    }

    public Boolean getNegateCategory()
    {
        return negateCategory;
    }

    public void setNegateCategory(Boolean negateCategory)
    {
        this.negateCategory = negateCategory;
    }

    public Boolean getFreeText()
    {
        return freeText;
    }

    public void setFreeText(Boolean freeText)
    {
        this.freeText = freeText;
    }

    /**
     * Unlike most Boolean getters here, this one folds a null flag into false, though it still
     * returns a boxed Boolean.
     */
    public Boolean getCarbon()
    {
        return carbon != null && carbon;
    }

    public void setCarbon(Boolean carbon)
    {
        this.carbon = carbon;
    }

    /**
     * Each carbon helper needs the flag true and a non-null vehicleType matching one fixed word,
     * ignoring case; e.g. carbon true with vehicleType "RAIL" makes this true and the other three
     * false.
     */
    public boolean isCarbonRail()
    {
        return carbon != null && carbon && vehicleType != null && vehicleType.equalsIgnoreCase("rail");
    }

    public boolean isCarbonAir()
    {
        return carbon != null && carbon && vehicleType != null && vehicleType.equalsIgnoreCase("air");
    }

    public boolean isCarbonCar()
    {
        return carbon != null && carbon && vehicleType != null && vehicleType.equalsIgnoreCase("car");
    }

    public boolean isCarbonCycle()
    {
        // Matches "Bicycle" ignoring case, so "bicycle" qualifies but "cycle" does not.
        return carbon != null && carbon && vehicleType != null && vehicleType.equalsIgnoreCase("Bicycle");
    }

    public String getVehicleType()
    {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType)
    {
        this.vehicleType = vehicleType;
    }

    /**
     * Returns a primitive boolean and maps null to false, so a caller can test it directly without
     * the NullPointerException that unboxing a null Boolean would throw.
     */
    public boolean getHideClient()
    {
        return hideClient!=null?hideClient:false;
    }

    public void setHideClient(Boolean hideClient)
    {
        this.hideClient = hideClient;
    }

    public boolean getHideVendor()
    {
        return hideVendor!=null?hideVendor:false;
    }

    public void setHideVendor(Boolean hideVendor)
    {
        this.hideVendor = hideVendor;
    }

    public Double getPrivateorBusinessMiles() { return privateorBusinessMiles; }
    public void setPrivateorBusinessMiles(Double privateorBusinessMiles) { this.privateorBusinessMiles = privateorBusinessMiles; }
    /**
     * True only when the stored Double equals 1.0 under Double.equals; a null, 0.0 or any other
     * value gives false.
     */
    public boolean isPrivateMileage() { return privateorBusinessMiles != null && privateorBusinessMiles.equals(1.0); }

    /**
     * An id of -1 on this object returns -1 before any other check, and -1 on the other returns 1;
     * e.g. ids -1 and 5 give -1, and 5 and -1 give 1. Otherwise names compare ignoring case, so
     * "fuel" and "Fuel" compare equal, and a null name on this object throws NullPointerException.
     */
    @Override
    public int compareTo(Category category)
    {
        if (this.id != null && this.id.equals(-1L))
            return -1;
        if (category.getId() != null && category.getId().equals(-1L))
            return 1;
        return this.name.compareToIgnoreCase(category.getName());
    }

    /**
     * Returns only the name, so it yields null when the name is unset.
     */
    @Override
    public String toString()
    {
        return this.getName();
    }
}
