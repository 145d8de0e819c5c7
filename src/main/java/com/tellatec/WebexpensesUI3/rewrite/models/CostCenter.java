/*
 * Read-only cost centre with its id, name, and the users who approve its claims or act as its
 * accounts clerks. Serializing it also serializes both user sets.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;
import java.util.Set;

/*
 * Cost centre with its approvers and accounts clerks.
 */
public class CostCenter implements Serializable {
    private Long id;
    private String name;
    /**
     * Being sets, these lists hold a user at most once, judged by the User class's own equality.
     */
    private Set<User> approvers;
    private Set<User> accountsClerks;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set<User> getApprovers() {
        return approvers;
    }

    public Set<User> getAccountsClerks() {
        return accountsClerks;
    }
}
