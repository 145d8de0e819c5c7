/*
 * Collects an eight-digit pairing code across eight single-digit boxes. The code is valid only
 * when RegionUtil maps it to a region, and a valid code starts the login step with the pairing
 * method, the formatted code and the region. Each box's SingleDigitTextWatcher feeds one shared
 * callback, which rebuilds the code, shows or hides the pair button and the invalid-code message,
 * and moves focus forward. A key listener moves focus back when delete is pressed in an empty box.
 * The base URL override steps return early while isReleaseBuild returns true. Box texts are saved
 * and restored by their index.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.Region;
import com.tellatec.WebexpensesUI3.rewrite.sp.DebugOverrideSp;
import com.tellatec.WebexpensesUI3.rewrite.textWatcher.EditTextChangedCallback;
import com.tellatec.WebexpensesUI3.rewrite.textWatcher.SingleDigitTextWatcher;
import com.tellatec.WebexpensesUI3.util.PairingDigitCodeUtil;
import com.tellatec.WebexpensesUI3.util.RegionUtil;
import com.tellatec.WebexpensesUI3.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows user to enter pairing code
 */
public class PairingWizardDigitsActivity extends BaseActivity {

    /**
     * List order is the digit order: getCode, focusAfter and focusBefore all walk this list, and
     * the saved-state keys use its indexes.
     */
    private List<EditText> editTextList = new ArrayList<>();
    private Button pairDigitsButton;
    private TextView invalidCodeMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user loaded yet, the navigation drawer is turned off for this screen.
        if (MasterData.getUser() == null) {
            setNavDrawerDisabled(true);
        }
        setContentView(R.layout.activity_pairing_wizard_digits);
        pairDigitsButton = findViewById(R.id.pairDigitsButton);
        pairDigitsButton.setOnClickListener(view -> PairingWizardDigitsActivity.this.pairButtonClick());

        invalidCodeMessage = findViewById(R.id.invalidCodeMessage);

        editTextList.add(findViewById(R.id.digit1));
        editTextList.add(findViewById(R.id.digit2));
        editTextList.add(findViewById(R.id.digit3));
        editTextList.add(findViewById(R.id.digit4));
        editTextList.add(findViewById(R.id.digit5));
        editTextList.add(findViewById(R.id.digit6));
        editTextList.add(findViewById(R.id.digit7));
        editTextList.add(findViewById(R.id.digit8));

