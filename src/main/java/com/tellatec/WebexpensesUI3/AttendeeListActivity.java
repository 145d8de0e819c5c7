/*
 * Lists the attendees passed in through the intent, lets the user open each one for editing, add
 * new ones or swipe to delete them, and returns the final list to the caller. Add and edit both go
 * through AttendeeAddEditActivity with request code 3; its result replaces the adapter's data set.
 * A read-only mode, taken from intent extras, turns off tapping, swiping and the navigation bar
 * buttons. isClaimItemDirty is read from the intent, set by deletes and child results, and passed
 * down to each child; when it is true, leaving asks for confirmation.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.AttendeeListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dao.AttendeeDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendeeListActivity extends BaseActivity implements AttendeeListAdapter.OnAttendeeListener {

    private AttendeeListAdapter listAdapter;
    /**
     * Request and result codes are both 3; onActivityResult needs both to match before it accepts
     * a returned list.
     */
    private static final int REQUEST_TO_ATTENDEE = 3;
    private static final int RESULT_TO_ATTENDEE = 3;
    private RecyclerView attendeeRecyclerView;
    private TextView noAttendeeView;
    private String cannotAddAttendeeMessage;
    private boolean isReadOnly;
    private boolean isSip;
    private boolean isClaimItemDirty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the adapter and navigation bar are built, because both depend on isReadOnly.
        setReadOnly(getIntent());
        setContentView(R.layout.attendee_list);
        initialiseAttendeeList();
        applyAttendeeListVisibility();
        setAttendeeListEditable();
        // Must follow initialiseAttendeeList, which assigns noAttendeeView, the view that this
        // labels.
        applyCustomLabel();

        // Unsaved changes stop navigation until the user confirms
        addOnCancellableNavigationStartListener(navigationToken -> {
            if (isClaimItemDirty) {
                onNavigate(navigationToken);
                return false;
            }
            return true;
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

    private void setReadOnly(Intent intent){
        isReadOnly = false;
        if (intent.getExtras() != null) {
            // Either the integer extra "isAttendeeReadOnly" equal to 1 or the boolean extra
            // "readOnly" set to true makes the screen read-only.
            isReadOnly =  intent.getIntExtra("isAttendeeReadOnly", 0) == 1 || intent.getBooleanExtra("readOnly", false);
        }
    }

    private void initialiseAttendeeList() {
        ArrayList<AttendeeDbm> attendeeList = null;
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<AttendeeDbm> listAttendees = intent.getParcelableArrayListExtra("AttendeeList");
            if (listAttendees != null) {
                attendeeList = intent.getParcelableArrayListExtra("AttendeeList");
            }

            isSip = intent.getBooleanExtra("isSip", false);
            isClaimItemDirty = intent.getBooleanExtra("isClaimItemDirty", false);
        }
        // A missing list extra gives an empty list, so the adapter always starts with a non-null
        // data set.
        if (attendeeList == null) {
            attendeeList = new ArrayList<AttendeeDbm>();
        }

        listAdapter = new AttendeeListAdapter(attendeeList, isReadOnly, this);
        attendeeRecyclerView = findViewById(R.id.attendee_recycler_view);
        attendeeRecyclerView.setHasFixedSize(true);
        attendeeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        attendeeRecyclerView.setAdapter(listAdapter);

        RecyclerViewUtil.addDivider(this, attendeeRecyclerView);
        RecyclerViewUtil.addFooter(this, attendeeRecyclerView);

        configureSwipe(attendeeRecyclerView);
        noAttendeeView = findViewById(R.id.attendee_nolisttext);
    }

    private void applyAttendeeListVisibility() {
        // When the data set is null or empty, the list is hidden and the empty-list text is shown
        // instead.
        if (listAdapter.getDataSet() != null && listAdapter.getDataSet().size() > 0) {
            attendeeRecyclerView.setVisibility(View.VISIBLE);
            noAttendeeView.setVisibility(View.GONE);
        } else {
            attendeeRecyclerView.setVisibility(View.GONE);
            noAttendeeView.setVisibility(View.VISIBLE);
        }
    }

    private void setAttendeeListEditable() {
        if (isReadOnly) {
            attendeeRecyclerView.setClickable(false);
        } else {
            attendeeRecyclerView.setClickable(true);
            enableActionButton();
        }

    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();

        customLabelService.applyTextLabel("attendee.name", noAttendeeView);
        cannotAddAttendeeMessage = customLabelService.applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.cannot_add_attendee));
    }

    private ArrayList<AttendeeDbm> getArrayListOfAttendee() {
        AttendeeDao attendeeDao = new AttendeeDao();
        // The adapter's entries are copied into a new ArrayList, so AttendeeDao works on a list
        // separate from the adapter's own.
        ArrayList<AttendeeDbm> attendeeList = new ArrayList<>(listAdapter.getDataSet());
        return attendeeDao.getArrayListOfAttendee(attendeeList);
    }

    private void setAttendeeList(final List<AttendeeDbm> attendeeList) {
        listAdapter.setDataSet(attendeeList);
    }

    // Receives the updated attendee list from AttendeeAddEditActivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TO_ATTENDEE && resultCode == RESULT_TO_ATTENDEE) {
            // If the child sends no dirty flag, the current value is kept instead of being reset
            // to false.
            isClaimItemDirty =  data.getBooleanExtra("isClaimItemDirty", isClaimItemDirty);
            setAttendeeList(data.getParcelableArrayListExtra("AttendeeList"));
            applyAttendeeListVisibility();
        }
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // In read-only mode neither the confirm button nor the floating add button is set up.
        if (!isReadOnly) {
            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::backToClaimItem);
            navBarControl.enableActionButton(true);

            navBarControl.configureFloatingButton(SubApp.getApp().getString(R.string.add_attendee), this::addAttendeeClick);
            navBarControl.enableFloatingButton(true);
        }
    }

    private void backToClaimItem(final View currentView) {
        // Confirming goes through the same path as Back, so both return the current list to the
        // caller.
        onBackPressed();
    }

    private void enableActionButton() {
        navBarControl.enableActionButton(true);
    }

    private void addAttendeeClick(View view) {
        if (!isReadOnly) {
            Intent intent = new Intent(getApplicationContext(), AttendeeAddEditActivity.class);
            addAttendeeListToIntent(intent);
            if (isSip) {
                intent.putExtra("isSip", true);
            }
            // These flags are passed only when true; the child reads false when an extra is
            // missing.
            if (isClaimItemDirty) {
                intent.putExtra("isClaimItemDirty", true);
            }
            startActivityForResult(intent, REQUEST_TO_ATTENDEE);
        } else {
            toast(cannotAddAttendeeMessage);
        }
    }

    private void deleteClick(final int position) {
        if (!isReadOnly) {
            listAdapter.delete(position);
            // A delete counts as an unsaved change, so leaving afterwards brings up the
            // confirmation dialog.
            isClaimItemDirty = true;
            applyAttendeeListVisibility();
        } else {
            // Read-only deletes reuse the cannot-add message.
            toast(cannotAddAttendeeMessage);
        }
    }

    private void addAttendeeListToIntent(Intent intent) {
        ArrayList<AttendeeDbm> attendeeList = getArrayListOfAttendee();
        if (attendeeList != null && attendeeList.size() > 0) {
            intent.putParcelableArrayListExtra("AttendeeList", attendeeList);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is sent and the activity finished only when handleBackPressOnNavigationDrawer
        // returns true; the list goes back even in read-only mode, and an empty list is sent with
        // no list extra.
        if (handleBackPressOnNavigationDrawer()) {
            Intent intent = new Intent();
            addAttendeeListToIntent(intent);
            setResult(RESULT_TO_ATTENDEE, intent);
            finish();

        }
    }

    private void configureSwipe(RecyclerView recyclerView) {
        new SwipeHelper(this, recyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4), 4) {
            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> leftButtons, List<SwipeButton> rightButtons) {
                // Each row gets one delete button on the right, which passes the row position to
                // deleteClick.
                rightButtons.add(new SwipeButton(AttendeeListActivity.this, R.drawable.ic_delete, Color.parseColor("#FF595A"), AttendeeListActivity.this::deleteClick));
            }

            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                // Swiping, and therefore deleting, is allowed only when the screen is not
                // read-only.
                return !isReadOnly;
            }
        };
    }

    @Override
    public void onAttendeeClick(int position) {
        List<AttendeeDbm> attendeeList = listAdapter.getDataSet();
        // Ignores taps in read-only mode and taps whose position is out of range or points at a
        // null entry.
        if (!isReadOnly && position >= 0 && attendeeList != null && attendeeList.size() > 0 && position < attendeeList.size() && attendeeList.get(position) != null) {
            Intent intent = new Intent(getApplicationContext(), AttendeeAddEditActivity.class);
            ArrayList<AttendeeDbm> attendees = getArrayListOfAttendee();
            // The position is sent only together with a non-empty list; without it the child
            // starts in add mode.
            if (attendees != null && attendees.size() > 0) {
                intent.putParcelableArrayListExtra("AttendeeList", attendees);
                intent.putExtra("selectedAttendeePosition", position);
            }

            if (isSip) {
                intent.putExtra("isSip", true);
            }
            if (isClaimItemDirty) {
                intent.putExtra("isClaimItemDirty", true);
            }
            startActivityForResult(intent, REQUEST_TO_ATTENDEE);
        }

    }
}
