/*
 * Shows the claimant's locally stored claims and, depending on how the screen was opened, lets the
 * user either manage them (swipe to delete or submit, tick one to submit, tap one to edit) or pick
 * one as the target for receipts, a new claim item, a claimant-journey header or imported
 * credit-card items. onCreate reads the route from the intent and a memory flag, then loads and
 * optionally filters claims from the local database. It builds the adapter over them and may start
 * a LoadAsync background fetch of web claims that reloads the list on success. A sync refresh
 * delegate patches changed rows in place, and onResume reloads the whole list. The mode flags set
 * in onCreate are shared by the click, back, navigation-bar and swipe handlers, while
 * openReceiptForClaim stores the S3 path and row id that the receipt-fetching task reads
 * afterwards.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.ClaimListAdapter;
import com.tellatec.WebexpensesUI3.customListAdapter.IClaimListActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDeleteWebClaims;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncRequestForResponse;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSaveReceiptsToClaim;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.FetchClaimReceiptsFromS3Async;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallback;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.IntentKeys;
import com.tellatec.WebexpensesUI3.rewrite.models.AttachReceiptsToClaim;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentTypeInfo;
import com.tellatec.WebexpensesUI3.rewrite.models.ValidationResult;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.PaymentTypeValidationService;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ImportCcToClaimDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ResultDTOBase;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.DateUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.SyncManagerUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/*******************************************************************************************************************************
 * <p>
 * Description: Shows a list of claims to the claimant. User can select a claim by
 * tapping on it, which takes the user to the claim items screen.
 */
public class ExpClaimsListActivity extends BaseActivity implements IClaimListActivity, ClaimListAdapter.OnClaimClickListener {

    /**
     * Result code passed to setResult when a claim header is picked for the claimant journey; it
     * has the same value, 5, as CLAIMANT_JOURNEY, so onActivityResult's case for it also matches
     * the request started with CLAIMANT_JOURNEY in addClaimClick.
     */
    protected static final int RESULT_TO_CLAIMANT_JOURNEY = 5;
    /**
     * Result code returned by editClaimItem when back is pressed during the claimant journey.
     */
    protected static final int RESULT_EDIT_CLAIMITEM = 6;
    /**
     * Request code for the add-claim screen in the claimant journey; see
     * RESULT_TO_CLAIMANT_JOURNEY for why the shared value matters.
     */
    protected static final int CLAIMANT_JOURNEY = 5;
    /**
     * Set from the "fromImport" intent extra; when true and there is no "readOnly" extra, leaving
     * the screen first asks for confirmation, and showClaimItemList passes it on to the claim edit
     * fetcher.
     */
    boolean fromClaimItemImport;
    /**
     * Receipt GUIDs from the "receiptGuids" extra; sent to the chosen claim in
     * attachReceiptsAndShowClaim or forwarded to the new-claim screen by
     * showImportToNewHeaderActivity.
     */
    private final List<String> receiptGuidList = new ArrayList<>();
    private final ClaimDao claimDao = new ClaimDao();
    private final ClaimDbDao claimDbDao = new ClaimDbDao();
    private final AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();
    private final CompanySettingsDao companySettingsDao = new CompanySettingsDao();
    private final CustomLabelService labelService = new CustomLabelService();
    /**
     * This request body and the id list below are reused across taps on the credit-card import
     * path; onClaimClick clears and refills the id list before each send.
     */
    private final ImportCcToClaimDTO importCcToClaimDTO = new ImportCcToClaimDTO();
    private final List<Long> creditCardItemsIds = new ArrayList<>();
    /**
     * Claims currently shown; rebuilt by setClaimArrayList and patched row by row by updateClaims,
     * and still null if loading failed before it was first assigned.
     */
    private List<ClaimDbm> claimList;
    private RecyclerView claimRecyclerView;
    private TextView textViewNoClaimsList;
    /**
     * claimPosition and claimRowId are written by openReceiptForClaim and read later by
     * LoadFetchApprovalsReceiptsFromAmazonS3, so that task must start after they are set.
     */
    private int claimPosition;
    private ClaimListAdapter listAdapter;
    private String claimRowId;
    private String submitMessage;
    private String claimNotSavedMessage;
    private String cannotSubmitMessage;
    private String deleteSuccessfulMessage;
    private String cannotSubmitInvalidCategoryMessage;
    private String fetchClaimMessage;
    private String fetchReceiptMessage;
    /**
     * S3 key prefix for the last claim whose attachment icon was tapped, or null when the company
     * id or claim id is missing; read by the background fetch.
     */
    private String receiptPathInAmazonS3;
    /**
     * Kept so onRequestPermissionsResult can fetch receipts for that claim once storage permission
     * is granted.
     */
    private String claimIdForLastClickedAttachmentIcon = null; // Holds claim id of the last clicked attachment icon
    /**
     * Snapshot from checkInternetConnection, taken in setView and refreshed by submitClaim,
     * onClaimClick and openReceiptForClaim before they use it.
     */
    private boolean internetConnected = false;
    /**
     * True when the intent carried "receiptGuids"; disables swiping and the list checkbox and
     * makes a tap attach receipts instead of opening the claim.
     */
    private boolean isAttachingReceipts = false;
    /**
     * Read from the "CLAIMANT_JOURNEY" memory entry; a missing entry counts as false.
     */
    private boolean isClaimantJourney = false;
    boolean isFromDashboardClaimItem;
    /**
     * Route read from the intent; it must be set before setView because applyCustomLabel calls
     * isImportPath on it.
     */
    private RoutePathEnum routePathEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Read first because applyCustomLabel, setClaimArrayList and the adapter all depend on the
        // route.
        routePathEnum = RoutePathEnum.fromIntent(intent);

        // Any "receiptGuids" extra, even one holding a null list, switches the screen into
        // receipt-attach mode.
        if (null != intent && intent.hasExtra("receiptGuids")) {
            ArrayList<String> attachIds = intent.getStringArrayListExtra("receiptGuids");
            if (null != attachIds) {
                receiptGuidList.addAll(attachIds);
            }
            isAttachingReceipts = true;
        }

        Boolean claimantJourney = MemoryUtil.get("CLAIMANT_JOURNEY", Boolean.class);

