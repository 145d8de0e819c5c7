/*
 * Exposes an activity whose type T each implementer chooses.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

public interface IGenericActivityProvider<T> {
    T getActivity();
}
