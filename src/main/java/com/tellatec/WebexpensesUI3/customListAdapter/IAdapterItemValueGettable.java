/*
 * Contract for adapters that return item values by position and track a selected value.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

public interface IAdapterItemValueGettable<T> {
    T getItemValue(final int position);
    T getSelectedItemValue();
    void setSelectedItem(final Object selectedItemValue);
}
