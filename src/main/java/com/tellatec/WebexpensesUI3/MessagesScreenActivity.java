/*
 * Shows the paired device's push messages in a list, newest first, and sends a tap to the credit
 * card items screen, the claims list or a claim viewer. onCreate may first show a toast about a
 * claim whose status changed. It then fetches messages in the background for the current pairing's
 * device pairing id. The callback sorts the messages, builds the adapter and swipe-to-delete, or
 * shows an empty-state label instead. Taps arrive through onClick, the adapter's listener
 * callback, and messageClicked indexes the same deviceMessages list the adapter was built from, so
 * adapter positions and list indexes must stay aligned.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customListAdapter.NotificationsListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDeviceMessages;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimStatusDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDataDao;
import com.tellatec.WebexpensesUI3.rewrite.enums.ClaimStatusEnum;
import com.tellatec.WebexpensesUI3.rewrite.enums.PushMessageType;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeviceMessageDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeviceMessagesListDTO;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ClaimViewerUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

import java.util.Collections;
import java.util.List;

public class MessagesScreenActivity extends BaseActivity implements NotificationsListAdapter.OnNotiListener {
    /**
     * Stays null until the background fetch returns a non-null list; messageClicked reads it by
     * adapter position.
     */
    private DeviceMessagesListDTO deviceMessages = null;
    /**
     * Assigned only when the fetched list is non-empty, so it stays null when there are no
     * messages or no pairing.
     */
    private NotificationsListAdapter messagesListAdapter;
    private RecyclerView recyclerView;
    private final ClaimStatusDao claimStatusDao = new ClaimStatusDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications_layout);
        PairingCredential pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();

        // The extra carries a claim status id as a decimal string, not a boolean flag.
        if (getIntent() != null && getIntent().getStringExtra("showClaimUnavailableToast") != null) {
            String claimStatusId = getIntent().getStringExtra("showClaimUnavailableToast");
            String displayMessage = "Unable to access " + new CustomLabelService().applyLabels("{claim.title}").toLowerCase() + " as status has changed";
            // A non-numeric extra makes Long.parseLong throw.
            long statusId = claimStatusId != null ? Long.parseLong(claimStatusId) : -1;
            // A negative id leaves the message without a status; an id of 3 appends " to " plus
            // whatever text claimStatusDao returns for status 3.
            if (statusId > -1) {
                displayMessage = displayMessage + " to " + claimStatusDao.getStrClaimStatus(statusId);
            }
            ToastUtil.showToast(MessagesScreenActivity.this, displayMessage, Toast.LENGTH_LONG);
        }

        // Without a pairing credential or its device pairing id, nothing is fetched, so neither
        // the list nor the empty-state label is shown.
        if (pairingCredential != null && pairingCredential.getDevicePairingId() != null) {

            new AsyncDeviceMessages(messagesList -> {
                // A null result from the fetch leaves the screen blank, with no list and no
                // empty-state label.
                if (messagesList != null) {
                    deviceMessages = messagesList;
                    if (deviceMessages.getList() != null  && deviceMessages.getList().size() > 0) {
                        // Order messages by date, newest first
                        Collections.sort(deviceMessages.getList(), (o1, o2) -> (o1.getCreatedDate().compareTo(o2.getCreatedDate())));
                        // The ascending sort followed by a reverse gives newest first: created
                        // dates 1, 3, 2 sort to 1, 2, 3 and reverse to 3, 2, 1. Both steps change
                        // the DTO's list in place, and the adapter receives that same list.
                        Collections.reverse(deviceMessages.getList());

                        recyclerView = findViewById(R.id.notifications_list);
                        messagesListAdapter = new NotificationsListAdapter(this, this::getApplicationContext, deviceMessages, this);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        recyclerView.setAdapter(messagesListAdapter);
                        RecyclerViewUtil.addDivider(this, recyclerView);
                        RecyclerViewUtil.addFooter(this, recyclerView);
                        configureSwipe(recyclerView);


                    } else {
                        // Reached only when a non-null result holds a null or empty list.
                        TextView noMessages = findViewById(R.id.no_notifications);
                        noMessages.setVisibility(View.VISIBLE);
                    }
                }
            }, this::getApplicationContext).execute(pairingCredential.getDevicePairingId());
        }

    }

    /**
     * The view holder is null when the row is not laid out, for example when it is scrolled
     * off-screen. Its read-state update is then skipped, but navigation still happens.
     */
    public void messageClicked(int position) {
        // mark message as read
        NotificationsListAdapter.ViewHolder holder = (NotificationsListAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

        if (holder != null) {
            messagesListAdapter.setHasMessageBeenClicked(true);
            messagesListAdapter.setMessageAsRead(holder);
            messagesListAdapter.notifyItemChanged(position);
        }

        // The position indexes the sorted, reversed list, which matches the adapter's order.
        DeviceMessageDTO message = deviceMessages.getList().get(position);
        if (message.getMessageTypeEnum() == PushMessageType.NEW_CC_ITEM) {
            Intent intent = new Intent(getApplicationContext(), CreditCardItemsListActivity.class);
            RoutePathEnum.IS_CC_MESSAGE_CLICK.toIntentExtra(intent);

            startActivity(intent);
        } else {
            // A message type that maps to the OPEN status and has no claim id opens the claims
            // list, not a single claim.
            if (ClaimStatusEnum.OPEN.equals(message.getMessageTypeEnum().toClaimStatus()) && message.getClaimId() == null) {
                Intent exp = new Intent(getApplicationContext(), ExpClaimsListActivity.class);
                startActivity(exp);
            } else {
                UserDao dao = new UserDao();
                Long currentUserId = dao.getUserId();
                UserDataDao userData = new UserDataDao();
                boolean isInteractiveView = true;
                // The claim opens in interactive mode only for an approver viewing someone else's
                // claim. An approver whose own user id equals the claimant id gets the read-only
                // view, and so does any non-approver.
                if (!userData.isUserApprover()
                        || (message.getClaimantId() != null && message.getClaimantId().equals(currentUserId))) {
                    isInteractiveView = false;
                }

                // The last callback shows a toast if the claim cannot be loaded. The status passed
                // on comes from the message type's mapped claim status.
                ClaimViewerUtil.loadClaimViewById(message.getClaimId(), this::getApplicationContext, () -> this,
                        () -> ToastUtil.showToast(this, "Unable to access " +
                                new CustomLabelService().applyLabels("{claim.title}").toLowerCase() + " as status has been changed or deleted", Toast.LENGTH_LONG), isInteractiveView, message.getMessageTypeEnum().toClaimStatus().getStatus(), false);


            }
        }
    }


    @Override
    public void onClick(int position) {
        messageClicked(position);
    }

    private void configureSwipe(RecyclerView recyclerView) {

        // The helper is built here and not stored; each row gets a single delete button whose tap
        // goes to deleteMessage.
        SwipeHelper swipeHelper = new SwipeHelper(this, recyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4), 4) {
            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> swipeButtons, List<SwipeButton> swipeButtonsCompleted) {
                swipeButtonsCompleted.add(new SwipeButton(MessagesScreenActivity.this, R.drawable.ic_delete, Color.parseColor("#FF595A"), pos -> {
                    MessagesScreenActivity.this.deleteMessage(pos);
                }));
            }

            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                // Every row may be swiped, whatever its message type.
                return true;
            }
        };

    }

    /**
     * The adapter's prepareDelete runs only when the user confirms the dialog.
     */
    private void deleteMessage(int position) {
        AlertDialogUtil.showConfirmationYesNoDialog(MessagesScreenActivity.this,
                SubApp.getApp().getString(R.string.delete_notification_confirmation),
                (dialog, which) -> messagesListAdapter.prepareDelete(position));
    }

    @Override
    public void onBackPressed() {

        // The extra defaults to true, so a launch without it goes to HomeActivity on back. When it
        // is false, back simply leaves this screen.
        boolean isNotification = getIntent().getBooleanExtra("isNotification", true);

        if (isNotification) {
            Intent intent = new Intent(MessagesScreenActivity.this, HomeActivity.class);
            startActivity(intent);
        }
        // The super call runs in both cases, so this screen still closes after HomeActivity has
        // been started.
        super.onBackPressed();
    }

}
