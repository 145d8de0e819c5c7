package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/*
 * Client (customer/project) a claim item is charged to. A client can have sub clients and its own
 * approvers and accounts clerks.
 */
public class Client implements Comparable<Client>, Serializable {
    private String id;
    private String name;
    private List<Client> subClients;
    private Set<User> approvers;
    private Set<User> accountsClerks;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Client> getSubClients() {
        return subClients;
    }

    public Set<User> getApprovers() {
        return approvers;
    }

    public Set<User> getAccountsClerks() {
        return accountsClerks;
    }

    /**
     * Same order as Vendor: id "-1" first, then names ignoring case.
     */
    @Override
    public int compareTo(Client client) {
        if (this.id != null && this.id.equals("-1")) {
            return -1;
        }
        if (client.getId() != null && client.getId().equals("-1")) {
            return 1;
        }
        return this.getName().compareToIgnoreCase(client.getName());
    }
}