        // The watchers are attached before the first box gets focus and the keyboard opens, so
        // every edit from then on reaches the shared callback.
        assignDigitBoxListeners();
        focusFirstEditBox();
        openKeyboard();
        enableOverrideBaseUrl();
    }

    private void assignDigitBoxListeners() {
        EditTextChangedCallback onDigitChangeCallback = getDigitChangedCallback();
        for (EditText editText : editTextList){
            editText.addTextChangedListener(new SingleDigitTextWatcher(editText, onDigitChangeCallback));
            editText.setOnKeyListener(getDeleteKeyListener());
        }
    }

    private View.OnKeyListener getDeleteKeyListener() {
        return (View clicked, int keyCode, KeyEvent event) -> {
            if (clicked instanceof TextView) {
                EditText editText = (EditText) clicked;
                // Acting only on key-down in an already empty box leaves removing a digit to the
                // watcher. The next delete press then moves back a box, and returning true
                // consumes that press.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (editText.getText().toString().isEmpty())) {
                    focusBefore(editText);
                    return true;
                }
            }
            return false;
        };
    }

    private void focusFirstEditBox() {
        if (editTextList != null && editTextList.size() > 0) {
            editTextList.get(0).requestFocus();
        }
    }

    private EditTextChangedCallback getDigitChangedCallback() {
        return (EditText editText) -> {
            String code = getCode();
            // Once the code is valid, the keyboard closes and focus stays where it is; otherwise
            // the pair button fades out.
            if (isCodeValid(code)) {
                hideInvalidCodeMessage();
                showPairDigitsButton();
                closeKeyboard();
            } else {
                hidePairDigitsButton();
                // For example, eight digits with no matching region show the invalid-code message,
                // while seven digits hide it.
                if (isAllDigitsEntered(code)) {
                    showInvalidCodeMessage();
                } else {
                    hideInvalidCodeMessage();
                }
                // Focus moves on only when this box now holds a digit, so clearing a box keeps
                // focus there.
                if (!editText.getText().toString().isEmpty()) {
                    focusAfter(editText);
                }
            }
        };
    }

    private boolean isCodeValid(String code) {
        return isAllDigitsEntered(code)
                && RegionUtil.getRegionForCode(code) != null;
    }

    private boolean isAllDigitsEntered(String code) {
        // getCode skips empty boxes, so seven filled boxes give a length of 7 and fail here.
        return (code != null) && (code.length() == 8);
    }

    private void focusAfter(EditText clicked) {
        if (clicked == null) return;
        int indexOfClicked = editTextList.indexOf(clicked);
        // The box must be one of the eight in editTextList, or this throws.
        if (indexOfClicked < 0) {
            throw new IllegalArgumentException("Unable to focus edit box because parameter is not found in list");
        }
        // The last box has no next box, so focus stays on it and does not wrap around.
        if (indexOfClicked < editTextList.size() - 1) {
            editTextList.get(indexOfClicked + 1).requestFocus();
        }
    }

    private void focusBefore(EditText clicked) {
        if (clicked == null) return;
        int indexOfClicked = editTextList.indexOf(clicked);
        if (indexOfClicked < 0) {
            throw new IllegalArgumentException("Unable to focus edit box because parameter is not found in list");
        }
        if (indexOfClicked > 0) {
            editTextList.get(indexOfClicked - 1).requestFocus();
        }
    }

    /**
     * The result is all non-empty box texts joined in list order, with no separators.
     */
    private String getCode() {
        StringBuilder stringBuilder = new StringBuilder();
        for (EditText editText : editTextList) {
            String value = editText.getText().toString();
            if (!value.isEmpty()){
                stringBuilder.append(value);
            }
        }
        return stringBuilder.toString();
    }

    private void showPairDigitsButton() {
        UiUtil.fadeIn(pairDigitsButton, getApplicationContext());
    }

    private void hidePairDigitsButton() {
        UiUtil.fadeOut(pairDigitsButton, getApplicationContext());
    }

    private void showInvalidCodeMessage() {
        UiUtil.fadeIn(invalidCodeMessage, getApplicationContext());
    }

    private void hideInvalidCodeMessage() {
        UiUtil.fadeOut(invalidCodeMessage, getApplicationContext());
    }

    private void pairButtonClick() {
        // The connection is checked before the code. An invalid code then does nothing, because
        // the button is only faded in for valid codes.
        if (!BaseActivity.checkInternetConnection()) {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
            return;
        }
        String code = getCode();
        if (isCodeValid(code)) {
            applyOverrideBaseUrl();
            Intent authenticateIntent = new Intent(getApplicationContext(), PairingWizardLoginActivity.class);
            authenticateIntent.putExtra("PAIRING_METHOD_INTENT_ID", PairingMethod.DIGIT_CODE);
            authenticateIntent.putExtra("DIGIT_CODE_INTENT_ID", PairingDigitCodeUtil.formatDigitCode(code));
            // The region is looked up again from the raw code, not from the formatted one.
            authenticateIntent.putExtra("REGION_INTENT_ID", RegionUtil.getRegionForCode(code));
            startActivity(authenticateIntent);
            // Finishing here means Back from the login step does not return to this code entry
            // screen.
            finish();
        }
    }

    private boolean isReleaseBuild() {
        return true;
    }

    /**
     * This writes the URL typed in the debug field into DebugOverrideSp before the login step
     * starts.
     */
    private void applyOverrideBaseUrl() {
        if (isReleaseBuild()) {
            return;
        }
        EditText editText = findViewById(R.id.debugEditBaseURL);
        String newUrl = editText.getText().toString();
        DebugOverrideSp.setOverrideBaseUrl(newUrl);
    }

    private void enableOverrideBaseUrl() {
        if (isReleaseBuild()) {
            return;
        }
        findViewById(R.id.debugOptions).setVisibility(View.VISIBLE);
        EditText editText = findViewById(R.id.debugEditBaseURL);
        editText.setText(getOverrideBaseUrl());
    }

    /**
     * A null or empty stored override falls back to the GB region's base URL.
     */
    private String getOverrideBaseUrl() {
        String oldUrl = DebugOverrideSp.getOverrideBaseUrl();
        if (oldUrl == null || oldUrl.isEmpty()) {
            return Region.GB.getBaseUrl();
        }
        return oldUrl;
    }

    private void openKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(
                        INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void closeKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(
                        INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // When nothing has focus, a new View is used so that hideSoftInputFromWindow still has
            // a view to take a window token from.
            View view = this.getCurrentFocus();
            if (view == null) {
                view = new View(this);
            }
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Keys "0" to "7" match onSaveInstanceState, and a missing key sets empty text. Each
        // setText fires that box's watcher, so the code is checked again as the boxes are
        // refilled.
        int index = 0;
        for (EditText editText : editTextList) {
            editText.setText(savedInstanceState.getString(String.valueOf(index)));
            index++;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        int index = 0;
        for (EditText editText : editTextList) {
            // Each box's text is stored under its index as a string key.
            savedInstanceState.putString(String.valueOf(index), editText.getText().toString());
            index++;
        }
        super.onSaveInstanceState(savedInstanceState);
    }

}
