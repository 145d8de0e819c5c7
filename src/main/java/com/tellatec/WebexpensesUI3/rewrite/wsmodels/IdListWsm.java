package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

/**
 * Request body holding a list of ids.
 */
public class IdListWsm {
    private List<Long> idList;

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }
}
