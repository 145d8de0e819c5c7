/*
 * Reports a chosen Date or a dismissal, and supplies the hosting AppCompatActivity.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

public interface DateTimePickerDelegate {
    void onDateSet(Date date);
    void onDismiss();
    AppCompatActivity getActivity();
}
