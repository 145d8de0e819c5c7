/*
 * Holds a vendor's id and name with a list of child vendors, forming a tree, and orders vendors by
 * name with an id "-1" entry placed first.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * Vendor class is used to hold information about vendor/merchant/store details.
 * A Vendor can have sub vendors
 */
public class Vendor implements Comparable<Vendor>, Serializable {
    private String id;
    private String name;
    private List<Vendor> subVendors = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Vendor> getSubVendors() {
        return subVendors;
    }

    public void setSubVendors(List<Vendor> subVendors) {
        this.subVendors = subVendors;
    }


    /**
     * A vendor with id "-1" sorts before any other; otherwise names compare ignoring case, e.g.
     * "acme" before "Beta".
     */
    @Override
    public int compareTo(Vendor vendor) {
        if (this.id != null && this.id.equals("-1")) {
            return -1;
        }
        if (vendor.getId() != null && vendor.getId().equals("-1")) {
            return 1;
        }
        return this.getName().compareToIgnoreCase(vendor.getName());
    }
}
