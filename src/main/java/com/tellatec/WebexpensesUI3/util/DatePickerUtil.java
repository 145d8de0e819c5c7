/*
 * Shows a date picker and, when asked, a time picker after it, then reports the chosen Date to a
 * DateTimePickerDelegate. After the date is chosen, DatePickerFragment either reports it or opens
 * TimePickerFragment with that date. The time picker reports the combined date and time, and its
 * "Change Date" button goes back to the date picker. Both pickers call delegate.onDismiss when the
 * user confirms or cancels. Fragments that the system recreates without a delegate close
 * themselves at once.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.DateTimePickerDelegate;

import java.util.Calendar;
import java.util.Date;

public class DatePickerUtil {

    /**
     * A null initialDate is replaced by today at midnight. The delegate's activity supplies the
     * fragment manager.
     */
    public static void show(DateTimePickerDelegate delegate, Date initialDate, boolean showTimePicker) {
        new DatePickerFragment(
                delegate,
                (initialDate == null) ? getInitialDate() : initialDate,
                showTimePicker
        ).show(delegate.getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Hour, minute and second are zeroed in the default time zone, leaving the current date.
     */
    private static Date getInitialDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    public static class DatePickerFragment extends DialogFragment {
        private final Calendar calendar = Calendar.getInstance();
        private final DateTimePickerDelegate delegate;
        private final boolean showTime;

        /**
         * Used when the system creates the dialog again after a rotation: the row that it reports
         * to is gone, so the dialog closes.
         */
        public DatePickerFragment() {
            this.delegate = null;
            this.showTime = false;
        }

        public DatePickerFragment(DateTimePickerDelegate delegate, Date date, boolean showTime) {
            this.delegate = delegate;
            this.calendar.setTime(date);
            this.showTime = showTime;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Turning off showsDialog before dismiss keeps onCreateDialog from running, because it
            // would dereference the null delegate.
            if (delegate == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker's month is zero-based like Calendar.MONTH, so it is stored without
            // adjustment. Only the date fields change, and any time already in the calendar is
            // kept and shown in the time picker.
            DatePickerDialog.OnDateSetListener listener = (view, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, day);

                // With showTime set, the delegate is not told anything here. The time picker
                // reports the result.
                if (showTime) {
                    new TimePickerFragment(
                            delegate,
                            calendar.getTime()
                    ).show(delegate.getActivity().getSupportFragmentManager(), "timePicker");

                } else {
                    this.delegate.onDateSet(calendar.getTime());
                    this.delegate.onDismiss();
                }
            };
            return new DatePickerDialog(delegate.getActivity(), listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }

        @Override
        public void onCancel(DialogInterface dialog){
            super.onCancel(dialog);
            this.delegate.onDismiss();
        }
    }

    public static class TimePickerFragment extends DialogFragment {
        private final Calendar calendar = Calendar.getInstance();
        private final DateTimePickerDelegate delegate;

        /**
         * Used when the system creates the dialog again after a rotation: the row that it reports
         * to is gone, so the dialog closes.
         */
        public TimePickerFragment() {
            this.delegate = null;
        }

        public TimePickerFragment(DateTimePickerDelegate delegate, Date date) {
            this.delegate = delegate;
            calendar.setTime(date);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This closes the picker for the same reason as in DatePickerFragment.
            if (delegate == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Seconds are zeroed, so choosing 14:05 gives a Date at 14:05:00 on the chosen day.
            TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                this.delegate.onDateSet(calendar.getTime());
                this.delegate.onDismiss();
            };
            // The final true argument shows the clock in 24-hour form.
            TimePickerDialog dialog = new TimePickerDialog(delegate.getActivity(), onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            // The date picker reopens with the current calendar and showTime set, so after the
            // date is changed the time picker appears again.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Change Date", (picker, which) -> new DatePickerFragment(delegate, calendar.getTime(), true).show(delegate.getActivity().getSupportFragmentManager(), "datePicker"));
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog){
            super.onCancel(dialog);
            this.delegate.onDismiss();
        }
    }
}
