/*
 * Shows one expense claim, loaded from the local database by the key in the launching intent, as a
 * header with its details and a sorted list of its items. From here the user can open, add and
 * swipe-delete items, add or view receipts, and submit the claim. onCreate binds the views and
 * calls setDetails, which refreshes connection state, the web-resource flag, the claim, the item
 * list and the header; it then builds the list adapter, and onResume calls setDetails again so
 * edits made on other screens show here. Click handlers and the adapter, which holds this activity
 * as IClaimItemListActivity, set the receipt fields (claimOrClaimItemPk, receiptPathInAmazonS3,
 * claimOrClaimItemIdForReceiptsView). LoadFetchApprovalsReceiptsFromAmazonS3 reads those fields in
 * the background.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.ClaimItemListAdapter;
import com.tellatec.WebexpensesUI3.customListAdapter.IClaimItemListActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.FetchClaimReceiptsFromS3Async;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimItemEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.ClaimItemsDdiwDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimStatusDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ResourceTypeDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.CategoryDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentTypeInfo;
import com.tellatec.WebexpensesUI3.rewrite.models.ValidationResult;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.PaymentTypeValidationService;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.DateUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

import java.util.Collections;
import java.util.List;

/**
 * APP claims items list
 *
 * Description - This will display all the claim items of a claim.
 * 			   - Able to add claim item or receipt.
 */
public class ExpClaimClaimItemsListActivity extends BaseActivity implements IClaimItemListActivity, ClaimItemListAdapter.OnClaimItemListener{
	
	private RelativeLayout relativeLayoutClaim;
	private ImageView imageViewClaimEdit, imageViewClaimReceipt, imageViewClaimDraft, claimUploadFail;
	private TextView textViewName, textViewSubmittedAmount, textViewSubmittedCurrency,
			textViewSubmittedDate;
	/**
	 * Claim key taken from the intent; while it is null, the claim, resource type and item list
	 * are not loaded, and setDetailsOfClaimInLayout then closes the screen.
	 */
	private String strSelectedClaimPk;
	/**
	 * Cached result of the last setNetConnectionAvailability call; handlers that act on
	 * connectivity refresh it first, while layout code reads whatever setDetails last stored.
	 */
	private boolean netConnection;
	/**
	 * Items of the claim, sorted and renumbered 1..n by setClaimItemArrayList; null when there is
	 * no key or the DAO returns null.
	 */
	private List<ClaimItemDbm> claimItems;
	private ClaimItemListAdapter listAdapter;
	private ClaimDbm claimDbm;
	private final AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();
	private HeaderControl header = null;

	private final ClaimDbDao claimDbDao = new ClaimDbDao();
	private final ClaimItemDao claimItemDao = new ClaimItemDao();
	private final CompanySettingsDao companySettingsDao = new CompanySettingsDao();

	/**
	 * Key of the claim or item whose receipts are being fetched; written by the claim receipt
	 * click or through setClaimOrClaimItemPk, and read by the fetch task when it runs.
	 */
	private String claimOrClaimItemPk;
	private int intAppClaimItemPosition;
	private String receiptPathInAmazonS3;
	/**
	 * Set only when a claim key exists; it blocks adding items offline and chooses the follow-up
	 * path after a swipe delete.
	 */
	private boolean boolClaimResourceWeb; 			// used to indicate whether the claim is WEB
	private boolean isFromNotification;
	private boolean isFromPush;
	private boolean isFromRecentClaim;
	/**
	 * Set by deleteClaimItem and read right afterwards in the delete dialog's Yes handler.
	 */
	private boolean isClaimItemDeleted;
	private RoutePathEnum routePathEnum;

	/**
	 * The request code and the result code are both 1; onActivityResult closes this screen when
	 * the submit screen returns that result.
	 */
	private static final int REQUEST_CLAIM_SUBMIT = 1;
	private static final int RESULT_CLAIM_SUBMIT = 1;

	private String claimOrClaimItemIdForReceiptsView = null;