        fromClaimItemImport = getIntent().getBooleanExtra("fromImport", false);
        isClaimantJourney = claimantJourney != null && claimantJourney;
        isFromDashboardClaimItem = getIntent().getBooleanExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), false);

        // The layout must be set before setView and initialiseClaimList look up their views.
        setContentView(R.layout.claimant_claims_list);

        // Registers the delegate that patches rows changed by the background sync.
        setSyncRefresh();

        // Order matters: setView finds the empty-list text and reads connectivity,
        // setClaimArrayList fills claimList while listAdapter is still null, initialiseClaimList
        // builds the adapter over that list, and only then can displayClaims and setExpensesSync
        // use the views and the connectivity flag.
        setView();
        setClaimArrayList();
        initialiseClaimList();
        displayClaims(claimList);
        setExpensesSync();
        sync();

        // The listener's return value decides whether navigation proceeds; false holds it until
        // the user confirms in handleLeavingScreenNoSave.
        addOnCancellableNavigationStartListener(action -> {

            // if there is a "readOnly" extra, navigation proceeds without prompting.
            if (null == getIntent() || null == getIntent().getStringExtra("readOnly")) {

                // If user is coming from claim item import, we want to prompt the user with the warning/confirm dialog before
                // leaving this screen.
                if (fromClaimItemImport) {
                    handleLeavingScreenNoSave(action);
                    // disable the default navigation. We are going to enable the option to leave, if the use clicks OK.
                    // in the alert dialog.
                    return false;
                }
            }

            return true;
        });

        // Logs the raw memory value for the claimant journey, which prints null when no entry
        // exists.
        ErrorLogger.log(String.format("Load claim list screen. from import: %s is from dashboard claim item add: %s is_claimant_journey: %s is attaching receipts %s",
                fromClaimItemImport, isFromDashboardClaimItem, claimantJourney, isAttachingReceipts));
    }

    /**
     * Asks before leaving an import that has not been saved. Only OK clears the shared memory,
     * resumes the held navigation and closes this screen, and only when a token was given. Cancel
     * just closes the dialog, so the held navigation never resumes and the user stays here.
     */
    private void handleLeavingScreenNoSave(final MenuNavigationToken navigationToken) {
        // Prompt for user confirmations...
        androidx.appcompat.app.AlertDialog.Builder builder = AlertDialogUtil.build(this);
        String displayString = new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.data_loss_sip_edit));
        builder.setMessage(displayString);

        builder.setPositiveButton("OK", (dialog, id) -> {
            // user wants to leave, clear the memory
            MemoryUtil.clearMemory();
            if (null != navigationToken) {
                navigationToken.resumeNavigation();
                finish();
            }
        });

        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Registers a delegate with SyncManagerUtil whose success result is a list of claim row ids
     * changed by the sync; they are patched into the list through updateClaims. Failures are
     * ignored. It is registered again in onResume.
     */
    private void setSyncRefresh() {
        SyncManagerUtil.setRefresh(new AsyncTaskDelegate<List<String>, List<String>>() {
            @Override
            public void onAsyncTaskFail(List<String> result) {
            }

            @Override
            public void onAsyncTaskSuccess(List<String> result) {
                updateClaims(result);
            }
        });
    }

    private void setView() {
        declareView();
        applyCustomLabel();
        setNetConnectionAvailability();
    }

    // gets all Claims from Local DB
    private void setClaimArrayList() {
        try {
            // Loads sorted claims for the "1" argument that this screen passes to its DAO calls. A
            // null result leaves claimList unchanged.
            ArrayList<ClaimDbm> tempClaimList = claimDbDao.getSortedClaimsList("1");
            if (tempClaimList != null) {
                // filter by payment type if restricted
                if (MasterData.getCompany().getRestrictClaimToPaymentType() && (isClaimantJourney || isAttachingReceipts)) {
                    claimList = new ArrayList<>(getClaimsRestrictedByCashOrCc(tempClaimList, true));
                } else if (MasterData.getCompany().getRestrictClaimToPaymentType() && (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM)) {
                    claimList = new ArrayList<>(getClaimsRestrictedByCashOrCc(tempClaimList, false));
                } else {
                    claimList = new ArrayList<>(tempClaimList);
                }
                // listAdapter is null on the first call from onCreate; later calls from
                // setClaimsList push the new list into it.
                if (listAdapter != null) {
                    listAdapter.setDataSet(claimList);
                }
            }
        } catch (Exception e) {
            // On error claimList keeps its previous value, which is null on the first load.
            ErrorLogger.log(e, "Claim list set array list");
        }
    }

    private void initialiseClaimList() {
        // The activity is passed as context, click listener and list callbacks; the dashboard flag
        // and route let the adapter vary rows by mode.
        listAdapter = new ClaimListAdapter(claimList, this, this, isFromDashboardClaimItem, this, routePathEnum);
        claimRecyclerView = findViewById(R.id.claims_recycler_view);
        claimRecyclerView.setHasFixedSize(true);
        claimRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        claimRecyclerView.setAdapter(listAdapter);
        RecyclerViewUtil.addDivider(this, claimRecyclerView);
        RecyclerViewUtil.addFooter(this, claimRecyclerView);
        configureSwipe(claimRecyclerView);
    }

    /**
     * Adds swipe actions on each row: a red delete button and a blue submit button, each called
     * with the row's adapter position. The first numeric argument is derived from the delete
     * icon's intrinsic width.
     */
    private void configureSwipe(RecyclerView recyclerView) {
        new SwipeHelper(this, recyclerView,
                ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4),
                12) {
            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                // Swiping is disabled while attaching receipts
                return !isAttachingReceipts;
            }

            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder,
                                               List<SwipeButton> submitButtons,
                                               List<SwipeButton> deleteButtons) {
                deleteButtons.add(new SwipeButton(ExpClaimsListActivity.this,
                        R.drawable.ic_delete,
                        Color.parseColor("#FF595A"),
                        ExpClaimsListActivity.this::deleteClaim));

				submitButtons.add(new SwipeButton(ExpClaimsListActivity.this,
						R.drawable.ic_submit,
						Color.parseColor("#00A0DF"),
						ExpClaimsListActivity.this::submitClaimAtPosition));
			}
		};
	}

	/**
	 * Confirms and deletes the claim at the swiped position. Web claims send their numeric claim
	 * id to the server delete; mobile-only claims send an empty list, since they have no server
	 * id. After the server reports "OK", the claim is removed from the local database unless the
	 * server warned about it, the adapter drops the row, and the empty-list message appears if
	 * nothing remains.
	 */
	private void deleteClaim(int position) {

		ClaimDbm claimSelected = listAdapter.get(position);

		// A position with no claim ends the swipe without a dialog.
		if (claimSelected == null) {
			return;
		}

		List<Long> listIds = new ArrayList<>();

		ClaimItemDbDao claimItemDao = new ClaimItemDbDao();

		boolean hasAtt = claimSelected.getHasAttachment();

		/* The list of local claim items can be empty when claims are not processed.
		Need to check if there are any claim items with attachments assigned to it while the hasAttachment flag is switched off */

		if (!hasAtt) {
			// Falls back to the claim items because the header flag can be off while items still
			// hold attachments.
			hasAtt = claimItemDao.claimHasAttachmentAtClaimItems(claimSelected);
		}

		// Only Claims fetched from the web have claimIds
		if (!claimSelected.isMobileClaim()) {
			// parseLong expects a numeric claim id; mobile claims skip this, so their list stays
			// empty.
			listIds.add(Long.parseLong(claimSelected.getClaimId()));
		}

		// Build a confirmation dialog accordingly
		AlertDialog.Builder builder = AlertDialogUtil.build(this);

		String displayStringClaimText;

		// With attachments, the message warns that receipts are deleted too; both messages then
		// get the custom claim title label applied.
		if (hasAtt) {
			displayStringClaimText = labelService.
					applyStringLabel("claim.receipts",
							SubApp.getApp().getString(R.string.mil_list_ok_to_delete_with_receipts));

			displayStringClaimText = labelService.
					applyStringLabel("claim.receipts", displayStringClaimText);


		} else {
			displayStringClaimText = getText(R.string.mil_list_ok_to_delete).toString();
		}

		displayStringClaimText = labelService.applyStringLabel("claim.title", displayStringClaimText);

		builder.setMessage(displayStringClaimText);

		// Not cancellable, so the user must answer Yes or No.
		builder.setCancelable(false);

		// - nothing happens
		builder.setNegativeButton("No", (dialog, id) -> {
			// NO - do nothing
		});

		// - Yes - delete the item from local db
		builder.setPositiveButton("Yes", (dialog, id) ->
				// Top-Level Async Call to Delete Web Claim
				new AsyncDeleteWebClaims(() -> this, listIds,
						(asyncCTO) -> {

							// The success message, replaced below by the server's first warning
							// when warnings exist.
							String message = deleteSuccessfulMessage;

							// Any result other than "OK", including null, counts as failure and
							// deletes nothing locally.
							if (asyncCTO.getResult() != null && asyncCTO.getResult().equals("OK")) {

								// DELETE FROM LOCAL DB
								List<ClaimDbm> localClaimsToDeleteMobile = new ArrayList<>();
								List<ClaimDbm> localClaimsToDeleteWeb = new ArrayList<>();

								if (claimSelected.isMobileClaim()) {
									localClaimsToDeleteMobile.add(claimSelected);
								} else {
									localClaimsToDeleteWeb.add(claimSelected);
								}

								// A mobile claim is deleted locally at once, whatever the warnings
								// say; for a web claim this list is empty.
								deleteSelectedLocalClaims(localClaimsToDeleteMobile); // Delete the Mobile claim locally
								Set<String> warnIdSet = new HashSet<>();

								// The WARN list holds a message at index 0 and claim ids from
								// index 1 on. For example, ["Some not deleted", "1001"] gives the
								// set {"1001"}, so a web claim with id 1001 stays in the local
								// database and the dialog shows "Some not deleted".
								if (asyncCTO.getMessages() != null && asyncCTO.getMessages().containsKey("WARN")) {
									List<String> warnIds = asyncCTO.getMessages().get("WARN");
									if (warnIds != null) {
										if (warnIds.size() > 1) {
											// Index 0 is skipped because it is the message, not an
											// id; null or empty ids are dropped.
											for (int k = 1; k < warnIds.size(); k++) {
												String mssg = warnIds.get(k);
												if (mssg != null && !mssg.isEmpty()) {
													warnIdSet.add(mssg);
												}
											}
										}
									}
								}

								// When warnings exist, the web claim is deleted locally only if
								// its id is not in the warned set.
								if (warnIdSet.size() > 0) {
									List<ClaimDbm> localClaimsToDeleteWebClone = new ArrayList<>();
									if (localClaimsToDeleteWeb.size() > 0) {
										if (!warnIdSet.contains(claimSelected.getClaimId())) {
											localClaimsToDeleteWebClone.add(claimSelected);
										}
									}

									if (asyncCTO.getMessages() != null && asyncCTO.getMessages().get("WARN") != null) {
										message = asyncCTO.getMessages().get("WARN").get(0);
									}
									deleteSelectedLocalClaims(localClaimsToDeleteWebClone); // Delete the Web claim locally unless it was warned about
								} else {
									deleteSelectedLocalClaims(localClaimsToDeleteWeb); // Delete the Web claim locally
								}

                                // The dialog is shown before the row is removed; the steps below
                                // do not wait for OK.
                                displayAlertDialog(message);

								// Removes the row from the adapter by its original position, then
								// updates visibility of the list and the empty message.
								listAdapter.delete(position);

                                displayClaims(claimList);

                                showNoClaimsMessage();

                            } else {
                                // On failure the claim stays both locally and in the list.
                                displayAlertDialog(labelService
                                        .applyStringLabel("claim.title",
                                                SubApp.getApp().getString(R.string.exp_ci_list_delete_failed)));

                            }
                        }
                ).execute()

        );

        builder.show();
    }

    /**
     * Shows the list when it has at least one claim and hides it otherwise. The empty-list message
     * is only hidden here, never shown; showNoClaimsMessage shows it.
     */
    private void displayClaims(List<ClaimDbm> claimList) {
        // if there are claims, display them in the list
        if (claimList != null && claimList.size() > 0) {
            // Displays the list
            claimRecyclerView.setVisibility(View.VISIBLE);
            // Hides a message saying "There are no claims to display"
            textViewNoClaimsList.setVisibility(View.GONE);
        } else {
            claimRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Decides, when online, which sync to start from the "SyncCall" and "WebSyncCall" extras. A
     * missing or non-1 SyncCall runs draftClaimsSync; SyncCall 1 with WebSyncCall 1 fetches web
     * claims directly; SyncCall 1 with any other WebSyncCall starts nothing. For example, extras
     * SyncCall 1 and WebSyncCall 0 start neither.
     */
    private void setExpensesSync() {
        if (internetConnected) {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getIntExtra("SyncCall", -1) != 1) {
                    draftClaimsSync();
                } else {
                    if (intent.getIntExtra("SyncCall", -1) == 1 && intent.getIntExtra("WebSyncCall", -1) == 1) {
                        webClaimsSync();
                    }
                }
            }
        }
    }

    private void sync() {
        // The Handler is created on the UI thread, so it is bound to the main looper; called in
        // onCreate and again on each onPostResume.
        SyncManagerUtil.sync(this, new Handler());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        sync();
    }

    /**
     * Delegates the credit-card item checks to CategoryUtil, shows the returned message when
     * invalid, and returns whether submission may continue.
     */
    private boolean validateCreditCardItems(ClaimDbm claimToValidate, List<ClaimItemDbm> claimItems) {
        ValidationResult validationResult = CategoryUtil.validateCreditCardItems(claimToValidate, claimItems,
                cannotSubmitInvalidCategoryMessage, "1");

        if (!validationResult.isValid()) {
            displayAlertDialog(validationResult.getMessage());
        }

        return validationResult.isValid();
    }

    /**
     * Sets the header to a selection title on any route where a tap picks a claim, then builds the
     * user messages once, with custom labels applied, so later dialogs and progress boxes can use
     * the fields directly. textViewNoClaimsList and routePathEnum must be set first.
     */
    private void applyCustomLabel() {
        HeaderControl header = findViewById(R.id.header);
        // If a user is fetching a claim from the dashboard to add a claim item display a header selection screen
        if (isClaimantJourney || isAttachingReceipts || isFromDashboardClaimItem || routePathEnum.isImportPath()) {
            header.setText(SubApp.getApp().getString(R.string.select_claim_title));
        }
        labelService.applyTextLabel("claim.title", textViewNoClaimsList);
        submitMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.exp_ci_list_no_selection_submit));
        fetchClaimMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.exp_c_list_fetching_web_claims));
        fetchReceiptMessage = labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));
        claimNotSavedMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.claim_not_saved));
        claimNotSavedMessage = labelService.applyStringLabel("claim.title", claimNotSavedMessage);
        cannotSubmitMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.cannot_submit_without_items));
        deleteSuccessfulMessage = labelService.applyStringLabel("claim.title",
                SubApp.getApp().getString(R.string.deleted_claims_successfully));
        cannotSubmitInvalidCategoryMessage = labelService.applyStringLabel("category.title",
                SubApp.getApp().getString(R.string.cannot_submit_invalid_category));
        cannotSubmitInvalidCategoryMessage = labelService.applyStringLabel("claim.title", cannotSubmitInvalidCategoryMessage);
    }

    /**
     * Null or empty lists do nothing, so callers can pass whichever list does not apply to the
     * selected claim.
     */
    private void deleteSelectedLocalClaims(List<ClaimDbm> localClaimsToDelete) {

        // - delete the given claims from the local db
        if (localClaimsToDelete != null && localClaimsToDelete.size() > 0) {
            claimDao.deleteClaimRoot(localClaimsToDelete, "1");
        }
    }

    /**
     * Returns those of the given claims whose status matches the single draft status, using the
     * DAO filter.
     */
    private List<ClaimDbm> getDraftClaimDbms(List<ClaimDbm> draftClaimsList) {

        List<Integer> statusList = new ArrayList<>();

        statusList.add(Constants.CC_DRAFT_TRUE);

        return claimDao.getArrlistOfSelectedConditionSatisfiedClaimDbm(draftClaimsList, statusList);
    }

    /**
     * Fetches web claims only when no draft claims remain in the current list, or when the list is
     * empty or null; with drafts present, nothing is fetched here.
     */
    private void draftClaimsSync() {

        // draftClaimsList -> it has list of draft claims.  If this array list
        //  is empty then it means that there are no more draft claims that need to be synced with the server.
        if (claimList != null && claimList.size() > 0) {
            List<ClaimDbm> draftClaimsList = getDraftClaimDbms(claimList);

            if (draftClaimsList == null || draftClaimsList.size() <= 0) {

                webClaimsSync();
            }
        } else {

            webClaimsSync();
        }

    }

    /**
     * Starts the background fetch of web claims; offline, nothing happens.
     */
    private void webClaimsSync() {

        if (internetConnected) {
            new LoadAsync().execute();
        }
    }

    private void declareView() {
        textViewNoClaimsList = findViewById(R.id.claimant_claims_nolisttext);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    private boolean isWebClaim(String rowId) {
        return claimDao.isWebClaim(rowId);
    }

    private ClaimDbm getAClaimFromLocalDb(String rowId) {
        return claimDao.getAClaimFromLocalDb(rowId);
    }

    // Opens Activity with claim items for the selected claim
    public void navigateToClaimEdit(String rowId) {
        // The row id goes straight to the claim items screen; on the credit-card import path the
        // claim is instead passed to LoadAsyncOfClaimEditFetcher along with the route.
        ClaimDbm selectedClaim = getAClaimFromLocalDb(rowId);
        if (rowId != null) {

            if (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
                new LoadAsyncOfClaimEditFetcher(selectedClaim, this::getApplicationContext, "1",
                        isClaimantJourney, false, false, routePathEnum).execute();
            } else {
                Intent i = new Intent(this, ExpClaimClaimItemsListActivity.class);
                i.putExtra("strSelectedClaimPk", rowId);
                startActivity(i);
            }
        }
    }

    /**
     * Shows a non-cancellable message with an OK that only closes it; a null message shows
     * nothing.
     */
    private void displayAlertDialog(String message) {

        if (message != null) {

            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    (dialog, which) -> {
                    });
            builder.show();
        }
    }

    /**
     * Reloads from the database and refreshes visibility; called from onResume and after a
     * successful web fetch.
     */
    public void setClaimsList() {
        setClaimArrayList();
        displayClaims(claimList);
    }

    /**
     * Replaces changed claims in place instead of reloading the whole list. Each row id is read
     * from the database; ids not found there are skipped, and a match in the list is found by
     * case-insensitive row id. A row id not in the current list, such as a claim filtered out by
     * payment type, is ignored. The adapter is refreshed only when at least one row changed.
     */
    public void updateClaims(List<String> rowIds) {

        if (claimList == null) {
            return;
        }

        boolean updated = false;

        for (String rowId : rowIds) {

            // Should only be the modified claim
            ClaimDbm modified = claimDbDao.getAClaim(rowId);

            if (modified == null) {
                continue;
            }

            for (int i = 0; i < claimList.size(); i++) {

                ClaimDbm currentClaim = claimList.get(i);

                // A null entry stops the search for this row id.
                if (currentClaim == null) {
                    break;
                }

                if (modified.getRowId().equalsIgnoreCase(currentClaim.getRowId())) {

                    claimList.set(i, modified);
                    updated = true;
                    break;
                }
            }
        }

        if (updated) {
            listAdapter.setDataSet(claimList);
        }
    }

    // when permissions are granted for fetching receipts, fetch the receipts from Amazon.
    private void FetchReceiptsPermissionsGranted(String claimId) {
        new LoadFetchApprovalsReceiptsFromAmazonS3(claimId).execute();
    }

    /**
     * Handles only request code 19. Receipts are fetched for the last tapped claim only when at
     * least one result came back and every result is granted; an empty result array, which Android
     * returns when the request is cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 19: {

                // The request was granted.
                boolean flag = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }

                if (flag) {
                    // user has provided permissions, go fetch the receipts.
                    FetchReceiptsPermissionsGranted(claimIdForLastClickedAttachmentIcon);
                }

            }
        }
    }

    /**
     * Filters the given list in place and returns the same list. A claim stays when its item list
     * is null, or when the payment type info reports the requested primary type (cash when cash is
     * true, credit card otherwise) and the items are not mixed; every other claim is removed. For
     * example, with cash true, a claim reported as cash and not mixed stays, while one reported as
     * mixed is removed.
     */
    private ArrayList<ClaimDbm> getClaimsRestrictedByCashOrCc(ArrayList<ClaimDbm> claims, boolean cash) {
        ClaimItemDbDao claimItemDao = new ClaimItemDbDao();

        // Iterate the list of claims
        for (ListIterator<ClaimDbm> it = claims.listIterator(); it.hasNext(); ) {

            // get all the items for the current header from the iteration.
            List<ClaimItemDbm> items = claimItemDao.getClaimItems(it.next().getRowId(), "1");

            // claims without an item list are kept
            if (items != null) {

                // Work out the primary payment type of the items and whether they are of mixed payment types.
                PaymentTypeInfo paymentTypeInfo = new PaymentTypeValidationService()
                        .getPaymentTypeInfo(MasterData.getCompany(), items);

                // In any case, remove claim if mixed type.
                if (paymentTypeInfo.getPrimaryPaymentType().equals(cash ? PaymentMethod.CASH : PaymentMethod.CREDIT_CARD)
                        && !paymentTypeInfo.isMixed()) { // Keep only claims of the requested payment type
                    continue;
                }

                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                it.remove();
            }
        }

        return claims;
    }

    /**
     * Re-registers the sync delegate and reloads the list each time the screen returns, so claims
     * changed on other screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setSyncRefresh();
        setClaimsList();
    }

    private void setNetConnectionAvailability() {
        internetConnected = checkInternetConnection();

    }

    /**
     * When the drawer handler returns true, the route decides the target: credit-card import
     * returns through BackUtil with its route, the claimant journey returns RESULT_EDIT_CLAIMITEM,
     * receipt attaching uses the default back action, and any other route clears the shared memory
     * and goes home.
     */
    @Override
    public void onBackPressed() {

        if (handleBackPressOnNavigationDrawer()) {
            if (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
                BackUtil.backToActivity(this, routePathEnum);
            } else if (!isAttachingReceipts) {
                if (!isClaimantJourney) {
                    // release the memory...
                    MemoryUtil.clearMemory();
                    BackUtil.backToHome(this);
                } else {
                    editClaimItem();
                }
            } else {
                super.onBackPressed();
            }
        }

        // screen was opened from a push notification: go to the messages screen
        if (getIntent().getBooleanExtra("isNotification", false) && getIntent().getBooleanExtra("isFromPushNotification", false)) {

            // This check runs after the block above regardless of its outcome, so both can act on
            // one press.
            Intent guestMessageIntent = new Intent(this, MessagesScreenActivity.class);

            startActivity(guestMessageIntent);
            super.onBackPressed();
        }
    }

    /**
     * Returns RESULT_EDIT_CLAIMITEM with an empty intent and closes the screen.
     */
    private void editClaimItem() {
        setResult(RESULT_EDIT_CLAIMITEM, new Intent());
        finish();
    }

    /**
     * Returns the chosen claim, serialized under "claimHeaderDetails", as
     * RESULT_TO_CLAIMANT_JOURNEY and closes.
     */
    private void selectHeaderAndBackToClaimItem(ClaimDbm selectedClaim) {
        Intent result = new Intent();
        result.putExtra("claimHeaderDetails", selectedClaim);
        setResult(RESULT_TO_CLAIMANT_JOURNEY, result);
        finish();
    }

    /**
     * Relays a claim header from the add-claim screen back to this screen's caller. It matches
     * request code 5, used by addClaimClick in the claimant journey; other request codes and
     * non-matching result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code = rqst result first position parameter when starting this activity for result, result code = what is returned in setResult
        switch (requestCode) {

            case RESULT_TO_CLAIMANT_JOURNEY:
                if (resultCode == RESULT_TO_CLAIMANT_JOURNEY) {
                    ClaimDbm headerDetails = (ClaimDbm) data.getSerializableExtra("claimHeaderDetails");
                    Intent result = new Intent();
                    result.putExtra("claimHeaderDetails", headerDetails);
                    setResult(RESULT_TO_CLAIMANT_JOURNEY, result);
                    finish();
                }
                break;
        }
    }

    /**
     * Sends the stored receipt GUIDs to the server for this claim, then opens the claim's items on
     * success, or shows the error and closes this screen on failure. The claim id must be numeric;
     * this is reached only from onClaimClick's web-claim branch.
     */
    private void attachReceiptsAndShowClaim(ClaimDbm selectedClaim) {

        final AttachReceiptsToClaim attachReceiptsToClaim = new AttachReceiptsToClaim();

        attachReceiptsToClaim.setClaimId(Long.parseLong(selectedClaim.getClaimId()));
        attachReceiptsToClaim.setReceiptGuids(receiptGuidList);

        new AsyncSaveReceiptsToClaim(
                this,
                attachReceiptsToClaim,
                selectedClaim,
                c -> showClaimItemList(c),
                this::attachReceiptsFailHandler
        ).execute();
    }

    /**
     * Loads and opens the claim through the edit fetcher without a route, passing whether the
     * screen came from an import.
     */
    private void showClaimItemList(ClaimDbm selectedClaim) {
        new LoadAsyncOfClaimEditFetcher(selectedClaim, this::getApplicationContext, "1",
                false, fromClaimItemImport, false, RoutePathEnum.NOT_SET).execute();
    }

    /**
     * After the user presses OK on the error, this screen finishes.
     */
    private void attachReceiptsFailHandler(String message) {
        displayAlertDialog(message, this::finish);
    }

    /**
     * Unlike the one-argument version, an empty message is also skipped, and OK runs the callback
     * when one is given.
     */
    private void displayAlertDialog(String message, ICallback onOkCallback) {
        if (message == null || message.isEmpty()) return;
        AlertDialog.Builder builder = AlertDialogUtil.build(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
            if (onOkCallback != null) {
                onOkCallback.run();
            }
        });
        builder.show();
    }

    /**
     * On routes where a tap selects a claim, the floating button imports to a new claim and is
     * enabled right away; elsewhere it submits the ticked claim, and claimSelected enables or
     * disables it as checkboxes change. The add action button is enabled on every route.
     */
    @Override
    protected void setupNavigationBar() {

        super.setupNavigationBar();

        // If user is in claimant journey or is attaching receipts to a claim then show the "Import To New Claim" button and enable it.
        if (isClaimantJourney || isAttachingReceipts || isFromDashboardClaimItem || (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM)) {
            navBarControl.configureFloatingButton(SubApp.getApp().getString(R.string.import_to_new_claim), this::addClaimClick);
            navBarControl.enableFloatingButton(true);
        } else {
            navBarControl.configureFloatingButton(SubApp.getApp().getString(R.string.submit_txt), this::submitClick);
        }
        navBarControl.configureActionButton(NavBarActionButtonType.ADD, this::addClaimClick);
        // enabling add claim action button
        navBarControl.enableActionButton(true);
    }

    private void enableSubmitButton(boolean enable) {
        navBarControl.enableFloatingButton(enable);
    }

    /**
     * Requires a connection. The claimant journey opens the add screen for a result, receipt
     * attaching and credit-card import open it through showImportToNewHeaderActivity with their
     * data, and any other route opens it directly, flagging the dashboard item path when set.
     */
    private void addClaimClick(View v) {
        if (!checkInternetConnection()) {
            displayAlertForAbsenceOfInternetConnection();
            return;
        }

        Intent addClaimIntent = new Intent(getApplicationContext(), ExpClaimAddEditActivity.class);
        if (isClaimantJourney) {
            startActivityForResult(addClaimIntent, CLAIMANT_JOURNEY);
        } else if (isAttachingReceipts || (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM)) {
            showImportToNewHeaderActivity(this, routePathEnum);
        } else {
            if (isFromDashboardClaimItem) {
                addClaimIntent.putExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), true);
            }
            startActivity(addClaimIntent);
        }
    }

    /**
     * Opens the add-claim screen with the receipt GUIDs, any credit-card import ids copied from
     * this screen's intent, and the route; offline, it shows the no-connection alert instead.
     */
    public void showImportToNewHeaderActivity(Activity activity, RoutePathEnum routePathEnum) {
        if (BaseActivity.checkInternetConnection()) {
            Intent intent = new Intent(activity.getApplicationContext(), ExpClaimAddEditActivity.class);

            if (receiptGuidList != null) {
                // The cast holds because receiptGuidList is created as an ArrayList.
                intent.putStringArrayListExtra("receiptGuids", (ArrayList<String>) receiptGuidList);
            }

            IntentKeys.CC_IMPORT_ID_LIST.copyToIntent(getIntent(), intent, Long[].class);

            routePathEnum.toIntentExtra(intent);

            activity.startActivity(intent);
        } else {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
        }
    }

    /**
     * Submits the claim ticked in the list; with none ticked, submitClaim shows the no-selection
     * message.
     */
    private void submitClick(View v) {
        submitClaim(listAdapter.getSelected());
    }

    private void submitClaimAtPosition(int position) {
        submitClaim(listAdapter.get(position));
    }

    /**
     * Runs its checks in order and stops at the first that fails: a connection, a selected claim,
     * a saved claim (draft "1" is refused), at least one item, and valid credit-card items. Only
     * then does it open the submit screen with the claim.
     */
    private void submitClaim(ClaimDbm claimSelected) {
        // Refreshes connectivity, since the value taken in onCreate may be stale.
        setNetConnectionAvailability();
        if (!internetConnected) {
            displayAlertForAbsenceOfInternetConnection();
            return;
        }
        if (claimSelected == null) {
            displayAlertDialog(submitMessage);
            return;
        }
        if ("1".equals(claimSelected.getDraft())) {
            displayAlertDialog(claimNotSavedMessage);
            return;
        }
        List<ClaimItemDbm> items = new ClaimItemDbDao().getClaimItems(claimSelected.getRowId(), "1");
        if (items == null || items.size() == 0) {
            displayAlertDialog(cannotSubmitMessage);
            return;
        }
        if (!validateCreditCardItems(claimSelected, items)) return;
        Intent submitIntent = new Intent(getApplicationContext(), ClaimSubmitActivity.class);
        submitIntent.putExtra("claimDbm", claimSelected);
        ErrorLogger.log("User clicked submit claim from claim list");
        startActivity(submitIntent);
    }

    /**
     * A web claim while online is handled by mode: the dashboard path opens a new item for it, the
     * claimant journey returns it as a header, receipt attaching sends the receipts, credit-card
     * import sends the stored card item ids, and routes other than the dashboard path and
     * credit-card import also load the claim through the edit fetcher. These checks are
     * independent, so more than one can run. Offline, or for a mobile claim, the claim opens for
     * editing locally.
     */
    @Override
    public void onClaimClick(int position) {
        setNetConnectionAvailability();
        String claimRowId = listAdapter.get(position).getRowId();
        if (isWebClaim(claimRowId) && internetConnected) {
            ClaimDbm selectedClaim = getAClaimFromLocalDb(claimRowId);
            if (selectedClaim != null) {
                if (isFromDashboardClaimItem) {
                    Intent intent = new Intent(getApplicationContext(), ExpClaimItemsAddEditActivity.class);
                    intent.putExtra("strSelectedClaimPk", claimRowId);
                    intent.putExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), true);
                    // Approver and accounts clerk ids are passed only when line-item approval is
                    // on.
                    if (CompanySettingsDao.isLineItemApproveEnabled()) {
                        intent.putExtra("claimApproverId", selectedClaim.getApproverId());
                        intent.putExtra("claimAccountsClerkId", selectedClaim.getAccountsClerkId());
                    }
                    startActivity(intent);
                }
                if (isClaimantJourney) {
                    selectHeaderAndBackToClaimItem(selectedClaim);
                }
                if (isAttachingReceipts) {
                    attachReceiptsAndShowClaim(selectedClaim);
                }
                if (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
                    // The ids are read from the intent each time, replacing those from an earlier
                    // tap.
                    creditCardItemsIds.clear();
                    creditCardItemsIds.addAll(Arrays.asList(IntentKeys.CC_IMPORT_ID_LIST.fromIntent(getIntent(), Long[].class)));

                    importCcToClaimDTO.setClaimId(Long.valueOf(claimList.get(position).getClaimId()));
                    importCcToClaimDTO.setCreditCardItemIds(creditCardItemsIds);
                    importCcToClaimDTO.setHeaderDefaultsOverride(false);
                    // Nothing is sent when the intent carried no card item ids.
                    if (creditCardItemsIds.size() > 0 && claimList.get(position) != null) {
                        if (!checkInternetConnection(true)) return;

                        new AsyncRequestForResponse<>(() -> this, new AsyncTaskDelegate<String, ResultDTOBase>() {
                            @Override
                            public void onAsyncTaskFail(String message) {
                                ToastUtil.showToast(ExpClaimsListActivity.this, getResources().getString(R.string.credit_card_item_import_error), Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onAsyncTaskSuccess(ResultDTOBase result) {
                                // Only an OK result opens the claim; any other result, or a failed
                                // request, shows the same import error toast.
                                if (result.isOk()) {
                                    navigateToClaimEdit(claimRowId);
                                } else {
                                    ToastUtil.showToast(ExpClaimsListActivity.this, getResources().getString(R.string.credit_card_item_import_error), Toast.LENGTH_LONG);
                                }
                            }
                        }, WbxWebServiceType.IMPORT_CREDIT_CARD_TO_CLAIM, new TypeToken<ResultDTOBase>() {
                        })
                                .execute(importCcToClaimDTO);
                    }
                } else if (!isFromDashboardClaimItem) {
                    new LoadAsyncOfClaimEditFetcher(selectedClaim, this::getApplicationContext, "1",
                            isClaimantJourney, false, false, null).execute();
                }
            }
        } else {
            navigateToClaimEdit(claimRowId);
        }
    }

    /**
     * Application context given to the adapter callbacks.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Formats a list date with the company's date pattern.
     */
    @Override
    public String expDateFormat(String expenseDate) {
        return DateUtil.getListDateFormat(expenseDate, MasterData.getCompany().getDatePattern());
    }

    /**
     * A receipt icon counts only when the company attaches receipts at claim level; then the
     * header flag is enough, and only when it is off are local receipt rows queried.
     */
    @Override
    public boolean isReceiptAttached(ClaimDbm claim) {
        return companySettingsDao.isCompanyReceiptAttachmentAtClaimLevel() &&
                (claim.getHasAttachment() || isClaimHasReceiptAttachment(claim.getRowId()));
    }

    /**
     * True when at least one local receipt row has this claim's row id under "claimpk"; a null row
     * id gives false.
     */
    private boolean isClaimHasReceiptAttachment(String headerPk) {
        boolean hasAttachment = false;
        if (headerPk != null) {
            List<ReceiptDbm> receiptPkList = new ReceiptDbDao().getReceipts("claimpk", headerPk, null, null, null, null, null, null);
            if (receiptPkList != null && receiptPkList.size() > 0) {
                hasAttachment = true;
            }
        }
        return hasAttachment;
    }

    /**
     * Prepares and opens the receipts for the tapped claim. It stores the position, row id, S3
     * prefix and claim id in fields that the fetch task and the permission callback read later.
     * When the receipts util decides so, receipts are fetched through
     * FetchClaimReceiptsFromS3Async and the receipts screen is opened from its callback;
     * otherwise, when online and with storage permission, LoadFetchApprovalsReceiptsFromAmazonS3
     * fetches them.
     */
    @Override
    public void openReceiptForClaim(ClaimDbm selectedClaim, int position) {
        setNetConnectionAvailability();
        claimPosition = position;
        claimRowId = selectedClaim.getRowId();
        String companyOw = null;
        if (companySettingsDao.getCompanyId() != null) {
            companyOw = companySettingsDao.getCompanyId();
        }
        String claimId = selectedClaim.getClaimId();

        Log.d("Claim List", "\nOw: " + companyOw + "\nClaimId: " + claimId);
        // Receipt path in S3: <companyId>/C/<claimId>/
        if (companyOw != null && claimId != null) {
            // For example, company id "42" and claim id "1001" give "42/C/1001/".
            receiptPathInAmazonS3 = companyOw + "/C/" + claimId + "/";
        } else {
            receiptPathInAmazonS3 = null;
        }

        // remember the claim id in case permissions still have to be granted
        claimIdForLastClickedAttachmentIcon = claimId;

        if (amazonReceiptsUtil.approvalsNavigationDecision(claimRowId, "Claim", "1")) {
            new FetchClaimReceiptsFromS3Async(receiptPathInAmazonS3, false, claimRowId, () -> this, () -> {
                Intent allApprovalsReceipts = new Intent(getApplicationContext(), ApprovalsReceiptsActivity.class);
                allApprovalsReceipts.putExtra("strUserRole", "1");
                allApprovalsReceipts.putExtra("receiptId", claimRowId);
                allApprovalsReceipts.putExtra("receiptAttachmentLevel", "Claim");
                allApprovalsReceipts.putExtra("claimOrClaimItemId", claimId);
                this.startActivity(allApprovalsReceipts);
            }).execute();
        } else if (internetConnected) {
            // Without write permission nothing is fetched here; the stored claim id is what
            // onRequestPermissionsResult uses later.
            if (PermissionsUtil.canWriteLocalStorage(this, getApplicationContext())) {
                FetchReceiptsPermissionsGranted(claimId);
            }
        }
    }

    /**
     * Ticking a row enables the submit button and unticking disables it.
     */
    @Override
    public void claimSelected(int position, boolean checked) {
        enableSubmitButton(checked);
    }

    @Override
    public boolean showListCheckbox() {
        // Checkboxes are hidden while attaching receipts, on the dashboard item path and on
        // credit-card import.
        return !isAttachingReceipts && !isFromDashboardClaimItem && (routePathEnum != RoutePathEnum.IMPORT_CC_ITEM);
    }

    /**
     * If there are no claims to display, display the no claims message.
     */
    private void showNoClaimsMessage() {
        // It never hides the message; displayClaims and LoadAsync do that.
        if (claimList == null || claimList.size() == 0) {
            textViewNoClaimsList.setVisibility(View.VISIBLE);
        }
    }

    // Fetching approvals or receipt attachments from Amazon S3
    private class LoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String, String, Void> {

        /**
         * Created with the task on the UI thread and shown in onPreExecute.
         */
        private final ProgressDialog dialog = AlertDialogUtil.CreateProgressDialog(ExpClaimsListActivity.this);
        /**
         * Used only as an extra for the receipts screen; the S3 path and row id come from the
         * activity's fields.
         */
        private final String claimId;
        /**
         * Written in the background and read in onPostExecute; an exception during the fetch
         * counts as failure.
         */
        boolean fetchSucceeded = false;

        private LoadFetchApprovalsReceiptsFromAmazonS3(String claimId) {
            this.claimId = claimId;
        }

        //Before running code in the separate thread
        @Override
        protected void onPreExecute() {
            // Prevent device from going to sleep while fetching receipts.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The message was built in applyCustomLabel, so that must have run first.
            dialog.setMessage(fetchReceiptMessage);
            dialog.setCancelable(false);
            // Showing can throw when the window is gone; the failure is logged and the fetch
            // continues.
            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim list approval receipts async show dialog box");
            }
        }

        /**
         * The activity itself, needed for the dialog builder and for the cast to Activity when
         * going home.
         */
        private Context getContext() {
            return ExpClaimsListActivity.this;
        }

        //The code to be executed in the separate thread
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Reads the activity's receiptPathInAmazonS3 and claimRowId as they are when the
                // background work runs, so a later tap before then changes what is fetched.
                fetchSucceeded = amazonReceiptsUtil.fetchReceiptsServer(receiptPathInAmazonS3, claimRowId, "Claim", "1");
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim list approval receipts async fetch receipts");
                fetchSucceeded = false;
            }
            return null;
        }

        //Update the UI Thread when the background processing has completed
        @Override
        protected void onPostExecute(Void result) {
            // allow device to go to sleep again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim list approval receipts async dismiss dialog box");
                }
            }
            // On success the receipts screen opens with the row id, claim position and claim id;
            // on failure an alert is shown only when online, and its OK goes home. Offline, the
            // failure shows nothing.
            if (fetchSucceeded) {
                Intent allApprovalsReceipts = new Intent(getApplicationContext(), ApprovalsReceiptsActivity.class);
                allApprovalsReceipts.putExtra("receiptId", claimRowId);
                allApprovalsReceipts.putExtra("strUserRole", "1");
                allApprovalsReceipts.putExtra("claimPosition", claimPosition);
                allApprovalsReceipts.putExtra("receiptAttachmentLevel", "Claim");
                allApprovalsReceipts.putExtra("claimOrClaimItemId", claimId);
                startActivity(allApprovalsReceipts);
            } else {
                // if there is internet connection, display an alert indicating communication error.
                if (BaseActivity.checkInternetConnection()) {
                    AlertDialog.Builder builder = AlertDialogUtil.build(getContext());
                    builder.setMessage(labelService.applyStringLabel("claim.receipts",
                            SubApp.getApp().getString(R.string.user_receipts_failed_to_load)));
                    builder.setPositiveButton("OK", (dialog, which) -> BackUtil.backToHome((Activity) getContext()));
                    builder.show();
                }
            }
        }
    }

    /**
     * Fetches web claims on a background thread behind a non-cancellable progress dialog, then
     * reloads the list or reports the error.
     */
    private class LoadAsync extends AsyncTask<String, String, Void> {

        private final ProgressDialog dialog = AlertDialogUtil.CreateProgressDialog(ExpClaimsListActivity.this);
        /**
         * Stays "" when the fetch throws, which leads to the generic error in onPostExecute.
         */
        private String message = "";
        boolean flag;

        //Before running code in the separate thread
        @Override
        protected void onPreExecute() {
            // Prevent device from going to sleep while loading claims-to-display screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d("Claim List", "Upload async preExecute ");
            dialog.setMessage(fetchClaimMessage);
            dialog.setCancelable(false);
            // Hidden while loading; showNoClaimsMessage shows it again after the fetch if the list
            // is still empty.
            textViewNoClaimsList.setVisibility(View.GONE);
            try {
                dialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim list async show dialog box");
            }
        }

        public Activity getActivity() {
            return ExpClaimsListActivity.this;
        }

        //The code to be executed in the separate thread
        @Override
        protected Void doInBackground(String... params) {
            Log.d("Claim List", "Upload async doInBackGround ");

            Log.d("Claim List", "Upload async doInBackGround before data upload ");
            try {
                // The returned text is the outcome: "Successful fetch" means success, and other
                // values are matched in onPostExecute.
                message = new WSFetchAndUploadHelper().fetchAndParseClaimByStatusFilter("1");
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim list async fetch and parse claim");
            }
            Log.d("Claim List", "Upload async doInBackGround after data upload  message " + message);
            return null;
        }

        //Update the UI Thread when the background processing has completed
        @Override
        protected void onPostExecute(Void result) {

            Log.d("Claim List", "Upload async onpostexecute ");

            // Outcome by message: "Successful fetch" reloads the list; the account-locked text is
            // shown as is; "Access denied. Session Expired" shows nothing here; any other text or
            // null shows the generic error, which appears only when online. For example, the empty
            // message left by a thrown fetch gives the generic error.
            if (message != null && message.equalsIgnoreCase("Successful fetch")) {
                Log.d("Claim List", "Upload async onpostexecute success " + flag);
                dismissProgressDialog();
                setClaimsList();
            } else {
                dismissProgressDialog();
                if (message != null && !message.equalsIgnoreCase("Successful fetch")
                        && !message.equals("Access denied. Session Expired")) {
                    // Make sure progress dialog is removed from view before displaying error message.
                    dismissProgressDialog();
                    if (message.equalsIgnoreCase(SubApp.getApp().getString(R.string.account_locked_message))) {
                        displayAlertDialog(SubApp.getApp().getString(R.string.account_locked_message));
                    } else {
                        displayGenericErrorMessage();
                    }
                } else if (message == null || !message.equals("Access denied. Session Expired")) {
                    dismissProgressDialog();
                    displayGenericErrorMessage();
                }
            }

            // Display a message saying there are no claims to display if there are no claims.
            showNoClaimsMessage();
            // Allow the devices to go to sleep again after the claims-to-display screen is finished loading and screen is displayed
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * Skips the dialog when offline; otherwise its OK button goes to the home screen.
         */
        private void displayGenericErrorMessage() {
            if (!BaseActivity.checkInternetConnection()) {
                return;
            }
            AlertDialog.Builder builder = AlertDialogUtil.build(getActivity());
            builder.setMessage(SubApp.getApp().getString(R.string.user_connection_to_server_failed));
            builder.setPositiveButton("OK", (dialog, which) -> BackUtil.backToHome(getActivity()));
            builder.show();
        }

        /**
         * Dismissing can throw if the window is gone; the error is logged instead.
         */
        private void dismissProgressDialog() {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim list async dismiss dialog box");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows the first string passed to publishProgress as the dialog message.
            dialog.setMessage(values[0]);
        }

        /**
         * Used in place of the activity's one-argument version inside this task; it also skips
         * showing when the activity is finishing and logs any error from show.
         */
        private void displayAlertDialog(String message) {

            AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimsListActivity.this);
            builder.setMessage(message);

            builder.setCancelable(false);

            builder.setPositiveButton(
                    "OK",
                    (dialog, which) -> {
                    });

            try {
                if (!isFinishing()) {
                    builder.show();
                }
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim list async show alert box");
            }
        }
    }
}
