/*
 * Holds a user's profile as plain properties: identity and names, related users such as approver
 * and accounts clerk, approver mappings, roles, vehicles, mileage offset settings and credit-card
 * flags. Users print and sort by name, and the lists and role set start empty rather than null.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * User class is used to hold user data
 */
public class User implements Comparable<User>, Serializable {

    private Long id;
    private String firstName;
    private String loginId;
    private String name;
    private User costCenter;
    private User userByApprover;
    private User userByAccountsClerk;
    /**
     * Stored on its own and not kept in step with the size of usersForApprover.
     */
    private Integer noofApprovers;
    private List<UserApproverMap> usersForApprover = new ArrayList<>();
    /**
     * Starts empty; getRoles also replaces a null set, e.g. after setRoles(null), so callers never
     * get null back.
     */
    private Set<Role> roles = new HashSet<>(0);
    private List<UserVehicle> userVehicles = new ArrayList<>();
    private Double offsetMiles;
    private boolean hasCreditCard;
    /**
     * The enum here and the ordinal below are separate fields; setting one does not update the
     * other.
     */
    private OffsetMileageTypes defaultOffsetMileageType;
    private Integer defaultOffsetMileageTypeOrdinal;
    private boolean deleteCcItemEnabled;

    public User() {
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public Set<Role> getRoles() {
        if (this.roles == null)
            this.roles = new HashSet<>();
        return roles;
    }

    public void setRoles(Set<Role> roles) {
        this.roles = roles;
    }


    public User getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(User costCenter) {
        this.costCenter = costCenter;
    }


    public User getUserByApprover() {
        return userByApprover;
    }

    public void setUserByApprover(User userByApprover) {
        this.userByApprover = userByApprover;
    }


    public User getUserByAccountsClerk() {
        return userByAccountsClerk;
    }

    public void setUserByAccountsClerk(User userByAccountsClerk) {
        this.userByAccountsClerk = userByAccountsClerk;
    }


    public Integer getNoofApprovers() {
        return noofApprovers;
    }

    public void setNoofApprovers(Integer noofApprovers) {
        this.noofApprovers = noofApprovers;
    }


    public List<UserApproverMap> getUsersForApprover() {
        return usersForApprover;
    }

    public void setUsersForApprover(List<UserApproverMap> usersForApprover) {
        this.usersForApprover = usersForApprover;
    }


    public List<UserVehicle> getUserVehicles() {
        return userVehicles;
    }

    public void setUserVehicles(List<UserVehicle> userVehicles) {
        this.userVehicles = userVehicles;
    }


    /**
     * Returns the name or an empty string, never null; compareTo relies on this.
     */
    @Override
    public String toString() {

        return this.getName() != null ? this.getName() : "";
    }

    /**
     * Case-sensitive ordering by name, so "Zoe" sorts before "adam" because uppercase letters come
     * first; users without a name compare as the empty string and sort before every named user.
     */
    @Override
    public int compareTo(User user) {

        return this.toString().compareTo(user.toString());
    }


    public Double getOffsetMiles() {
        return offsetMiles;
    }


    public void setOffsetMiles(Double offsetMiles) {
        this.offsetMiles = offsetMiles;
    }


    public OffsetMileageTypes getDefaultOffsetMileageType() {
        return defaultOffsetMileageType;
    }


    public void setDefaultOffsetMileageType(OffsetMileageTypes defaultOffsetMileageType) {
        this.defaultOffsetMileageType = defaultOffsetMileageType;
    }

    public Integer getDefaultOffsetMileageTypeOrdinal() {
        return defaultOffsetMileageTypeOrdinal;
    }

    public void setDefaultOffsetMileageTypeOrdinal(Integer defaultOffsetMileageTypeOrdinal) {
        this.defaultOffsetMileageTypeOrdinal = defaultOffsetMileageTypeOrdinal;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean getHasCreditCard() {
        return hasCreditCard;
    }

    public void setHasCreditCard(boolean hasCreditCard) {
        this.hasCreditCard = hasCreditCard;
    }

    public boolean isDeleteCcItemEnabled() {
        return deleteCcItemEnabled;
    }

    public void setDeleteCcItemEnabled(boolean deleteCcItemEnabled) {
        this.deleteCcItemEnabled = deleteCcItemEnabled;
    }
}
