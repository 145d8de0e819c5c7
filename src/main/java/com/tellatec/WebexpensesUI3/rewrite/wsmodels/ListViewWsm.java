/*
 * Generic list response, extending MessageAlertBaseWsm, with a result list typed by E. It also has
 * two string-keyed maps for results of other kinds, and a nullable flag. No field has a default,
 * so each is null until set.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;
import java.util.Map;

public class ListViewWsm<E> extends MessageAlertBaseWsm {

    /**
     * The only strongly typed result holder; its element type is fixed by the E chosen at use.
     */
    private List<E> resultList;

    /**
     * Each key maps to a list whose element type is not fixed, so a reader must cast the elements
     * to the type it expects.
     */
    private Map<String, List<?>> resultMap;

    /**
     * Values may be of any type, so a reader must know each key's value type and cast to it.
     */
    private Map<String, ?> results;

    /**
     * A Boolean wrapper, so unset is null and differs from false.
     */
    private Boolean systemConnectOnlineEnabled;

    public List<E> getResultList() {
        return resultList;
    }

    public void setResultList(List<E> resultList) {
        this.resultList = resultList;
    }

    public Map<String, List<?>> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, List<?>> resultMap) {
        this.resultMap = resultMap;
    }

    public Map<String, ?> getResults() {
        return results;
    }

    public void setResults(Map<String, ?> results) {
        this.results = results;
    }

    public Boolean getSystemConnectOnlineEnabled() {
        return systemConnectOnlineEnabled;
    }

    public void setSystemConnectOnlineEnabled(Boolean systemConnectOnlineEnabled) {
        this.systemConnectOnlineEnabled = systemConnectOnlineEnabled;
    }
}
