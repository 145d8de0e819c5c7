/*
 * Shows a form row whose text field holds a date, with or without a time. Touching the row while
 * it is enabled opens a picker through DatePickerUtil. The picker reports back through onDateSet
 * and onDismiss. The chosen value lives in a Calendar guarded by the isDateSet flag, and every
 * getter reports null or 0 while that flag is false. Display text and the label's bottom padding
 * are refreshed together whenever the value changes. A tap on the right-hand drawable clears the
 * value instead of opening the picker.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.DateTimePickerDelegate;
import com.tellatec.WebexpensesUI3.util.DatePickerUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormListRowDatePicker extends AbstractFloatingLabelControllerBase implements DateTimePickerDelegate {

    private boolean includeTime;
    /**
     * Set to true when a touch opens the picker and reset only by onDismiss, so repeated taps
     * cannot stack a second dialog while one is showing.
     */
    private boolean isOpen;
    /**
     * Never null: clear() resets it to the current time, so only isDateSet tells whether its
     * contents count as a value.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Defaults to true, so hours, minutes, seconds and milliseconds are zeroed unless the
     * attributes turn this off.
     */
    private boolean zeroTime = true;
    private boolean isDateSet = false;
    private TextInputLayout textInputLayout = null;

    public FormListRowDatePicker(Context context) {
        super(context);
        init(context, null);
    }

    public FormListRowDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormListRowDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_form_list_row_date;
    }


    @Override
    protected void init(Context context, AttributeSet attrs) {

        showCrossToClear = true;

        super.init(context, attrs);

        this.textInputLayout = findViewById(R.id.floating_label);

        if (attrs != null) {

            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DatePicker, 0, 0);

            // zero time
            if (attributes.hasValue(2)) {
                // The include-time check below runs after this one, so setting include time always
                // overrides a zero-time value from the layout.
                this.zeroTime = attributes.getBoolean(2, true);
            }

            // include time
            if (attributes.hasValue(1)) {
                this.includeTime = attributes.getBoolean(1, false);
                // This tests only whether the attribute is present, so even an include-time value
                // of false turns off time zeroing.
                this.zeroTime = false;
            }

            // use the current date as the default
            if (attributes.hasValue(0) && attributes.getBoolean(0, false)) {
                // This runs after both flags are read, so handleZeroTime and the display pattern
                // use the final settings.
                setDate(new Date());
            }

            attributes.recycle();
        }

        View.OnTouchListener editTextOpenDatePickerListener = (v, event) -> {

            // Acts only on ACTION_UP, so down and move events never open the picker; returning
            // false after opening leaves the event unconsumed.
            if (isEnabled && event.getAction() == MotionEvent.ACTION_UP && !isOpen) {

                isOpen = true;
                super.requestFocus();

                showPickerDialog();
                return false;
            }

            v.performClick();
            return true;
        };

        rootView.setOnTouchListener(editTextOpenDatePickerListener);
        // a tap on the right-hand drawable clears the date
        theEditText.setOnTouchListener((v, event) -> {
            // The clear zone is the right strip as wide as the right drawable: with a width of 600
            // and a drawable 48 wide, any x of 552 or more clears. Other touches fall through to
            // the open-picker listener.
            if (isEnabled && getText() != null && !getText().isEmpty() && event.getAction() == MotionEvent.ACTION_UP
                    && theEditText.getCompoundDrawables()[2] != null
                    && event.getX() >= (theEditText.getWidth() - theEditText.getCompoundDrawables()[2].getBounds().width())) {
                clear();
                super.requestFocus();
                return true;
            }

            return editTextOpenDatePickerListener.onTouch(v, event);
        });

        // Starts with the same rule setDisplayValue uses: small bottom padding while the text is
        // empty, none once it has text.
        textInputLayout.setPadding(0,0,0,  theEditText.getText() == null || theEditText.getText().toString().isEmpty() ? getResources().getDimensionPixelOffset(R.dimen.padding_small) : 0);
    }

    /**
     * The date must be non-null, because Calendar.setTime dereferences it. The display is
     * formatted from the argument, but getters read the calendar, which may have had its time
     * zeroed.
     */
    public void setDate(Date date) {

        calendar.setTime(date);
        isDateSet = true;

        handleZeroTime();

        setDisplayValue(date);
    }

    public Date getDate() {
        if (isDateSet) return calendar.getTime();
        return null;
    }

    public Date getDate(Locale locale) throws ParseException {
        // Rebuilds the stored fields as text and parses them with the given locale. One is added
        // because Calendar.MONTH is zero-based, so a month field of 2 is written as "3".
        if (isDateSet) return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", locale).parse((getMonth() + 1) + "-" + getDay() + "-" + getYear() + " " + getHour() + ":" + getMinute() + ":" + getSecond());
        return null;
    }

    public String getDateText() {
        return getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        theEditText.setEnabled(enabled);
        this.isEnabled = enabled;
    }

    /**
     * Like the other field getters, this returns 0 when unset. For getMonth a 0 is
     * indistinguishable from January, so check isSet() first.
     */
    public int getDay() {
        if (isDateSet) return calendar.get(Calendar.DAY_OF_MONTH);
        return 0;
    }

    public int getMonth() {
        if (isDateSet) return calendar.get(Calendar.MONTH);
        return 0;
    }

    public int getYear() {
        if (isDateSet) return calendar.get(Calendar.YEAR);
        return 0;
    }

    public int getHour() {
        if (isDateSet) return calendar.get(Calendar.HOUR_OF_DAY);
        return 0;
    }

    public int getMinute() {
        if (isDateSet) return calendar.get(Calendar.MINUTE);
        return 0;
    }

    public int getSecond() {
        if (isDateSet) return calendar.get(Calendar.SECOND);
        return 0;
    }

    public boolean isSet() {
        return isDateSet;
    }

    public boolean isEmpty() {
        return !isDateSet;
    }

    public void clear() {
        isDateSet = false;
        // The calendar is reset to now rather than left stale, so a picker opened later still
        // starts from a valid calendar, while getDate() still returns null.
        calendar.setTime(new Date());
        handleZeroTime();
        setDisplayValue("");
    }

    private void setDisplayValue(Date date) {
        setDisplayValue(dateToDisplayString(date));
    }

    private void setDisplayValue(String value) {

        setText(value != null ? value : "");
        // Null and empty values both get the small bottom padding, keeping the label clear of the
        // empty field.
        textInputLayout.setPadding(0, 0, 0, value == null || value.isEmpty() ? getResources().getDimensionPixelOffset(R.dimen.padding_small) : 0);
    }

    private String dateToDisplayString(Date date) {

        if (date != null) {

            String pattern;

            if (includeTime) {
                pattern = "dd MMM yyyy HH:mm";
            } else {
                pattern = "dd MMM yyyy";
            }

            // Locale.US is fixed, so month abbreviations stay the same whatever the device
            // language is.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            return sdf.format(date);

        } else {
            return "";
        }
    }

    private void handleZeroTime() {
        if (zeroTime) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
    }

    private void showPickerDialog() {
        // Passes null when no date is set, so the picker receives no preset value.
        DatePickerUtil.show(this, getDate(), includeTime);
    }

    @Override
    public void onDateSet(Date date) {
        setDate(date);
    }

    @Override
    public void onDismiss() {
        // The only place isOpen is reset, which lets the next touch open the picker again.
        isOpen = false;
    }

    @Override
    public AppCompatActivity getActivity() {
        // The context this control was built with must be an AppCompatActivity, or this cast
        // throws ClassCastException.
        return (AppCompatActivity) context;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        theEditText.addTextChangedListener(watcher);
    }
}
