package com.tellatec.WebexpensesUI3.rewrite.models;

import java.util.List;

/*
 * A list of ids, e.g. the device pairing ids to verify.
 */
public class LongList {
    private List<Long> list;

    public List<Long> getList() {
        return list;
    }

    public void setList(List<Long> list) {
        this.list = list;
    }
}
