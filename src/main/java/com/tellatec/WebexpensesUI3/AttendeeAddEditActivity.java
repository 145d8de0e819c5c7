/*
 * Shows a form for adding a new attendee or editing one attendee inside a list that the calling
 * screen passes in through the intent, and hands the whole list back as the activity result.
 * setView fills fields, labels and intent data in a fixed order, and then registers validation for
 * the name and job title. The confirm button in the navigation bar runs validation, writes the
 * form into the list and finishes with result code 3. Leaving with unsaved edits, or when the
 * caller already marked the claim item dirty, asks for confirmation first.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.IValidationControl;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnValidStateChange;
import com.tellatec.WebexpensesUI3.rewrite.dao.AttendeeDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ValidStateNotifier;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.Objects;

public class AttendeeAddEditActivity extends BaseActivity{

    private FormListRowEditText editTextAttendee;
    private FormListRowEditText editTextJobTitle;
    private FormListRowEditText editTextNotes;

    private ArrayList<AttendeeDbm> attendees;
    /**
     * Result code that AttendeeListActivity checks in onActivityResult; it must match that
     * activity's RESULT_TO_ATTENDEE (also 3), or the returned list is ignored.
     */
    final int RESULT_TO_ATTENDEE = 3;
    private TextView tvAttendeeAddEditHeader;
    /**
     * Stays null in add mode; in edit mode it is the list element itself, so setting its fields
     * changes the entry in attendees directly.
     */
    private AttendeeDbm attendeeDbm = null;
    private ValidStateNotifier validStateNotifier;
    /**
     * Minus one means add mode; zero or more is the index in attendees of the entry being edited.
     */
    private int selectedAttendeePosition = -1;
    private boolean isSip = false;
    /**
     * Dirty state handed down by the list screen; when true, leaving always asks for confirmation
     * even if this form is unchanged.
     */
    private boolean isClaimItemDirty = false;
    private String attendeeAlertMessage, attendeeJobTitleMessage, addAttendeeMessage, editAttendeeMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendee_add_edit);

        setView();
    }

    private void setView() {
        // Views must be found before anything writes to them, and custom labels must exist before
        // initialiseValidStateNotifier registers them as validation messages.
        declareView();
        applyCustomLabel();
        // Runs after declareView, because declareView resets attendees to an empty list that the
        // intent's list then replaces.
        setIntentExtra();
        setAddEditAttendee();
        initialiseValidStateNotifier();

        // Unsaved changes stop navigation until the user confirms
        addOnCancellableNavigationStartListener(navigationToken -> {
            if (!isClaimItemDirty && !isDirty()) {
                return true;
            }
            onNavigate(navigationToken);
            return false;
        });
    }

    public void onNavigate(final MenuNavigationToken token) {
        AlertDialogUtil.showConfirmationOkCancelDialog(this, SubApp.getApp().getString(R.string.generic_lose_changes_warning), (dialog, i) -> {
            if (token != null) {
                token.resumeNavigation();
            } else {
                finish();
            }
        });
    }

    private boolean isDirty() {
        // In add mode, any non-empty field counts as a change. In edit mode, each field is
        // compared with the stored attendee, so retyping the same name back is not a change.
        if (attendeeDbm == null) {
            //when a new attendee is entered and navigate back
            return !editTextAttendee.getText().isEmpty() || !editTextJobTitle.getText().isEmpty() || !editTextNotes.getText().isEmpty();
        } else {
            //when existing attendee is selected and navigate back
            return !Objects.equals(attendeeDbm.getName(), editTextAttendee.getText()) || !Objects.equals(attendeeDbm.getJobTitle(), editTextJobTitle.getText()) || !Objects.equals(attendeeDbm.getNotes(), editTextNotes.getText());
        }
    }

    private void setAddEditAttendee() {
        // The bounds check keeps an out-of-range position from throwing; with, for example, three
        // attendees and position 3, no fields are filled.
        if (attendees != null && attendees.size() > 0 && selectedAttendeePosition >= 0 && selectedAttendeePosition < attendees.size()) {
            attendeeDbm = attendees.get(selectedAttendeePosition);
            if (attendeeDbm != null) {
                if (attendeeDbm.getName() != null) {
                    editTextAttendee.setText(attendeeDbm.getName());
                }
                if (attendeeDbm.getJobTitle() != null) {
                    editTextJobTitle.setText(attendeeDbm.getJobTitle());
                }
                if (attendeeDbm.getNotes() != null) {
                    editTextNotes.setText(attendeeDbm.getNotes());
                }
            }
        }

        setAttendeeAddEditHeader();
    }

    private void initialiseValidStateNotifier() {
        validStateNotifier = new ValidStateNotifier();
        validStateNotifier.setStateChangeListener(new OnValidStateChange() {
            @Override
            public void valid() {
            }

            @Override
            public void invalid() {

            }
        });
        // Only the name and job title are required; notes are never validated.
        validStateNotifier.registerView(editTextAttendee, AttendeeAddEditActivity::isValid, attendeeAlertMessage);
        validStateNotifier.registerView(editTextJobTitle, AttendeeAddEditActivity::isValid, attendeeJobTitleMessage);
    }

    private static boolean isValid(final IValidationControl control) {
        final FormListRowEditText editControl = (FormListRowEditText) control;
        // A field passes only when its text is non-null and has at least one character.
        return editControl.getText() != null && editControl.getText().length() > 0;
    }

    private void setAttendeeAddEditHeader() {
        if (selectedAttendeePosition >= 0) {
            tvAttendeeAddEditHeader.setText(editAttendeeMessage);
        } else if (selectedAttendeePosition == -1) {
            tvAttendeeAddEditHeader.setText(addAttendeeMessage);
        }
    }

    private void validateAndAddEditAttendee() {
        // Runs every registered check before isValid is read, so the messages for both required
        // fields are shown in one pass.
        validStateNotifier.checkStateWithValidation();
        if (!validStateNotifier.isValid()) {
            return;
        }
        // Worked out before the fields are copied in, because in edit mode attendeeDbmCopy is the
        // same object as attendeeDbm, and once it is written isDirty() would compare the form with
        // itself and return false.
        boolean isDirty = this.isClaimItemDirty || isDirty();
        String attendeeName = editTextAttendee.getText();
        String jobTitle = editTextJobTitle.getText();
        String notes = editTextNotes.getText();

        AttendeeDbm attendeeDbmCopy = attendeeDbm != null ? attendeeDbm : new AttendeeDbm();
        attendeeDbmCopy.setName(attendeeName);
        attendeeDbmCopy.setJobTitle(jobTitle);
        attendeeDbmCopy.setNotes(notes);

        // With position -1 the new attendee is appended. With position 2 the entry at index 2 is
        // replaced by the same edited object.
        if (selectedAttendeePosition == -1) {
            attendees.add(attendeeDbmCopy);
        } else if (selectedAttendeePosition >= 0) {
            attendees.set(selectedAttendeePosition, attendeeDbmCopy);
        }

        navigateToAttendeeListActivity(isDirty);
    }

    private void navigateToAttendeeListActivity(boolean isDirty) {
        Intent intent = new Intent();
        ArrayList<AttendeeDbm> attendeeList = getArrayListOfAttendee();
        // When the list is empty the extra is left out, so the receiver gets no list rather than
        // an empty one.
        if (attendeeList != null && attendeeList.size() > 0) {
            intent.putParcelableArrayListExtra("AttendeeList", attendeeList);
        }
        intent.putExtra("isClaimItemDirty", isDirty);

        setResult(RESULT_TO_ATTENDEE, intent);
        finish();
    }

    private ArrayList<AttendeeDbm> getArrayListOfAttendee() {
        AttendeeDao attendeeDao = new AttendeeDao();
        return attendeeDao.getArrayListOfAttendee(attendees);
    }

    private void setIntentExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<AttendeeDbm> listAttendees = intent.getParcelableArrayListExtra("AttendeeList");
            if (listAttendees != null) {
                attendees = intent.getParcelableArrayListExtra("AttendeeList");
                Log.d("Attendee Edit", "attendeeList " + attendees);
            }

            // Any negative position in the intent is stored as -1, which keeps add mode to a
            // single value.
            if (intent.getIntExtra("selectedAttendeePosition", -1) >= 0) {
                selectedAttendeePosition = intent.getIntExtra("selectedAttendeePosition", -1);
            } else {
                selectedAttendeePosition = -1;
            }

            isSip = intent.getBooleanExtra("isSip", false);
            isClaimItemDirty = intent.getBooleanExtra("isClaimItemDirty", false);
        }
    }

    private void declareView() {
        editTextAttendee = (FormListRowEditText) findViewById(R.id.et_attendee);
        editTextJobTitle = (FormListRowEditText) findViewById(R.id.et_job_title);
        editTextNotes = (FormListRowEditText) findViewById(R.id.et_notes);

        tvAttendeeAddEditHeader = (TextView) findViewById(R.id.attendee_addedit_header);
        // Keeps attendees non-null when the intent has no list, so add mode can append to it.
        attendees = new ArrayList<AttendeeDbm>();
    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();

        attendeeAlertMessage = customLabelService.applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.attendee_alert));
        attendeeJobTitleMessage = customLabelService.applyStringLabel("attendee.jobtitle", SubApp.getApp().getString(R.string.job_title_alert));
        addAttendeeMessage = customLabelService.applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.add_attendee));
        editAttendeeMessage = customLabelService.applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.edit_attendee));
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // The confirm button is the only route to saving; it validates and, if valid, returns the
        // list.
        navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::saveClick);
        navBarControl.enableActionButton(true);
    }
    private void saveClick(final View currentView) {
        validateAndAddEditAttendee();
    }
}
