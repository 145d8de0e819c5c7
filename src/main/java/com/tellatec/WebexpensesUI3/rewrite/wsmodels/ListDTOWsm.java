package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

/**
 * Result carrying a list of T; read through a TypeToken so Gson knows T.
 */
public class ListDTOWsm<T> extends ResultDTOBase {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
