/*
 * Callback taking one String and returning nothing, usable as a lambda.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

@FunctionalInterface
public interface ICallbackWithParam {
    void run(String param);
}
