/*
 * Getter that returns a value of type T each time it is called.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

public interface IValueGetter<T> {
   T get();
}