	private String fetchReceiptMessage;
	private String cannotSubmitSaveMessage;
	private String cannotSubmitSansItemMessage;
	private String cannotSubmitInvalidCategoryMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claimant_claim_claimitems_list);
		// Missing extras default to true for notification and push, so an intent with no extras
		// behaves as if opened from a push: back then opens the claims list.
		isFromNotification = getIntent().getBooleanExtra("isNotification",true);
		isFromPush = getIntent().getBooleanExtra("isFromPushNotification",true);
		isFromRecentClaim = getIntent().getBooleanExtra("isFromRecentClaim", false);
		// The order matters: views must be bound and the key read before setDetails fills them,
		// and setDetails must run before the adapter is built so the adapter receives the loaded
		// list.
		declareView();
		applyCustomLabel();
		getClaimPrimaryKeyFromIntent();
		setDetails();
		initialiseClaimItemList();
		
		// A non-editable claim gets a blocking dialog whose OK button goes back to home.
		boolean claimEditable = getIntent().getBooleanExtra("Editable", true);
		if(!claimEditable) {
			displaySubmittedAlertDialog();
		}

		// Tapping the claim header area opens claim editing; selectionOfClaimNavigation does its
		// own connection check.
		relativeLayoutClaim.setOnClickListener(view -> selectionOfClaimNavigation());
		ErrorLogger.log(String.format("Load claim item list screen. isFromNotifications: %s " +
				"isFromPush: %s isFromRecentClaim: %s",isFromNotification,isFromPush,isFromRecentClaim));
		// A route marked as a credit card item import confirms the import with a toast and, in
		// onBackPressed, sends back to the credit card item list.
		routePathEnum = RoutePathEnum.fromIntent(getIntent());
		if (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
			Resources resources = getResources();
			ToastUtil.showToast(ExpClaimClaimItemsListActivity.this,
					resources.getString(R.string.credit_card_item_import_success), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Find widgets by their Id's
	 */
	private void declareView() {
		imageViewClaimEdit = findViewById(R.id.claims_claim_edit);
		imageViewClaimReceipt = findViewById(R.id.claim_receipt);
		imageViewClaimDraft = findViewById(R.id.claim_draftimage);
		textViewName = findViewById(R.id.claims_claim_item_name);
		textViewSubmittedAmount = findViewById(R.id.claims_claim_item_amount);
		textViewSubmittedCurrency = findViewById(R.id.claims_claim_item_currency);
		header = findViewById(R.id.header);
		textViewSubmittedDate = findViewById(R.id.claims_claim_item_date);
		relativeLayoutClaim = findViewById(R.id.middle);
		claimUploadFail = findViewById(R.id.claim_failed_upload);
	}

	private void applyCustomLabel() {
		CustomLabelService customLabelService = new CustomLabelService();
		// Each message is the resource text after CustomLabelService substitutes the named label;
		// the invalid-category text receives two substitutions, category.title first and then
		// claim.title.
		fetchReceiptMessage = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));
		cannotSubmitSaveMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.cannot_submit_save));
		cannotSubmitSansItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.cannot_submit_sans_items));
        cannotSubmitInvalidCategoryMessage = customLabelService.applyStringLabel("category.title", SubApp.getApp().getString(R.string.cannot_submit_invalid_category));
		cannotSubmitInvalidCategoryMessage = customLabelService.applyStringLabel("claim.title", cannotSubmitInvalidCategoryMessage);
    }

	/**
	 * Get claim primary key
	 */
	private void getClaimPrimaryKeyFromIntent(){
		Intent intent = getIntent();
		// With no intent or no extra, strSelectedClaimPk keeps its previous value, which is null
		// on first creation.
		if(intent != null && intent.getStringExtra("strSelectedClaimPk") != null) {
			strSelectedClaimPk = getIntent().getStringExtra("strSelectedClaimPk");
		}
	}

	/**
	 * Set all claim details
	 */
	private void setDetails() {
		// Each step depends on the ones before it: the claim load and resource check need the key,
		// and the layout step uses both claimDbm and claimItems for the recalculated total, so the
		// item list must load before the header is filled.
		setNetConnectionAvailability();
		setClaimResourceType();
		setDetailsOfClaim();
		setClaimItemsList();
		setDetailsOfClaimInLayout();
	}

	/**
	 * Check internet connection
	 */
	@Override
	public void setNetConnectionAvailability() {
		/* Check connection */
		netConnection = checkInternetConnection();
	}

	/**
	 * Check resource type
	 */
	private void setClaimResourceType() {
		if(strSelectedClaimPk != null) {
			boolClaimResourceWeb = isResourceWeb(1, strSelectedClaimPk);	// Check if the claim or expense added online (web)
		}
	}

	/**
	 * Shared lookup used with resource type 1 for the claim key and 2 for claim item keys.
	 */
	private boolean isResourceWeb(int intResourceTypePk, String strComparePk) {
		ResourceTypeDao resourceTypeDao = new ResourceTypeDao();
		return resourceTypeDao.isResourceWeb(intResourceTypePk, strComparePk);
	}

	/**
	 * Get claim details
	 */
	private void setDetailsOfClaim() {
		if(strSelectedClaimPk != null) {
			claimDbm = claimDbDao.getAClaim(strSelectedClaimPk);
		}
	}

	/**
	 * Set claim items list
	 */
	private void setClaimItemsList() {
		setClaimItemArrayList();
		// Only runs when items exist; it can disable the add action button but never re-enables
		// it, so after setupNavigationBar it stays enabled unless an incompatible mix is found.
		if(claimItems != null && claimItems.size() > 0) {
			setWantRestrictNewItemsForMixedClaim(claimItems);
		}
		adjustSubmitButtonVisibility();
	}

	/**
	 * Set claim items in array list
	 */
	private void setClaimItemArrayList() {
		if(strSelectedClaimPk != null) {
			claimItems = claimItemDao.getClaimItemsOfClaim(strSelectedClaimPk, "1");
			if(claimItems != null) {
				// sort items on their item number
				Collections.sort(claimItems, (claimItem1, claimItem2) -> {
					if(claimItem1 == null || claimItem1.getItemNumber() == null) {
						return (claimItem2 == null || claimItem2.getItemNumber() == null) ? 0 : -1;
					}
					if(claimItem2 == null || claimItem2.getItemNumber() == null) {
						return 1;
					}
					return claimItem1.getItemNumber().compareTo(claimItem2.getItemNumber());
				});
				// reapply item numbers
				int i = 1;
				// Renumbers the in-memory objects in sorted order, so [null, 1, 3] shows as 1, 2,
				// 3; Collections.sort is stable, so items with equal numbers keep their relative
				// order.
				for(ClaimItemDbm claimItemDbm : claimItems) {
					claimItemDbm.setItemNumber(i);
					i++;
				}
			}
			// On the first call from onCreate the adapter does not exist yet, and
			// initialiseClaimItemList passes the list in instead. On later calls, such as from
			// onResume or after deleting the last item (null list), the adapter is given the new list here.
			if(listAdapter != null) {
				listAdapter.setDataSet(claimItems);
			}
		}
	}

	private void setWantRestrictNewItemsForMixedClaim(List<ClaimItemDbm> listOfItems) {
		if(listOfItems == null) {
			return;
		}
		// disable adding items when the items' payment types are incompatible with cash
		PaymentTypeInfo paymentTypeInfo = new PaymentTypeValidationService().getPaymentTypeInfo(MasterData.getCompany(), listOfItems);
		if(new PaymentTypeValidationService().incompatiblePaymentType(paymentTypeInfo, PaymentMethod.CASH)) {
			navBarControl.enableActionButton(false);
		}
	}

	/**
	 * Adjust submit button visibility
	 */
	private void adjustSubmitButtonVisibility() {
		boolean showSubmitButton = false;
		if (claimItems != null && claimItems.size() > 0) {
			showSubmitButton = true;
		}
		// Visibility and enabled state both follow whether at least one item exists, so an empty
		// claim shows no submit button.
		navBarControl.showFloatingButton(showSubmitButton);
		navBarControl.enableFloatingButton(showSubmitButton);
	}

	/**
	 * Set claim details in layout
	 */
	private void setDetailsOfClaimInLayout() {
		// No claim row (missing key or deleted claim) closes the screen; every step below assumes
		// claimDbm is non-null.
		if (claimDbm == null) {
			finish();
			return;
		}
		imageViewClaimEdit.setOnClickListener( view -> {
			/* Check internet connection */
			if (!checkInternetConnection()) {
				displayAlertForAbsenceOfInternetConnection();
			} else {
				selectionOfClaimNavigation();
			}
		});
		if(claimDbm.getName() != null) {
			textViewName.setText(claimDbm.getName());
			textViewName.setVisibility(View.VISIBLE);
		} else {
			textViewName.setVisibility(View.GONE);
		}
		// recalculate the expense total so that what we show matches the total of all the lines.
		if (claimItems != null && claimItems.size() > 0) {
			try {
				CategoryDao categoryDao = new CategoryDao();
				CategoryDaoEi categoryDaoEi = new CategoryDaoEi();
				double calculatedTotal = 0.0;
				for (ClaimItemDbm item : claimItems) {
					Double itemAmount = NumberHandlerDao.safeMoneyStringToDouble(item.getAmount(), 0.0);
					if (categoryDao.getBoolCategoryHeader(item.getCategoryId(), categoryDaoEi.getNegateCategory(), true)){
						// Only positive amounts are flipped, so an amount already stored as
						// negative in a negating category stays negative.
						if (itemAmount > 0) {
							itemAmount = -1 * itemAmount;
						}
					}
					Double itemFxRate = NumberHandlerDao.safeMoneyStringToDouble(item.getFxRate(), 1.0);
					calculatedTotal += NumberHandlerDao.round(itemAmount / itemFxRate, 2);
				}
				String recalculatedTotalString = NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(calculatedTotal);
				// The comparison is on strings, so a stored "5" against a computed "5.00" also
				// triggers a write; the update sends a ClaimDbm holding only the total, keyed by
				// the claim's row id.
				if (claimDbm.getExpenseTotal() == null || !recalculatedTotalString.equals(claimDbm.getExpenseTotal())) {
					ClaimDbm updatedClaimDbm = new ClaimDbm();
					updatedClaimDbm.setExpenseTotal(recalculatedTotalString);
					claimDbDao.manipulateClaim(updatedClaimDbm, claimDbm.getRowId(), CrudOperation.UPDATE);
					claimDbm.setExpenseTotal(recalculatedTotalString); // update the claim in memory so that we don't have to fetch it from DB again
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex, "Claim expense total recalculation error");
			}
		}
		textViewSubmittedAmount.setText(claimDbm.getExpenseTotal() != null ? claimDbm
				.getExpenseTotal() : "0.00");
		textViewSubmittedAmount.setVisibility(View.VISIBLE);

		// The currency label comes from the company's base currency in MasterData, not from the
		// claim.
		String strClaimCurrency = MasterData.getBaseCurrency().getCurrencyCode();
		if (strClaimCurrency != null) {
			textViewSubmittedCurrency.setText(strClaimCurrency);
			textViewSubmittedCurrency.setVisibility(View.VISIBLE);
		} else {
			textViewSubmittedCurrency.setVisibility(View.GONE);
		}
		// The " (Offline)" suffix reflects the connection state cached by the latest setDetails
		// call.
		if (claimDbm.getClaimNumber() != null) {
			if (netConnection) {
				header.setIdText(claimDbm.getClaimNumber());
			} else {
				header.setIdText(claimDbm.getClaimNumber() + " (Offline)");
			}
		}
		else {
			if(!netConnection){ // set this to NA if no internet
				header.setIdText("NA (Offline)");
			} else {
				header.setIdText("NA");
			}
		}

		if (claimDbm.getClaimStatus() != null) {
			ClaimStatusDao claimStatusDao = new ClaimStatusDao();
			// The status text is placed in the view held as textViewSubmittedDate.
			textViewSubmittedDate.setText(claimStatusDao
					.getStrClaimStatus(claimDbm.getClaimStatus()));
			textViewSubmittedDate.setVisibility(View.VISIBLE);
		} else {
			textViewSubmittedDate.setVisibility(View.GONE);
		}
			/* Receipt icon */
		if (companySettingsDao.isCompanyReceiptAttachmentAtClaimLevel()
				&& (claimDbm.getHasAttachment() || isClaimOrItemHasReceiptAttachment(
				claimDbm.getRowId(), false))) {
			imageViewClaimReceipt.setVisibility(View.VISIBLE);
		} else {
			imageViewClaimReceipt.setVisibility(View.GONE);
		}

		/* Receipt onclick */
		imageViewClaimReceipt.setOnClickListener(view -> {
			setNetConnectionAvailability(); // Set connection net availability
			claimOrClaimItemPk = claimDbm.getRowId();
			String strCompanyId = null; // owning company id
			if (companySettingsDao.getCompanyId() != null) {
				strCompanyId = companySettingsDao.getCompanyId();
			}
			String claimId = claimDbm.getClaimId();
			Log.d("Claim Item List", "\nOw: " + strCompanyId + "\nClaimId: " + claimId);
			receiptPathInAmazonS3 = null;
			if (strCompanyId != null && claimId != null) {
				// for company id in the case of receipts use the owning company id
				receiptPathInAmazonS3 = strCompanyId + "/C/" + claimId + "/";
			}
			// A true decision fetches through FetchClaimReceiptsFromS3Async, whose callback opens
			// the receipt viewer. Otherwise, a fetch starts only when online and storage
			// permission is available; when offline, the click does nothing.
			boolean boolApprovalsNavigationDecision = getAmazonReceiptsUtil()
					.approvalsNavigationDecision(claimOrClaimItemPk, "Claim", "1");
			/* Claim id passed on to the receipts screen */
			claimOrClaimItemIdForReceiptsView = claimDbm.getClaimId();
			if (boolApprovalsNavigationDecision) {
				FetchClaimReceiptsFromS3Async claimReceiptsFromS3Async = new FetchClaimReceiptsFromS3Async(receiptPathInAmazonS3, false, strSelectedClaimPk,
						()-> this,
						()->{
							Intent intentApprovalsReceiptView = new Intent(getApplicationContext(), ApprovalsReceiptsActivity.class);
							intentApprovalsReceiptView.putExtra("strUserRole", "1");
							intentApprovalsReceiptView.putExtra("receiptId", claimOrClaimItemPk);
							intentApprovalsReceiptView.putExtra("receiptAttachmentLevel", "Claim");
							intentApprovalsReceiptView.putExtra("claimOrClaimItemId", claimDbm.getClaimId());
							startActivity(intentApprovalsReceiptView);
						});
				claimReceiptsFromS3Async.execute();
			} else {
				if (netConnection) {
					// When this check returns false, the fetch can start only later from
					// onRequestPermissionsResult.
					if (PermissionsUtil.canWriteClaimReceiptsToLocalStorage(ExpClaimClaimItemsListActivity.this, getApplicationContext())) {
						FetchReceiptsPermissionsGranted(true);
					}
				}
			}
		});
			/* Draft icon */
		if (claimDbm.getDraft() != null && claimDbm.getDraft().equalsIgnoreCase("1")) {
			imageViewClaimDraft.setVisibility(View.VISIBLE);
			if(claimDbm.getSyncError() != null && claimDbm.getSyncError() >= 1) {
				// this claim wasn't uploaded
				claimUploadFail.setVisibility(View.VISIBLE);
			} else {
				// no sync error recorded for this claim
				claimUploadFail.setVisibility(View.GONE);
			}
		} else {
			imageViewClaimDraft.setVisibility(View.GONE);
			claimUploadFail.setVisibility(View.GONE);
		}
	}
	/**
	 * Delegates the credit card checks to CategoryUtil, shows the failure message in a dialog, and
	 * returns the same validity so submitClick can stop.
	 */
	private boolean validateCreditCardItems(ClaimDbm claimDbm, List<ClaimItemDbm> claimItems) {

		ValidationResult validationResult = CategoryUtil.validateCreditCardItems(claimDbm, claimItems, cannotSubmitInvalidCategoryMessage,"1");

		if(!validationResult.isValid()) {
			displayAlertDialog(validationResult.getMessage());
		}
		return validationResult.isValid();
	}

	/**
	 * Claim item click event
	 */
	@Override
	public void claimItemClicked(int intClaimItemPosition) {
		if (!checkInternetConnection()) {
			/* Display an alert if there is no internet connection */
			displayAlertForAbsenceOfInternetConnection();
		} else {
			setNetConnectionAvailability();
			/* Check claim item list size */
			if(claimItems != null && claimItems.size() > 0) {
				/* Navigate to claim item details */
				if(claimItems.get(intClaimItemPosition) != null) {
					if(claimItems.get(intClaimItemPosition).getRowId() != null) {
						// see if this claim item has any child items or attendees
						List<AttendeeDbm> listOfAttendees = getAttendeeFromDb(claimItems.get(intClaimItemPosition).getRowId());
						int intTotalAttendeeCount = 0;
						if(listOfAttendees != null && listOfAttendees.size() > 0) {
							intTotalAttendeeCount = listOfAttendees.size();
						}
						List<ClaimItemDbm> splitItemsList = getSplitClaimItemsFromDb(claimItems.get(intClaimItemPosition).getRowId());
						int intSplitItemCount = 0;
						if(splitItemsList != null && splitItemsList.size() > 0) {
							intSplitItemCount = splitItemsList.size();
						}

						// items without attendees or split items open directly
						if(intTotalAttendeeCount == 0 && intSplitItemCount == 0) {
							navigateToClaimItem(intClaimItemPosition);
						} else {
	                        /* Online and not a draft: web items are loaded by the edit fetcher,
	                        other items are opened from the device */
							if (netConnection && (claimItems.get(intClaimItemPosition).getDraft() == null
									|| !claimItems.get(intClaimItemPosition).getDraft().equalsIgnoreCase("1"))) {
								if (netConnection) {
									boolean isWeb = isResourceWeb(2, claimItems.get(intClaimItemPosition).getRowId());
									if (isWeb) {
										LoadAsyncOfClaimItemEditFetcher loadAsyncOfClaimItemEditFetcher = new LoadAsyncOfClaimItemEditFetcher(claimItems.get(intClaimItemPosition),
												claimDbm, ()-> getApplicationContext(), ()-> this, "1");
										loadAsyncOfClaimItemEditFetcher.execute();
									} else {
										Intent intentClaimItemEdit = new Intent(getApplicationContext(), ExpClaimItemsAddEditActivity.class);
										intentClaimItemEdit.putExtra("strSelectedClaimPk", strSelectedClaimPk);
										intentClaimItemEdit.putExtra("strSelectedClaimItemPk", claimItems.get(intClaimItemPosition).getRowId());
										if (CompanySettingsDao.isLineItemApproveEnabled()) {
											intentClaimItemEdit.putExtra("claimApproverId", claimDbm.getApproverId());
											intentClaimItemEdit.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
										}
										startActivity(intentClaimItemEdit);
									}
								}
							} else {
								Intent intentClaimItemEdit = new Intent(getApplicationContext(), ExpClaimItemsAddEditActivity.class);
								intentClaimItemEdit.putExtra("strSelectedClaimPk", strSelectedClaimPk);
								intentClaimItemEdit.putExtra("strSelectedClaimItemPk", claimItems.get(intClaimItemPosition).getRowId());
								// web claim items open read only, attendees included
								if(isResourceWeb(2, claimItems.get(intClaimItemPosition).getRowId())) {
									intentClaimItemEdit.putExtra("isAttendeeReadOnly", 1);
									intentClaimItemEdit.putExtra("readOnly", "1");
								}
								if (CompanySettingsDao.isLineItemApproveEnabled()) {
									intentClaimItemEdit.putExtra("claimApproverId", claimDbm.getApproverId());
									intentClaimItemEdit.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
								}
								startActivity(intentClaimItemEdit);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Navigate to claim item screen
	 * @param intClaimItemPosition
	 */
	private void navigateToClaimItem(int intClaimItemPosition) {
		// Web items open read-only when offline; every other case opens the editor normally.
		// Nothing happens when claimDbm is null.
		if(claimDbm != null) {
			if(!netConnection && isResourceWeb(2, claimItems.get(intClaimItemPosition).getRowId())) {
				Intent intentClaimItemEdit = new Intent(getApplicationContext(), ExpClaimItemsAddEditActivity.class);
				intentClaimItemEdit.putExtra("strSelectedClaimPk", strSelectedClaimPk);
				intentClaimItemEdit.putExtra("strSelectedClaimItemPk", claimItems.get(intClaimItemPosition).getRowId());
				if (CompanySettingsDao.isLineItemApproveEnabled()) {
					intentClaimItemEdit.putExtra("claimApproverId", claimDbm.getApproverId());
					intentClaimItemEdit.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
				}
				intentClaimItemEdit.putExtra("readOnly", "1");
				startActivity(intentClaimItemEdit);
			} else {
				Intent intentClaimItemEdit = new Intent(getApplicationContext(), ExpClaimItemsAddEditActivity.class);
				intentClaimItemEdit.putExtra("strSelectedClaimPk", strSelectedClaimPk);
				intentClaimItemEdit.putExtra("strSelectedClaimItemPk", claimItems.get(intClaimItemPosition).getRowId());
				if (CompanySettingsDao.isLineItemApproveEnabled()) {
					intentClaimItemEdit.putExtra("claimApproverId", claimDbm.getApproverId());
					intentClaimItemEdit.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
				}
				startActivity(intentClaimItemEdit);
			}
		}
	}

	/**
	 * Get attendee from local DB
	 * @param strClaimItemPk
	 * @return list of attendees
	 */
	private List<AttendeeDbm> getAttendeeFromDb(String strClaimItemPk) {
		// A null key returns null rather than an empty list, which callers treat as zero
		// attendees.
		List<AttendeeDbm> listOfAttendees = null;
		if (strClaimItemPk != null) {
			AttendeeDbDao attendeeDbDao = new AttendeeDbDao();
			listOfAttendees = attendeeDbDao.getArrListOfAttendee(strClaimItemPk, "1");
		}
		return listOfAttendees;
	}

	/**
	 * Get split claim item from local DB
	 * @param strClaimItemPk
	 * @return list of split claim item
	 */
	private List<ClaimItemDbm> getSplitClaimItemsFromDb(String strClaimItemPk) {
		// Same null-key rule as getAttendeeFromDb, for split items of the given item.
		List<ClaimItemDbm> splitClaimItemsList = null;
		if (strClaimItemPk != null) {
			splitClaimItemsList = claimItemDao.getSplitClaimItems(strClaimItemPk, "1");
		}
		return splitClaimItemsList;
	}

	/**
	 * Initialise claim item list
	 */
	private void initialiseClaimItemList() {
		/* Set list adapter */
		listAdapter = new ClaimItemListAdapter(claimItems, this, this);
		RecyclerView recyclerView = findViewById(R.id.claim_item_recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(listAdapter);
		RecyclerViewUtil.addDivider(this, recyclerView);
		RecyclerViewUtil.addFooter(this, recyclerView);
		configureSwipe(recyclerView);
	}

	private void configureSwipe(RecyclerView claimItemRecyclerView) {
		// Every row gets one red delete button that calls validateAndDelete with the swiped
		// position, and allowSwipe lets every row swipe.
		new SwipeHelper(this, claimItemRecyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4), 4) {
			@Override
			public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buffer, List<SwipeButton> deleteButtons) {
				deleteButtons.add(new SwipeButton(ExpClaimClaimItemsListActivity.this,
						R.drawable.ic_delete,
						Color.parseColor("#FF595A"),
						position -> validateAndDelete(position)));
			}
			@Override
			public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		};
	}

	/**
	 * Use this call back method after checking fetch permissions
	 */
	@Override
	public void FetchReceiptsPermissionsGranted(boolean isClaim) {
		// isClaim selects claim-level or item-level receipts; the task reads the receipt fields
		// current at execution.
		LoadFetchApprovalsReceiptsFromAmazonS3 asyncFetchApprovalsReceiptsFromAmazonS3 = 
	    		  new LoadFetchApprovalsReceiptsFromAmazonS3(isClaim);
		asyncFetchApprovalsReceiptsFromAmazonS3.execute();
	}

	/**
	 * Fetch receipts once all requested permissions are granted;
	 * request code 21 fetches claim receipts, 20 claim item receipts
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array counts as not granted, and any single denial blocks the
		// fetch; the claim receipts code selects a claim-level fetch, the other code an item-level
		// one.
		if ((requestCode == PermissionsUtil.localStorageClaimItemReceiptsCode || requestCode == PermissionsUtil.localStorageClaimReceiptsCode) && grantResults != null) {
			boolean allGranted = grantResults.length > 0;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
					break;
				}
			}
			if (allGranted) {
				FetchReceiptsPermissionsGranted(requestCode == PermissionsUtil.localStorageClaimReceiptsCode);
			}
		}
	}

	/**
	 * Asynchronous class to fetch claim items receipts from Amazon
	 */
	private class LoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String, String, Void>  {

		/* Progress Dialog Box */
		private final ProgressDialog dialog = AlertDialogUtil.CreateProgressDialog(ExpClaimClaimItemsListActivity.this);
		/* Fetch claim receipts from amazon */
		boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;

		/* Boolean to decide type */
		boolean isClaimOrItem;

		public LoadFetchApprovalsReceiptsFromAmazonS3(boolean isClaimOrItem) {
			this.isClaimOrItem = isClaimOrItem;
		}

		@Override
		protected void onPreExecute() {
			/* Display progress dialog box */
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			dialog.setMessage(fetchReceiptMessage);
			dialog.setCancelable(false);
			try {
				dialog.show();
			} catch (Exception ex) {
				ErrorLogger.log(ex, "Claim items list fetch show dialog box error");
			}
		}

		@Override
		protected Void doInBackground(String... strings) {
			try {
				/* Fetch claim receipts from amazon S3 */
				if (isClaimOrItem) {
					// The level string passed, "Claim" or "ClaimItem", follows isClaimOrItem and
					// matches the receiptAttachmentLevel extra set in onPostExecute.
					boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil
							.fetchReceiptsServer(receiptPathInAmazonS3, claimOrClaimItemPk,
									"Claim", "1");
				} else {
					boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil
							.fetchReceiptsServer(receiptPathInAmazonS3, claimOrClaimItemPk,
									"ClaimItem", "1");
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex, "Claim items list fetch receipts error");
				// Any exception leaves the result false, so onPostExecute does not navigate.
				boolFetchApprovalsReceiptsFromAmazonS3 = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (dialog.isShowing()) {
				/* Dismiss progress dialog box */
				try {
					dialog.dismiss();
				} catch (Exception ex) {
					ErrorLogger.log(ex, "Claim items list fetch dismiss dialog box error");
				}
			}
			if (boolFetchApprovalsReceiptsFromAmazonS3) {
				/* Move to receipt display */
				Intent intentApprovalsReceiptView = new Intent(ExpClaimClaimItemsListActivity.this.getApplicationContext(),
						ApprovalsReceiptsActivity.class);
				intentApprovalsReceiptView.putExtra("receiptId", claimOrClaimItemPk);
				intentApprovalsReceiptView.putExtra("strUserRole", "1");
				// Passes the position last stored through setIntAppClaimItemPosition, which stays
				// 0 if it was never set.
				intentApprovalsReceiptView.putExtra("claimPosition", intAppClaimItemPosition);
				intentApprovalsReceiptView.putExtra("claimOrClaimItemId", claimOrClaimItemIdForReceiptsView);
				if (isClaimOrItem) {
					intentApprovalsReceiptView.putExtra("receiptAttachmentLevel", "Claim");
				} else {
					intentApprovalsReceiptView.putExtra("receiptAttachmentLevel", "ClaimItem");
				}
				startActivity(intentApprovalsReceiptView);
			}
		}
	}

	/**
	 * Offline calling method for Selection of claim navigation
	 */
	protected void selectionOfClaimNavigation() {
		/* Set connection net availability */
		setNetConnectionAvailability();
		/* Navigate to edit claim */
		if (!netConnection) {
			/* Display an alert if there is no internet connection */
			displayAlertForAbsenceOfInternetConnection();
		} else {
			// Opens the claim editor for the same claim key; the caller has already refreshed
			// netConnection.
			Intent intentClaimEdit = new Intent(this, ExpClaimAddEditActivity.class);
			intentClaimEdit.putExtra("strSelectedClaimPk", strSelectedClaimPk);
			startActivity(intentClaimEdit);
		}
	}
	
	/**
	 * Format a date into the company's default date pattern
	 */
	@Override
	public String expDateFormat(String strData){
		// Formats using the company's date pattern from MasterData.
		String date = DateUtil.getListDateFormat(strData, MasterData.getCompany().getDatePattern());
		return date;
	}

	/**
	 * Get the selected back activity data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the submit screen's result code 1 closes this screen; cancelling returns here
		// unchanged.
		if (requestCode == REQUEST_CLAIM_SUBMIT && resultCode == RESULT_CLAIM_SUBMIT) {
			finish();
		}
	}

	/**
	 * Check if claim or item has receipt attachment
	 */
	@Override
	public boolean isClaimOrItemHasReceiptAttachment(String claimOrClaimItemPk, boolean isClaimItem) {
		// Looks up local receipt rows by the claimitempk or claimpk column, depending on
		// isClaimItem; true when at least one row exists, and false for a null key.
		boolean isReceiptAttachment = false;
		if(claimOrClaimItemPk != null) {
			List<ReceiptDbm> listReceipts = null;
			ReceiptDbDao receiptDbDao = new ReceiptDbDao();
			if(isClaimItem) {
				listReceipts = receiptDbDao.getReceipts("claimitempk", claimOrClaimItemPk, null, null, null, null, null, null);
			} else {
				listReceipts = receiptDbDao.getReceipts("claimpk", claimOrClaimItemPk, null, null, null, null, null, null);
			}
			if(listReceipts != null && listReceipts.size() > 0) {
				isReceiptAttachment = true;
			}
		}
		return isReceiptAttachment;
	}

	/**
	 * Update claim as draft
	 */
	private void updateClaim() {
		// Writes a partial ClaimDbm carrying only the draft flag; deleteClaimItem calls it after
		// marking a web item deleted, so the claim is flagged as a draft too.
		if(strSelectedClaimPk != null) {
			ClaimDbm claimDbm = new ClaimDbm();
			claimDbm.setDraft("1");
			claimDbDao.manipulateClaim(claimDbm, strSelectedClaimPk, CrudOperation.UPDATE);
		}
	}
	
	/**
     * Displays Validation required alert
     * @param message - message to display
     */
    private void displayAlertDialog(String message) {
		AlertDialog.Builder builder = AlertDialogUtil.build(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The OK button only closes the dialog.
        builder.setPositiveButton("OK", (dialog, which) -> { });
        builder.show();
    }

    
    @Override
    protected void onResume() {
    	super.onResume();
		// Runs right after onCreate as well as on every return from another screen, reloading the
		// claim and items and rewriting the stored total if it changed.
		setDetails();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Set receipt id for claim or claim item
	 */
	@Override
	public void setClaimOrClaimItemIdForReceiptsView(String claimOrClaimItemIdForReceiptsView) {
		// Called through IClaimItemListActivity; the adapter receives this activity as that
		// interface in initialiseClaimItemList.
		this.claimOrClaimItemIdForReceiptsView = claimOrClaimItemIdForReceiptsView;
	}

	/**
	 * Get claim details
	 */
	@Override
	public ClaimDbm getClaimDbm() {
		return claimDbm;
	}
	
	/**
	 * Get company settings Dao
	 */
	@Override
	public CompanySettingsDao getCompanySettingsDao() {
		return companySettingsDao;
	}

	/**
	 * Set claim list position
	 */
	@Override
	public void setIntAppClaimItemPosition(int intAppClaimItemPosition) {
		this.intAppClaimItemPosition = intAppClaimItemPosition;
	}

	@Override
	public void setClaimOrClaimItemPk(
			String claimOrClaimItemPk) {
		this.claimOrClaimItemPk = claimOrClaimItemPk;
	}

	@Override
	public String getClaimOrClaimItemPk() {
		return claimOrClaimItemPk;
	}

	@Override
	public void setReceiptPathInAmazonS3(String receiptPathInAmazonS3) {
		this.receiptPathInAmazonS3 = receiptPathInAmazonS3;
	}

	@Override
	public AmazonReceiptsUtil getAmazonReceiptsUtil() {
		return amazonReceiptsUtil;
	}

	@Override
	public boolean getNetConnection() {
		return netConnection;
	}

	/**
	 * Get claim details to refresh
	 */
	private LoadAsyncOfClaimEditFetcher getRefreshClaimFetcher() {
		// Returns null unless the company's mileage rate version equals 5, the claim is a web
		// claim and it exists in the local database; callers must accept a null fetcher.
		LoadAsyncOfClaimEditFetcher loadAsyncOfClaimEditFetcher = null;
		if (MasterData.getCompany().getMileageRateVersion().equals(5)) {
			ClaimDao claimDao = new ClaimDao();
			if (claimDao.isWebClaim(strSelectedClaimPk)) {
				ClaimDbm claimDbm = claimDao.getAClaimFromLocalDb(strSelectedClaimPk);
				if (claimDbm != null) {
				loadAsyncOfClaimEditFetcher = new LoadAsyncOfClaimEditFetcher(claimDbm,
						(IAsyncContextProvider) ()-> getApplicationContext(), "1", false,
						false, false,
						RoutePathEnum.NOT_SET);
				}
			}
		}
		return loadAsyncOfClaimEditFetcher;
	}

	@Override
	public void onBackPressed() {
		// These checks are independent, so more than one may start an activity; only the
		// notification branch calls super.onBackPressed, and only the import branch calls finish.
		if(handleBackPressOnNavigationDrawer()) {
			Intent intentClaimsList = new Intent(getApplicationContext(),ExpClaimsListActivity.class);
			startActivity(intentClaimsList);
		}
		if(isFromNotification) {
			/* Move to claims list or messages */
			Intent intentReportList = null;
			if (isFromPush) {
				intentReportList = new Intent(this, ExpClaimsListActivity.class);
			} else {
				intentReportList = new Intent(this, MessagesScreenActivity.class);
			}
			startActivity(intentReportList);
			super.onBackPressed();
		}
		if(isFromRecentClaim) {
			BackUtil.backToHome(this);
		}
		if (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
			Intent ccItemListIntent = new Intent(this, CreditCardItemsListActivity.class);
			startActivity(ccItemListIntent);
			finish();
		}

	}

	/** Displays alert if the claim is previously submitted
	 */
	private void displaySubmittedAlertDialog() {
		AlertDialog.Builder builder = AlertDialogUtil.build(this);
		builder.setMessage("Claim has already been submitted.");
		builder.setCancelable(false);
		// OK returns to home through BackUtil with this activity.
		builder.setPositiveButton("OK", (dialog, which)-> BackUtil.backToHome(getActivityInstance()));
		builder.show();
	}

	@Override
	protected void setupNavigationBar() {
		// The add action and submit button start enabled; setDetails then hides or disables submit
		// when there are no items, and may disable add for incompatible payment types.
		super.setupNavigationBar();
		navBarControl.configureActionButton(NavBarActionButtonType.ADD, null);
		navBarControl.enableActionButton(true);
		navBarControl.configureFloatingButton(SubApp.getApp().getString(R.string.submit_txt), this::submitClick);
		navBarControl.enableFloatingButton(true);
		navBarControl.addMenuItem(SubApp.getApp().getString(R.string.add_receipt_nav), this::addReceiptClick, ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_camera), R.drawable.ic_camera);
		navBarControl.addMenuItem(SubApp.getApp().getString(R.string.add_claim_item), this::addClaimItemClick, ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_add), R.drawable.ic_add);
		navBarControl.enableMenu(true);
	}

	/**
	 * Add new claim item
	 */
	private void addClaimItemClick(View v) {
		// Only web claims need a connection to add items; local claims can add items offline.
		setNetConnectionAvailability();
		/* If this is a web claim and there is no connectivity to server, stop further processing */
		if (!netConnection && boolClaimResourceWeb) {
			displayAlertForAbsenceOfInternetConnection();
			return;
		} else {
			/* Navigate to Claim Add & Edit screen */
			Intent intentClaimItemAdd = new Intent(getApplicationContext(), ExpClaimItemsAddEditActivity.class);
			intentClaimItemAdd.putExtra("strSelectedClaimPk", strSelectedClaimPk);
			// claimDbm is read here, which relies on setDetailsOfClaimInLayout having closed the
			// screen if no claim was found.
			if (CompanySettingsDao.isLineItemApproveEnabled()) {
				intentClaimItemAdd.putExtra("claimApproverId", claimDbm.getApproverId());
				intentClaimItemAdd.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
			}
			ErrorLogger.log("User clicked add claim item from claim items list plus button");
			startActivity(intentClaimItemAdd);
		}
	}

	/**
	 * Submit button click
	 */
	private void submitClick(View v) {
		/* Set connection net availability */
		setNetConnectionAvailability();
		/* Navigate to Submit claim screen */
		if (netConnection) {
			/* Check for draft claim */
			if (claimDbm != null && "1".equals(claimDbm.getDraft())) {
				displayAlertDialog(cannotSubmitSaveMessage);
			} else {
				if (claimDbm != null) {
					if (claimItems == null || claimItems.size() == 0) {
						displayAlertDialog(cannotSubmitSansItemMessage);
						return;
					}
						/* validate credit card items */
						if (!validateCreditCardItems(claimDbm,claimItems)) {
							return;
						}
						Intent intentReportSubmit = new Intent(getApplicationContext(), ClaimSubmitActivity.class);
						intentReportSubmit.putExtra("claimDbm", claimDbm);
						intentReportSubmit.putExtra("isClaimClaimItem", "true");
						ErrorLogger.log("User clicked submit claim from claim items list screen");
						startActivityForResult(intentReportSubmit, REQUEST_CLAIM_SUBMIT);
				} else {
					displayAlertDialog(SubApp.getApp().getString(R.string.please_select_one_item));
				}
			}
		} else {
			/* Display an alert if there is no internet connection */
			displayAlertForAbsenceOfInternetConnection();
		}
	}

	/**
	 * Add new receipt
	 * @param v
	 */
	private void addReceiptClick(View v) {
		// Claim extras are added only when the company attaches receipts at claim item level;
		// otherwise the camera opens without the claim key.
		Intent intentCamera = new Intent(getApplicationContext(), CameraActivity.class);
		/* Receipt attachment at claim item */
		if(MasterData.getCompany().getAttachmentsAtClaimItem()) {
			/* Attach the receipt within this claim */
			intentCamera.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(),true);
			intentCamera.putExtra(JourneyKeyEnum.ACR.getKey(),true);
			intentCamera.putExtra("shortcut",false);
			intentCamera.putExtra("strSelectedClaimPk",strSelectedClaimPk);
			if (CompanySettingsDao.isLineItemApproveEnabled()) {
				intentCamera.putExtra("claimApproverId", claimDbm.getApproverId());
				intentCamera.putExtra("claimAccountsClerkId", claimDbm.getAccountsClerkId());
			}
		}
		ErrorLogger.log("User clicked add receipt item from claim items list screen plus button");
		startActivity(intentCamera);
	}

	@Override
	public void onClaimItemClick(int position) {
		claimItemClicked(position);
	}

	/**
	 * On swipe claim item deletion
	 */
	private void validateAndDelete(int intClaimItemPosition) {
		// Uses the adapter's current item at the swiped position; a receipt counts as present from
		// either the item's attachment flag or a local receipt row.
		ClaimItemDbm claimItemDbm = listAdapter.get(intClaimItemPosition);
		boolean isReceiptAttachment = false;
		if((claimItemDbm.getHasAttachment() != null && claimItemDbm.getHasAttachment())
				|| isClaimOrItemHasReceiptAttachment(claimItemDbm.getRowId(), true)) {
			isReceiptAttachment = true;
		}
		CustomLabelService customLabelService = new CustomLabelService();
		// The receipts text receives the claim.receipts substitution twice, then both texts
		// receive the claim.title substitution.
		String mileageListOkToDeleteText = isReceiptAttachment ?
				customLabelService.applyStringLabel("claim.receipts", customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.claim_item_list_ok_to_delete_with_receipts)))
				: getText(R.string.mil_list_ok_to_delete).toString();
		mileageListOkToDeleteText = customLabelService.applyStringLabel("claim.title", mileageListOkToDeleteText);
		AlertDialog.Builder builder = AlertDialogUtil.build(this);
		builder.setMessage(mileageListOkToDeleteText);
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", (dialog, which) -> {
			// Local claims reload in place and confirm the deletion. Online web claims either
			// resync through ClaimItemsDdiwDao, when the item existed locally, or go to the claims
			// list. Offline web claims get no further action after the item is marked.
			deleteClaimItem(claimItemDbm);
			/* Update the list view layout after deleting claim item */
			if(!boolClaimResourceWeb) {
				setDetails();
				displayAlertDialog(SubApp.getApp().getString(R.string.items_deleted_successfully));
			} else if (BaseActivity.checkInternetConnection()) {
				if (isClaimItemDeleted) {
					ClaimItemsDdiwDao claimItemsDdiwDao = new ClaimItemsDdiwDao(strSelectedClaimPk, getApplicationContext(), getActivityInstance());
					claimItemsDdiwDao.new LoadAsyncOfClaimItemsDdiwDao(()-> this, getRefreshClaimFetcher()).execute();
				} else {
					startActivity(new Intent(getApplicationContext(),ExpClaimsListActivity.class));
				}
			}
		});
		builder.setNegativeButton("No", (dialog, which) -> {
			// do nothing
		});
		builder.show();
	}

	private void deleteClaimItem(ClaimItemDbm claimItemDbm) {
		// Resets the flag first, so a previous deletion's result cannot carry over.
		isClaimItemDeleted = false;
		// set this claim item to be deleted
		claimItemDbm.setDeletion("1");
		claimItemDbm.setDraft("1");
		// is this a web claim item?
		if (isResourceWeb(2, claimItemDbm.getRowId())) {
			// The flag reports whether the item already had a local row before this update.
			if (claimItemDao.getAClaimItemFromLocalDb(claimItemDbm.getRowId()) != null) {
				isClaimItemDeleted = true;
			}
			// web claim items are marked as deleted in the local db
			ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
			claimItemDbDao.manipulateClaimItem(claimItemDbm, claimItemDbm.getRowId(), CrudOperation.UPDATE);
			updateClaim();
		} else {
			claimItemDao.claimItemRootDeletion(claimItemDbm.getRowId(), "1");
		}
	}

	@Override
	public Activity getActivityInstance() {
		// Lets lambdas and helpers obtain this activity as an Activity.
		return this;
	}
}
