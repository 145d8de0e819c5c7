/*
 * Callback with no parameters and no result, usable as a lambda.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

@FunctionalInterface
public interface ICallback {
    void run();
}
