package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

/**
 * A callback taking one typed argument, where ICallbackWithParam accepts only a String.
 */
public interface ICallbackGenericParam<I> {
    void run(I param);
}
