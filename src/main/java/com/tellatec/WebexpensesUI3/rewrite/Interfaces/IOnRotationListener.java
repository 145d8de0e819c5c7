/*
 * Listener that receives a rotation angle as a float, usable as a lambda.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

@FunctionalInterface
public interface IOnRotationListener {
    void rotate(float angle);
}
