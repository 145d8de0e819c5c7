/*
 * Drives the screen for creating or editing the header of an expense claim: title, notes, cost
 * centre, approvers, accounts clerk, optional mileage fields and claim-level receipt attachments
 * shown in a Gallery. onCreate first runs setView, which finds the views, loads labels, reads the
 * claim pk from the intent, fills spinners from master data, applies the user's default choices,
 * overlays the edited claim's values and finally snapshots the field values into strEntryClaim.
 * Saving runs validateAndSave, then saveClaimInLocalDb, then saveClaimInWeb; when online, an async
 * upload calls back into onAsyncTaskComplete. Leaving the screen takes a second snapshot and
 * compares it with the first to decide whether to warn about losing changes. newReceiptsPaths and
 * receiptDbmsSelected are parallel lists indexed by gallery position.
 */
package com.tellatec.WebexpensesUI3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.ClaimEditApproversAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDeleteAllLocalReceipts;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.FetchClaimReceiptsFromS3Async;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncTaskCompleteDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.VehicleOdometerDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnValidStateChange;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.LoadAsyncOfClaimSdiwDao;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.IntentKeys;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptMove;
import com.tellatec.WebexpensesUI3.rewrite.models.User;
import com.tellatec.WebexpensesUI3.rewrite.models.UserApproverMap;
import com.tellatec.WebexpensesUI3.rewrite.models.UserVehicle;
import com.tellatec.WebexpensesUI3.rewrite.models.Vehicle;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.LoadAsyncOfReceiptsUploadToRepository;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsMoveService;
import com.tellatec.WebexpensesUI3.rewrite.service.ValidStateNotifier;
import com.tellatec.WebexpensesUI3.rewrite.service.VehicleService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.DateUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.LabelUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This activity is used to add and edit a new expense claim
 */
public class ExpClaimAddEditActivity extends BaseActivity
        implements VehicleOdometerDelegate, IAsyncTaskCompleteDelegate {

	/**
	 * Request code used when ReceiptsActivity1 is opened from the add-receipt link.
	 * onActivityResult only reacts when this code comes back together with RESULT_TO_RECEIPT.
	 */
	protected static final int REQUEST_TO_RECEIPT = 1;
	static final int RESULT_TO_RECEIPT = 11;
	/**
	 * Result code set by saveNewClaimAndClaimItem when a newly saved claim is handed back to the
	 * caller in claimant journey mode.
	 */
	protected static final int RESULT_TO_CLAIMANT_JOURNEY = 5;
	/**
	 * Local row id, as a string, of the claim being edited; null when a new claim is being added.
	 * It is set only from the "strSelectedClaimPk" intent extra and is parsed with Long.parseLong
	 * when an edit is saved.
	 */
	String strSelectedClaimPk = null;

	FormListRowSpinner costCenterSpinner;

	FormListRowEditText editTextNotes;

	TextView oldNotesTextView;

	FormListRowEditText editTextTitle;

	HeaderControl claimAddEditText;

	private ClaimEditApproversAdapter approversListAdapter;

	private ListView approversList;

	ArrayAdapter<String> arrAdapterCostCenter;
	ArrayAdapter<String> arrAdapterAccountsClerk;
	private ArrayAdapter<String> adapterVehicle;

	/**
	 * Paths (or names, when a picked receipt has no path) of the attached receipts, in gallery
	 * order. The gallery adapter is built over this same list, so adding through the adapter or
	 * removing from the list changes what the gallery shows. Index i must always describe the same
	 * receipt as receiptDbmsSelected index i.
	 */
	private List<String> newReceiptsPaths;
	/**
	 * Receipt records matching newReceiptsPaths position by position; used to decide how each
	 * receipt is saved, deleted or moved, and to load thumbnails for receipts that have no local
	 * file.
	 */
	private List<ReceiptDbm> receiptDbmsSelected;

	TextView textViewReceipt, textViewTotalImages, textViewNoReceipt;
	RelativeLayout relativeLayoutImageLayout;

	ImageView imageViewLeftArrow, imageViewReceiptDelete, imageViewRightArrow;

	private Gallery gallery;
	ViewReceiptsAttachmentAdapter adapterViewReceiptsAttachment;

	LinearLayout linearLayoutReceipt;

	/**
	 * claimLevelReceipt is read from company settings in setReceiptsView and read again in
	 * isClaimPopulate. booleanNetConnection holds the connectivity seen when an edited claim was
	 * loaded and only chooses the header text.
	 */
	boolean claimLevelReceipt, booleanNetConnection;
	ScrollView scrollview;

	/**
	 * True once a claim pk arrives in the intent; it chooses UPDATE rather than CREATE when saving
	 * and lets setIsClaimEdit call disableAllViews.
	 */
	boolean boolClaimEditActionStatus = false;

	/**
	 * Slots in strEntryClaim written by setCostCentre and setAccountsClerk. entryState records the
	 * current snapshot index here only when the matching value is null; otherwise they stay 0 as
	 * reset in declareView.
	 */
	int intCostcentreEntryIndex, intApproverEntryIndex, intAccountsClerkEntryIndex;

	/**
	 * Set just before the cost centre listener is attached so that the first onItemSelected
	 * callback, which comes from the spinner's initial selection, does not reload approvers; that
	 * first callback clears it again.
	 */
	boolean boolSpinnerSet = false;
	/**
	 * Gallery index currently selected. The arrows, delete, move and the "n/m" counter all read
	 * it, and the gallery listener keeps it in step with the Gallery.
	 */
	int selectedImagePosition = 0;

	/**
	 * Next free index in strEntryClaim (intEntryCount) or strCurrentClaim (intCurrentCount) while
	 * entryState builds a snapshot; each is reset to 0 at the start of its snapshot.
	 */
	int intEntryCount = 0;
	int intCurrentCount = 0;
	String strImageDataPath;

	/**
	 * Claim loaded for editing from the local database; saveClaimInLocalDb replaces it with the
	 * model it has just written.
	 */
	ClaimDbm claimInEdit = null;
	/**
	 * Local row id of the saved claim: the parsed pk for an edit, or the id returned by the CREATE
	 * call for a new claim. Receipts are linked to it, and onAsyncTaskComplete reloads the claim
	 * by it.
	 */
	long claimInsertedId;
	CompanySettingsDao objCompanySettingsDao = new CompanySettingsDao();
	/**
	 * Holds the four field rules registered in initialiseValidStateNotifier; validateAndSave runs
	 * them and asks for the first failing view.
	 */
	private ValidStateNotifier validStateNotifier;
	private String enterTitleMessage;
	private String enterCostcentreMessage;
	private String approverMustBeDifferentMessage;
	private String approverAndAccountAreTheSameMessage;
	private String fetchReceiptMessage;
	private String notSavedAlertMessage;
	private String notSavedAlertMessageAndReceipt;
	private String editClaimNormalMessage;
	private String editClaimOfflineMessage;
	private String editClaimNormalNAMessage;
	private String editClaimOfflineNAMessage;
	private String removeReceiptMessage;
	private String addNewClaimMessage;
	private String viewClaimMessage;
	private String startEndMileageWrongOrderMessage;
	private String contactAdministratorMessage;
	private String selectAnotherCostcentreMessage;
	private String approverNotSetContactAdmin;

	private MileageService mileage = new MileageService();

	/**
	 * Set by a touch on the vehicle spinner, so only selections the user makes trigger an odometer
	 * lookup; setSelection calls made by code leave it false and are ignored by the V5 listener.
	 */
	private boolean userSelectVehicle;

	FormListRowSpinner vehicleSpinner;
	/**
	 * This field is used to show mileage V3 and V5 sections
	 */
	FormListRowEditText editTextStartMileage, editTextEndMileage, editTextFuelCost;

	private LinearLayout linearLayoutMileageUnits;

	/**
	 * Built with this activity; odometer fetches it starts report back through
	 * onAsyncOdometerFetchComplete, and it keeps a per-vehicle odometer cache read by
	 * getOdometerFromCache.
	 */
	private VehicleService vehicleService = new VehicleService(this);

	private int disabledColor = Color.parseColor("#ebfdff");

	private boolean isClaimantJourney = false;

	/**
	 * True when the screen was started with a "receiptGuids" extra; those GUIDs go to the upload
	 * task, and claimDataLossAlert always shows its warning in this case.
	 */
	private boolean isFromReceipts;
	private List<String> receiptGuids = new ArrayList<>();

	private TextView textViewMoveToReceiptsText;
	private RoutePathEnum routePathEnum;
	/**
	 * Credit card item ids to import, filled only on the IMPORT_CC_ITEM route and passed unchanged
	 * to the upload task.
	 */
	private final List<Long> creditCardItemIds = new ArrayList<>();
	/**
	 * Receipt snapshots compared by isClaimPopulate: the entry lists are filled when an existing
	 * claim's receipts load, and the current lists by entryState(false).
	 */
	private List<String> currentStateReceiptRowIds;
	private List<String> entryStateReceiptsPaths;
	private List<String> entryStateReceiptRowIds;
	private List<String> currentStateReceiptsPaths;
	/**
	 * Fixed-size snapshot arrays. entryState writes at most nine values (title, notes, cost
	 * centre, approvers, clerk, vehicle, start, end, fuel), so the unused tail stays null in both
	 * and Arrays.deepEquals compares only the filled slots in practice.
	 */
	private String[] strEntryClaim = new String[50];
	private String[] strCurrentClaim = new String[50];
	RelativeLayout relativeLayoutMoveToReceipts;
	FormListRowSpinner accountsPersonSpinner;

	/**
	 * Set by disableAllViews; while true, the first navigation listener lets navigation go ahead
	 * without the data-loss dialog.
	 */
	boolean isReadOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claim_addedit);

		// Used to declare all the views of screen and set intent extras
		setView();

		// A "receiptGuids" extra means the screen was opened from the receipts list to build a
		// claim around those receipts.
		isFromReceipts = getIntent().hasExtra("receiptGuids");
		if (isFromReceipts) {
			receiptGuids.addAll(getIntent().getStringArrayListExtra("receiptGuids"));
		}

		routePathEnum = RoutePathEnum.fromIntent(getIntent());
		if (routePathEnum == RoutePathEnum.IMPORT_CC_ITEM) {
			// The intent carries a Long[] of card item ids, and the title is prefilled with
			// "Credit Card " plus today's date in the company date pattern.
			creditCardItemIds.addAll(Arrays.asList(IntentKeys.CC_IMPORT_ID_LIST.fromIntent(getIntent(), Long[].class)));
			editTextTitle.setText("Credit Card " + DateUtil.getCompanyDateFormat(new Date(), MasterData.getCompany().getDatePattern()));
		}

		// The claimant journey flag lives in the shared MemoryUtil store rather than the intent; a
		// missing value counts as false.
		Boolean claimantJourney = MemoryUtil.get("CLAIMANT_JOURNEY", Boolean.class);
		isClaimantJourney = claimantJourney != null && claimantJourney;
		if (isFromReceipts || isClaimantJourney) {
			MasterData.getCompany().getRestrictClaimToPaymentType().booleanValue();
		}

		// Set the header text for a new claim
		if (claimInEdit == null)
			claimAddEditText.setText(addNewClaimMessage);

		// Opens the receipt picker, passing the claim pk when editing, a "check" value of 1 and
		// the paths already attached. The cast works because declareView creates newReceiptsPaths
		// as an ArrayList. The result comes back through onActivityResult.
		textViewReceipt.setOnClickListener(v -> {
			Log.d("Claim Add / Edit", "ExpClaimAddEditActivity to Receipts when clicked on Add receipt");
			Intent intent = new Intent(getApplicationContext(), ReceiptsActivity1.class);
			if (strSelectedClaimPk != null)
				intent.putExtra("rowId", strSelectedClaimPk);
			intent.putExtra("selectedId", strImageDataPath);
			intent.putExtra("check", 1);
			if (newReceiptsPaths != null && newReceiptsPaths.size() > 0)
				intent.putStringArrayListExtra("imagelist", (ArrayList<String>) newReceiptsPaths);
			startActivityForResult(intent, REQUEST_TO_RECEIPT);
		});

		// Steps back one receipt but not below 0, then moves the gallery without animation; the
		// gallery listener then refreshes arrows, borders and counter.
		imageViewLeftArrow.setOnClickListener(v -> {
			if (selectedImagePosition > 0)
				selectedImagePosition--;
			gallery.setSelection(selectedImagePosition, false);
		});

		// Steps forward but not past the last receipt: with 3 receipts, position 2 stays 2.
		imageViewRightArrow.setOnClickListener(v -> {
			if (selectedImagePosition < newReceiptsPaths.size() - 1)
				selectedImagePosition++;
			gallery.setSelection(selectedImagePosition, false);
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// show the selected view item number and arrows based on the
			// selected item when the selection is changed
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Keeps the shared index in step with swipes as well as arrow taps, so delete and
				// move act on the receipt the user sees.
				selectedImagePosition = position;
				selectedImageView(); // Show buttons based on selected item
				imagesCount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Deletion asks for confirmation first; only OK calls mulImageDelete, which removes the
		// receipt at selectedImagePosition.
		imageViewReceiptDelete.setOnClickListener(v -> {

			AlertDialog.Builder builder = AlertDialogUtil.build(this);
			builder.setMessage(removeReceiptMessage);

			// OK button
			builder.setPositiveButton("OK", (dialog, id) -> {
				mulImageDelete();
			});

			// Cancel button
			builder.setNegativeButton("Cancel", (dialog, id) -> {
			});
			// Show Alert dialog
			builder.show();
		});

		// Moves the selected receipt off this claim; see moveReceipt.
		relativeLayoutMoveToReceipts.setOnClickListener(v -> {
			moveReceipt();
		});

		// The mileage section stays hidden unless one of the two mileage modes is on. In V5 a
		// vehicle spinner drives the start mileage from a cached or fetched odometer and fuel cost
		// is hidden. In V3 there is a fuel cost field and no vehicle. setClaimInScreen ran earlier
		// inside setView, so an edited claim's stored mileage fields have already chosen the mode
		// used here.
		if (!mileage.isMileageV5() && !mileage.isMileageV3()) {
			linearLayoutMileageUnits.setVisibility(View.GONE);
		} else {
			if (mileage.isMileageV5()) {

				// Uses whatever vehicle the spinner holds now (position 0 after
				// loadSpinnerVehicle); lookupVehicle returns null when the user has no vehicles,
				// and then the section is not made visible here.
				Vehicle vehicle = lookupVehicle(vehicleSpinner.getSelectedItemPosition());
				if (vehicle != null) {
					linearLayoutMileageUnits.setVisibility(View.VISIBLE);
					// A cache hit writes the odometer into the start mileage at once; a miss
					// starts an async fetch whose result arrives in onAsyncOdometerFetchComplete.
					if (!getOdometerFromCache(vehicle.getId())) {
						vehicleService.fetchVehicleOdometer(vehicle.getId());
					}
				}
				editTextFuelCost.setVisibility(View.GONE);
			}
			if (mileage.isMileageV3()) {
				// Fuel cost is filtered to 2 decimals where the mileage fields use 4, matching the
				// 2 and 4 decimal places used when those fields are formatted on blur.
				editTextFuelCost.addTextChangedListener(new DecimalFilter(editTextFuelCost.getTextControl(), this, 2, 12));
				vehicleSpinner.setVisibility(View.GONE);
				linearLayoutMileageUnits.setVisibility(View.VISIBLE);
			}
			if (!mileage.isMileageV3()) {
				editTextFuelCost.setVisibility(View.GONE);
			}
			// Returning false lets the touch carry on to the spinner so it still opens normally;
			// the listener only records that the user started the change.
			vehicleSpinner.setOnTouchListener((view, motionEvent) -> {
				userSelectVehicle = true;
				return false;
			});
			if (mileage.isMileageV5()) {
				vehicleSpinner.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						// Only user-started selections fetch an odometer. The flag is cleared
						// straight away so a later selection made by code is ignored.
						if (userSelectVehicle) {
							userSelectVehicle = false;
							Vehicle vehicle = lookupVehicle(i);
							if (vehicle != null) {
								linearLayoutMileageUnits.setVisibility(View.VISIBLE);
								if (!getOdometerFromCache(vehicle.getId())) {
									vehicleService.fetchVehicleOdometer(vehicle.getId());
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
				editTextStartMileage.addTextChangedListener(new DecimalFilter(editTextStartMileage.getTextControl(), this, 4, 12));
				editTextEndMileage.addTextChangedListener(new DecimalFilter(editTextEndMileage.getTextControl(), this, 4, 12));

				// On losing focus a non-empty value is reformatted to four decimal places; on
				// gaining focus a value of exactly 0.0000 is cleared so the user does not have to
				// delete it before typing.
				editTextStartMileage.setOnFocusChangeListener((view, b) -> {
					if (!b && !editTextStartMileage.getText().isEmpty()) {
						editTextStartMileage
								.setText(NumberHandlerDao.stringToDecimalPlacesString(editTextStartMileage.getText(), 4));
					} else if (b && editTextStartMileage.getText().trim().equals("0.0000")) {
						editTextStartMileage.setText("");
					}
				});

				editTextEndMileage.setOnFocusChangeListener((view, b) -> {
					if (!b && !editTextEndMileage.getText().isEmpty()) {
						editTextEndMileage.setText(NumberHandlerDao.stringToDecimalPlacesString(editTextEndMileage.getText(), 4));
					} else if (b && editTextEndMileage.getText().trim().equals("0.0000")) {
						editTextEndMileage.setText("");
					}
				});
			}
		}

		// When the company turns off cost centre choice the spinner keeps its default selection
		// but cannot be changed; validateAndSave then shows the contact-administrator messages
		// instead of asking for another cost centre.
		if (isCostcentreSelectionProhibited()) {
			disableFieldsForCostcentre();
		}
		// Titles are limited to 25 characters when line item approval is enabled and 30 otherwise.
		int maxLength = CompanySettingsDao.isLineItemApproveEnabled() ? 25 : 30;
		editTextTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		// When the screen is editable, navigation is handed to onNavigate, whose dialog resumes
		// the token if the user confirms, and the listener returns false. In read-only mode it
		// returns true.
		addOnCancellableNavigationStartListener(t -> {
			if (!isReadOnly) {
				onNavigate(t);
				return false;
			}
			return true;
		});

		// Registered after setView because the rules capture message strings that applyCustomLabel
		// has just loaded.
		initialiseValidStateNotifier();

		// Because && binds tighter than ||, this returns true for a readOnly intent or for any
		// route other than DASHBOARD_IMPORT_TO_CLAIM; only an editable import-to-claim screen
		// shows the import-specific leaving warning.
		addOnCancellableNavigationStartListener(t -> {
			if (getIntent() != null && getIntent().getStringExtra("readOnly") != null || RoutePathEnum.fromIntent(getIntent()) != RoutePathEnum.DASHBOARD_IMPORT_TO_CLAIM) {
				return true;
			}
			handleLeavingScreenNoSave(t);
			return false;
		});
		String log = String.format("Load claim add edit screen. from receipt: %s is_claimant_journey: %s is_edit: %s", isFromReceipts, isClaimantJourney, claimInEdit == null ? false : true);
		ErrorLogger.log(log);
	}

	/**
	 * Warns that leaving discards the imported data. OK clears the MemoryUtil store and, when a
	 * navigation token exists, resumes it and closes this screen; with a null token it only clears
	 * the store.
	 */
	private void handleLeavingScreenNoSave(MenuNavigationToken menuNavigationToken) {
		AlertDialog.Builder builder = AlertDialogUtil.build(this);
		CustomLabelService labelService = new CustomLabelService();
		String strMessage = SubApp.getApp().getString(R.string.data_loss_sip_edit);
		builder.setMessage(labelService.applyStringLabel("claim.receipts", strMessage));

		builder.setPositiveButton("OK", (dialog, which) -> {

			// Clearing shared memory drops values such as the claimant journey flag and selected
			// receipts that other screens would otherwise read.
			MemoryUtil.clearMemory();
			if (menuNavigationToken != null) {
				menuNavigationToken.resumeNavigation();
				finish();
			}
		});
		builder.setNegativeButton("Cancel", (dialog, which) -> {
			dialog.cancel();
		});
		builder.create().show();
	}

	/**
	 * Walks the user's vehicles in the same order loadSpinnerVehicle used, so the count equals the
	 * spinner index. Example: if the id matches the third entry, 2 is returned. A null id or an id
	 * not found gives 0, the first vehicle.
	 */
	private int lookupVehiclePositionById(Long vehicleId) {
		int position = 0;
		if (vehicleId != null) {
			for (UserVehicle objUserVehicle : MasterData.getUser().getUserVehicles()) {
				if (objUserVehicle != null && objUserVehicle.getVehicle() != null
						&& objUserVehicle.getVehicle().getId().equals(vehicleId)) {
					return position;
				}
				position++;
			}
		}
		return 0;
	}

	/**
	 * Turns a spinner position back into a Vehicle with a bounds check; Spinner's invalid position
	 * (-1) or a position past the list yields null.
	 */
	private Vehicle lookupVehicle(int position) {
		List<UserVehicle> arrVehicle = MasterData.getUser().getUserVehicles();
		if (arrVehicle != null && arrVehicle.size() > position && position >= 0) {
			UserVehicle objUserVehicle = arrVehicle.get(position);
			if (objUserVehicle != null && objUserVehicle != null) {
				return objUserVehicle.getVehicle();
			}
		}
		return null;
	}

	/**
	 * True when the company has cost centre selection turned off.
	 */
	private boolean isCostcentreSelectionProhibited() {
		return !MasterData.company.getCostCenterSelectionEnabled();
	}

	private void disableFieldsForCostcentre() {
		if (costCenterSpinner != null) {
			costCenterSpinner.setEnabled(false);
		}
	}

	/**
	 * This method is used to set the receipts view of the claim
	 *
	 * @param objClaimDbm To view id of the claim
	 */
	private void setReceiptsView(ClaimDbm objClaimDbm) {
		// Receipts are shown only when the company attaches receipts at claim level; otherwise the
		// whole receipt section is hidden and the receipt lists stay empty.
		claimLevelReceipt = objCompanySettingsDao.isCompanyReceiptAttachmentAtClaimLevel();

		if (claimLevelReceipt) {
			setReceiptsAttachmentOfClaim(objClaimDbm);

		} else {

			linearLayoutReceipt.setVisibility(View.GONE);
		}
	}

	/**
	 * This method is used to read the selected claim pk from the intent and
	 * load that claim
	 */
	private void setIntentExtras() {
		// A "strSelectedClaimPk" extra switches the screen into edit mode and loads that claim
		// from the local database; without it claimInEdit stays null and a new claim is created on
		// save.
		if (getIntent() != null && getIntent().getStringExtra("strSelectedClaimPk") != null) {
			boolClaimEditActionStatus = true;
			strSelectedClaimPk = getIntent().getStringExtra("strSelectedClaimPk");
			claimInEdit = getClaimOfPk(strSelectedClaimPk);
		}
	}

	/**
	 * To set receipts attachment of the claim
	 *
	 * @param objClaimDbm To view id of claim
	 */
	private void setReceiptsAttachmentOfClaim(ClaimDbm objClaimDbm) {
		// Existing receipts are loaded only for a stored claim whose receipts flag is "1" or whose
		// hasAttachment is true. The first call from setView passes null, so it only builds an
		// empty gallery adapter; setClaimInScreen calls again with the real claim.
		if (objClaimDbm != null && objClaimDbm.getRowId() != null
				&& ((objClaimDbm.getReceipts() != null && objClaimDbm.getReceipts().equalsIgnoreCase("1"))
				|| (objClaimDbm.getHasAttachment() != null && objClaimDbm.getHasAttachment()))) {
			entryStateReceiptsPaths = new ArrayList<>();
			entryStateReceiptRowIds = new ArrayList<>();
			ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
			// Receipts are looked up by the claimpk column using strSelectedClaimPk, not the row
			// id of the model passed in.
			List<ReceiptDbm> arrReceiptDbm = objReceiptDbDao.getReceipts("claimpk", strSelectedClaimPk,
					null, null, null, null, null, null);

			if (arrReceiptDbm != null && arrReceiptDbm.size() > 0) {
				textViewNoReceipt.setVisibility(View.GONE);
				for (ReceiptDbm objReceipt : arrReceiptDbm) {
					newReceiptsPaths.add(objReceipt.getReceiptPath());
					receiptDbmsSelected.add(objReceipt);
					entryStateReceiptRowIds.add(objReceipt.getRowId());
				}
				// The entry snapshot is copied after the loop so isClaimPopulate can later detect
				// receipts added or removed during the session.
				entryStateReceiptsPaths.addAll(newReceiptsPaths);
			} else {
				// With no local receipt rows, they are fetched from the remote repository under
				// the prefix "<companyId>/C/<claimId>/", for example "77/C/1234/"; if either id is
				// missing the prefix is null.
				String exReceiptRepository = null;
				if (objCompanySettingsDao.getCompanyId() != null) {
					exReceiptRepository = objCompanySettingsDao.getCompanyId();
				}
				String exClaimId = objClaimDbm.getClaimId();
				Log.d("Claim Edit", "\nOw: " + exReceiptRepository + "\nClaimId: " + exClaimId);
				if (exReceiptRepository != null && exClaimId != null) {
					exReceiptRepository += "/C/" + exClaimId + "/";
				} else {
					exReceiptRepository = null;
				}
				// The callback runs after the fetch has stored receipt rows locally; it queries
				// the database again, fills both parallel lists and the entry snapshot, then
				// rebuilds the gallery.
				FetchClaimReceiptsFromS3Async objFetchClaimReceiptsFromS3Async = new FetchClaimReceiptsFromS3Async(exReceiptRepository, false, strSelectedClaimPk,
						() -> this, () -> {
					ReceiptDbDao objReceiptDbDao1 = new ReceiptDbDao();
					List<ReceiptDbm> arrReceiptDbm1 = objReceiptDbDao1.getReceipts("claimpk", strSelectedClaimPk,
							null, null, null, null, null, null);

					if (arrReceiptDbm1 != null && arrReceiptDbm1.size() > 0) {
						textViewNoReceipt.setVisibility(View.GONE);
						for (ReceiptDbm objReceipt : arrReceiptDbm1) {
							newReceiptsPaths.add(objReceipt.getReceiptPath());
							receiptDbmsSelected.add(objReceipt);
							entryStateReceiptRowIds.add(objReceipt.getRowId());
						}
						entryStateReceiptsPaths.addAll(newReceiptsPaths);
					}

					if (newReceiptsPaths != null) {
						adapterViewReceiptsAttachment = new ViewReceiptsAttachmentAdapter(getApplicationContext(), R.layout.expaddedit_receipt_listview, newReceiptsPaths);
						gallery.setAdapter(adapterViewReceiptsAttachment);

						if (newReceiptsPaths != null && newReceiptsPaths.size() > 0)
							gallery.setSelection(selectedImagePosition, false);
					}

					setReceiptsInUI();
				});
				objFetchClaimReceiptsFromS3Async.execute();
			}
		}

		// Runs at once whether or not a fetch is pending; when one is, the list may still be empty
		// here and the fetch callback later replaces this adapter.
		if (newReceiptsPaths != null) {
			adapterViewReceiptsAttachment = new ViewReceiptsAttachmentAdapter(getApplicationContext(), R.layout.expaddedit_receipt_listview, newReceiptsPaths);
			gallery.setAdapter(adapterViewReceiptsAttachment);

			if (newReceiptsPaths != null && newReceiptsPaths.size() > 0)
				gallery.setSelection(selectedImagePosition, false);
		}
		setReceiptsInUI();
	}

	/**
	 * The section is always made visible; the only difference is whether the "no receipt" text
	 * shows or the selection arrows and counter are refreshed.
	 */
	private void setReceiptsInUI() {
		if (newReceiptsPaths != null && newReceiptsPaths.size() > 0) {
			linearLayoutReceipt.setVisibility(View.VISIBLE);
			textViewNoReceipt.setVisibility(View.GONE);
			selectedImageView();
			imagesCount();
		} else {
			linearLayoutReceipt.setVisibility(View.VISIBLE);
			textViewNoReceipt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This method is used to declare all the views of the screen and set the
	 * intent extras
	 */
	private void setView() {
		// Order matters: views must exist before labels are applied, the claim pk before defaults
		// and edit values, defaults before the edited claim's values overwrite them, and the entry
		// snapshot last so it matches what the user first sees. A failure while taking the
		// snapshot is logged so the screen still opens.
		declareView(); // Declare all views
		applyCustomLabel(); // load label in all the fields
		setIntentExtras(); // set intent extras to the views
		setUserDefaultSettings(); // set user's personal settings to spinner
		setReceiptsView(null); // set receipts view in UI
		setIsClaimEdit(); // set claim details to UI if it is for edit claim

		try {
			entryState(true);
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim add / edit set entry state error");
		}

	}

	/**
	 * The change listener does nothing; the notifier is used only for checkStateWithValidation,
	 * isValid and getFirstInvalidView in validateAndSave.
	 */
	private void initialiseValidStateNotifier() {

		validStateNotifier = new ValidStateNotifier();

		validStateNotifier.setStateChangeListener(new OnValidStateChange() {
			@Override
			public void invalid() {

			}

			@Override
			public void valid() {

			}
		});

		validStateNotifier.registerView(editTextTitle, view -> {
			FormListRowEditText control = (FormListRowEditText) view;

			// A title is valid when it has at least one character.
			return control.getText() != null && control.getText().length() > 0;
		}, enterTitleMessage);

		validStateNotifier.registerView(costCenterSpinner, view -> {
			FormListRowSpinner control = (FormListRowSpinner) view;

			// A negative position means nothing is selected.
			return control.getSelectedItemPosition() >= 0;
		}, enterCostcentreMessage);

		// The same ordering rule is registered on both mileage fields so either can be flagged; it
		// always passes when neither mileage mode is on.
		validStateNotifier.registerView(editTextStartMileage, view -> {
			if (!mileage.isMileageV5() && !mileage.isMileageV3()) {
				return true;
			}
			FormListRowEditText control = (FormListRowEditText) view;

			// Example: start "100" and end "80" gives false and shows the wrong-order message; an
			// empty field on either side passes.
			return numberEarlierThanOrEqualTo(control.getText(), editTextEndMileage.getText());
		}, startEndMileageWrongOrderMessage);

		validStateNotifier.registerView(editTextEndMileage, view -> {
			if (!mileage.isMileageV5() && !mileage.isMileageV3()) {
				return true;
			}
			FormListRowEditText control = (FormListRowEditText) view;

			return numberEarlierThanOrEqualTo(editTextStartMileage.getText(), control.getText());
		}, startEndMileageWrongOrderMessage);
	}

	/**
	 * Resultant method called from the ReceiptsActivity and this method is used
	 * to add the new imported image into gallery
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked receipts come back through the MemoryUtil key "receipt_selected", not the intent.
		// When receipts are already attached, each pick is matched by path (or by name when it has
		// no path) and skipped if present; when none are attached, every pick is added by its path
		// without that check.
		super.onActivityResult(requestCode, resultCode, data);
		// Receipts picked in the receipts screen
		if (requestCode == REQUEST_TO_RECEIPT && resultCode == RESULT_TO_RECEIPT) {
			Log.d("Claim Add / Edit", "Receipts to ExpClaimAddEdit onactivity result ");
			List<ReceiptDbm> arrReceiptDbmSelected = MemoryUtil.get("receipt_selected", new ArrayList<ReceiptDbm>().getClass());
			if (arrReceiptDbmSelected != null && arrReceiptDbmSelected.size() > 0) {
				for (ReceiptDbm objReceipt : arrReceiptDbmSelected) {
					if (newReceiptsPaths != null && newReceiptsPaths.size() > 0) {
						String strSelectedReceiptName = null;
						if (objReceipt.getReceiptPath() != null) {
							strSelectedReceiptName = objReceipt.getReceiptPath();
						} else {
							strSelectedReceiptName = objReceipt.getReceiptName();
						}
						if (!newReceiptsPaths.contains(strSelectedReceiptName)) {
							receiptDbmsSelected.add(objReceipt);
							addNewReceiptToAdapter(strSelectedReceiptName);
						}
					} else {
						receiptDbmsSelected.add(objReceipt);
						addNewReceiptToAdapter(objReceipt.getReceiptPath());
					}
				}
			}
			scrollToRecentAttachedReceipt();
			// With "auto_edit" set and exactly one receipt picked, that receipt is stored under
			// "receipt_to_edit" and FullImageActivity opens straight away.
			if (data.getExtras() != null && data.getExtras().getBoolean("auto_edit")) {
				if (arrReceiptDbmSelected != null && arrReceiptDbmSelected.size() == 1) {
					MemoryUtil.add("receipt_to_edit", arrReceiptDbmSelected.get(0));
					startActivity(new Intent(getApplicationContext(), FullImageActivity.class));
				}

			}
		}

	}

	/**
	 * To add new imported receipt to adapter
	 *
	 * @param strSelectedReceiptPath Path of selected receipt
	 */
	private void addNewReceiptToAdapter(String strSelectedReceiptPath) {
		// Null paths are ignored so receipts without a path never enter the gallery.
		if (strSelectedReceiptPath != null) {
			addReceiptsInAdapter(strSelectedReceiptPath);
			updateReceiptsView();
		}
	}

	/**
	 * To update UI of receipts
	 */
	private void updateReceiptsView() {
		// After an add the gallery jumps to the last item, the one just appended, and the image
		// area or "no receipt" text is shown to match the count.
		selectedImageView();
		imagesCount();
		if (adapterViewReceiptsAttachment != null && adapterViewReceiptsAttachment.getCount() > 0) {
			gallery.setSelection(adapterViewReceiptsAttachment.getCount() - 1, false);
			relativeLayoutImageLayout.setVisibility(View.VISIBLE);
			textViewNoReceipt.setVisibility(View.GONE);
		} else {
			relativeLayoutImageLayout.setVisibility(View.GONE);
			textViewNoReceipt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * To add receipt path in adapter
	 *
	 * @param strSelectedReceiptPath Path of selected receipt
	 */
	private void addReceiptsInAdapter(String strSelectedReceiptPath) {

		// The adapter was built over newReceiptsPaths, so add appends to that same list; this is
		// where the path list grows. The caller has already appended the record to
		// receiptDbmsSelected, so both lists grow together.
		if (newReceiptsPaths != null && strSelectedReceiptPath != null) {
			if (!newReceiptsPaths.contains(strSelectedReceiptPath)) {
				adapterViewReceiptsAttachment.add(strSelectedReceiptPath);
			}
			adapterViewReceiptsAttachment.notifyDataSetChanged();
		}
	}

	/**
	 * This method is used to declare all the views of the screen
	 */
	private void declareView() {

		// Both receipt lists are created here, so every later method can assume they are non-null.
		claimAddEditText = (HeaderControl) findViewById(R.id.header);

		newReceiptsPaths = new ArrayList<>();
		receiptDbmsSelected = new ArrayList<>();

		editTextTitle = (FormListRowEditText) findViewById(R.id.claim_addedit_title);

		oldNotesTextView = findViewById(R.id.claimant_old_notes);

		editTextNotes = (FormListRowEditText) findViewById(R.id.claim_addedit_notes);
		editTextNotes.setVerticalScrollBarEnabled(true);

		costCenterSpinner = (FormListRowSpinner) findViewById(R.id.claim_addedit_spinner_costcenter);

		approversList = (ListView) findViewById(R.id.list_approvers);

		linearLayoutReceipt = (LinearLayout) findViewById(R.id.activity_exp_claimitems_addedit_receipts_view);
		textViewReceipt = (TextView) findViewById(R.id.activity_exp_claimitems_addedit_receipts);
		textViewTotalImages = (TextView) findViewById(R.id.totalnumberofimgs);
		textViewNoReceipt = (TextView) findViewById(R.id.activity_exp_claimitems_addedit_noreceipttext);
		relativeLayoutImageLayout = (RelativeLayout) findViewById(R.id.activity_exp_claimitems_addedit_imagelayout);

		imageViewLeftArrow = (ImageView) findViewById(R.id.left_arrow_imageview);
		imageViewRightArrow = (ImageView) findViewById(R.id.right_arrow_imageview);
		imageViewReceiptDelete = (ImageView) findViewById(R.id.delete_multiplereceipt);
		gallery = (Gallery) findViewById(R.id.gallery);

		scrollview = (ScrollView) findViewById(R.id.middle);

		intCostcentreEntryIndex = 0;
		intApproverEntryIndex = 0;
		intAccountsClerkEntryIndex = 0;

		editTextStartMileage = findViewById(R.id.claim_start_mileage);
		editTextEndMileage = findViewById(R.id.claim_end_mileage);
		editTextFuelCost = findViewById(R.id.claim_mileage_fuel_cost);
		linearLayoutMileageUnits = findViewById(R.id.claim_enter_mileage_section);

		relativeLayoutMoveToReceipts = findViewById(R.id.move_to_receipts);

		vehicleSpinner = findViewById(R.id.claim_vehicle_spinner);
		textViewMoveToReceiptsText = findViewById(R.id.textView_move_to_receipt);
		accountsPersonSpinner = findViewById(R.id.list_accounts_spinner);

	}

	/**
	 * This method is used to apply custom label for all the labels of screen
	 */
	private void applyCustomLabel() {

		// Each message is a string resource passed through applyStringLabel with one label key, or
		// two keys in turn when it names two configurable terms. contactAdministratorMessage is
		// the only one used without a label.
		CustomLabelService customLabelServices = new CustomLabelService();
		customLabelServices.applyTextLabel("claim.receipts", textViewReceipt);
		customLabelServices.applyTextLabel("claim.receipts", textViewNoReceipt);

		String strMessage1 = SubApp.getApp().getString(R.string.claim_add_edit_title_entry);
		enterTitleMessage = customLabelServices.applyStringLabel("claim.name", strMessage1);

		String strMessage = SubApp.getApp().getString(R.string.claim_add_edit_costcenter_selection);
		enterCostcentreMessage = customLabelServices.applyStringLabel("costcenter.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.claim_add_edit_approver_same);
		approverMustBeDifferentMessage = customLabelServices.applyStringLabel("costcenter.approvers", strMessage);

		strMessage = SubApp.getApp().getString(R.string.claim_add_edit_approver_accounts_same);
		strMessage = customLabelServices.applyStringLabel("costcenter.accounts", strMessage);
		approverAndAccountAreTheSameMessage = customLabelServices.applyStringLabel("costcenter.approvers", strMessage);

		strMessage = SubApp.getApp().getString(R.string.app_rec_from_amazon);
		fetchReceiptMessage = customLabelServices.applyStringLabel("claim.receipts", strMessage);

		strMessage = SubApp.getApp().getString(R.string.claim_add_edit_data_loss_alert);
		notSavedAlertMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.claim_and_new_receipt_lost);
		strMessage = customLabelServices.applyStringLabel("claim.title", strMessage);
		notSavedAlertMessageAndReceipt = customLabelServices.applyStringLabel("claim.receipts", strMessage);

		strMessage = SubApp.getApp().getString(R.string.edit_claim_normal);
		editClaimNormalMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.edit_claim_offline);
		editClaimOfflineMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.edit_claim_normal_na);
		editClaimNormalNAMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.edit_claim_offline_na);
		editClaimOfflineNAMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.remove_receipt_claim_confirmation);
		strMessage = customLabelServices.applyStringLabel("claim.receipts", strMessage);
		removeReceiptMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.add_new_claim);
		addNewClaimMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.view_claim);
		viewClaimMessage = customLabelServices.applyStringLabel("claim.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.start_end_mileage_wrong_order);
		startEndMileageWrongOrderMessage = customLabelServices.applyStringLabel("mileagerate.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.claim_add_edit_contact_administrator);
		contactAdministratorMessage = strMessage;

		strMessage = SubApp.getApp().getString(R.string.claim_add_edit_choose_another_costcenter);
		selectAnotherCostcentreMessage = customLabelServices.applyStringLabel("costcenter.title", strMessage);

		strMessage = SubApp.getApp().getString(R.string.move_to_my_receipts);
		strMessage = customLabelServices.applyStringLabel("claim.receipts", strMessage);
		textViewMoveToReceiptsText.setText(strMessage);

		strMessage = SubApp.getApp().getString(R.string.claim_add_edit_approver_contact_admin);
		approverNotSetContactAdmin = customLabelServices.applyStringLabel("costcenter.approvers", strMessage);

	}

	/**
	 * Used to set the dropdown in the screen
	 */
	private void setSpinners() {
		// The flag is raised before loadSpinner so that the selection event the new adapter
		// triggers is absorbed by the listener attached below.
		boolSpinnerSet = true;

		loadSpinner();

		costCenterSpinner = (FormListRowSpinner) findViewById(R.id.claim_addedit_spinner_costcenter);
		costCenterSpinner.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Later selections reload approvers and accounts clerks for the chosen cost
				// centre, which MasterDataSecondaryCache maps from position to id; any failure is
				// logged and the old lists stay.
				if (!boolSpinnerSet) {
					try {
						String costCenterId;
						costCenterId = MasterDataSecondaryCache.getCostCenterNameId(position);
						loadSpinnerApprover(costCenterId);
						loadSpinnerAccountsClerk(costCenterId);
					} catch (Exception e) {
						ErrorLogger.log(e, "Claim add / edit set spinners error");
					}
				} else {
					boolSpinnerSet = false;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Used to load the spinner with data
	 */
	private void loadSpinner() {

		// Approvers and clerks are first loaded for the cost centre at position 0; setCostCentre
		// and setClaimInScreen reload them once the real selection is known.
		try {
			loadSpinnerCostCenter();
			loadSpinnerApprover(MasterDataSecondaryCache.getCostCenterNameId(0));
			loadSpinnerAccountsClerk(MasterDataSecondaryCache.getCostCenterNameId(0));
			if (mileage.isMileageV5()) {
				loadSpinnerVehicle();
			} else {
				vehicleSpinner.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			ErrorLogger.log(e, "Claim add / edit load spinners error");
		}
	}

	/**
	 * Registration numbers are listed in the same order as the user's vehicles so spinner
	 * positions match lookupVehicle; with no vehicles the spinner is hidden.
	 */
	private void loadSpinnerVehicle() {
		vehicleSpinner = findViewById(R.id.claim_vehicle_spinner);
		vehicleSpinner.setEnabled(true);
		if (mileage.isMileageV5()) {
			List<UserVehicle> vehicles = MasterData.getUser().getUserVehicles();
			if (vehicles == null || vehicles.size() <= 0) {
				vehicleSpinner.setVisibility(View.GONE);
			} else {
				List<String> vehicleNames = new ArrayList<String>();
				for (UserVehicle vehicle : vehicles) {
					vehicleNames.add(vehicle.getVehicle().getRegistrationNumber());
				}
				String[] vehicleArr = vehicleNames.toArray(new String[0]);
				adapterVehicle = new ArrayAdapter<>(this, R.layout.list_item, vehicleArr);
				vehicleSpinner.setAdapter(adapterVehicle);
				vehicleSpinner.setVisibility(View.VISIBLE);
			}
		} else {
			vehicleSpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * To load the costcentre spinner
	 */
	private void loadSpinnerCostCenter() {

		// Without cost centre names the spinner is hidden and arrAdapterCostCenter stays null.
		costCenterSpinner = (FormListRowSpinner) findViewById(R.id.claim_addedit_spinner_costcenter);

		String[] strArCostCenter = MasterData.getCostCenterNames();

		if (strArCostCenter != null) {
			arrAdapterCostCenter = new ArrayAdapter<>(this, R.layout.list_item, strArCostCenter);
			costCenterSpinner.setAdapter(arrAdapterCostCenter);
			costCenterSpinner.setVisibility(View.VISIBLE);
		} else {
			costCenterSpinner.setVisibility(View.GONE);
		}

	}

	/**
	 * Used to load the approver dropdown data
	 *
	 * @param costCenterId Costcentre id of the selected costcenter id
	 */
	private void loadSpinnerApprover(String costCenterId) {
		// Get potential approvers based on the costcentre chosen by the user.
		List potentialApprovers = MasterDataSecondaryCache.getApprovers(costCenterId);

		// The raw list is sorted by its elements' natural ordering before display.
		if (potentialApprovers != null && potentialApprovers.size() > 0) {
			Collections.sort(potentialApprovers);
			// Get the users chosen approver. This is the approver the user
			// configured for himself in the settings.
			List<UserApproverMap> userSelectedApprovers = null;
			// With multi-approval and more than one approver, the user's saved approver list from
			// the cache is used. Otherwise a single map entry is built from the approver in app
			// settings, falling back to the profile; its id is set only when the master data knows
			// that approver, else the User has no id.
			if (MasterDataSecondaryCache.isMultiApprover() && MasterDataSecondaryCache.getNumberOfApprovers() > 1) {
				userSelectedApprovers = MasterDataSecondaryCache.getApproverList();
			} else {
				userSelectedApprovers = new ArrayList<>();
				UserApproverMap initialSelectedApproverId = new UserApproverMap();
				ApplicationSettingsSp globalApplicationSp = new ApplicationSettingsSp();
				String strApprover = null;
				if (globalApplicationSp.getApprover() != null) {
					strApprover = globalApplicationSp.getApprover();
				} else {
					UserDao objMyProfileDao = new UserDao();
					strApprover = objMyProfileDao.getUserApproverId();
				}

				User user = new User();

				if (strApprover != null && MasterData.getApproversIdName() != null
						&& MasterData.getApproversIdName().get(strApprover) != null) {
					user.setId(Long.parseLong(strApprover));

				}
				initialSelectedApproverId.setApprover(user);
				initialSelectedApproverId.setUser(MasterData.getUser());
				userSelectedApprovers.add(initialSelectedApproverId);

			}

			// This will populate and set a list adapter on the approversList component.
			if (approversListAdapter == null) {
				approversListAdapter = new ClaimEditApproversAdapter(this, R.layout.approver_row,
						potentialApprovers, userSelectedApprovers);
			} else {
				approversListAdapter.updateAvailableApprovers(potentialApprovers);
			}

			approversList.setAdapter(approversListAdapter);
			approversList.setVisibility(View.VISIBLE);
			setApproversViewHightBasedOnChildren();
		} else {
			// No approvers for this cost centre: the adapter is dropped, so validateAndSave shows
			// the approver-not-set or choose-another-cost-centre message.
			approversListAdapter = null;
			approversList.setVisibility(View.GONE);
		}

	}

	/**
	 * A ListView inside a ScrollView cannot scroll by itself, so every row is measured and the
	 * list is given an exact height. Example: 3 rows of 120 px with a 2 px divider gives 360 + 2 ×
	 * 2 = 364 px.
	 */
	private void setApproversViewHightBasedOnChildren() {

		if (approversListAdapter == null) {
			return;
		}

		int totalHeight = 0;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(approversList.getWidth(), View.MeasureSpec.AT_MOST);
		for (int i = 0; i < approversListAdapter.getCount(); i++) {
			View listItem = approversListAdapter.getView(i, null, approversList);
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = approversList.getLayoutParams();
		params.height = totalHeight + (approversList.getDividerHeight() * (approversListAdapter.getCount() - 1));
		approversList.setLayoutParams(params);
		approversList.requestLayout();
	}

	/**
	 * To load accounts clerk dropdown
	 *
	 * @param costCenterId Costcentre id of selected costcentre
	 */
	private void loadSpinnerAccountsClerk(String costCenterId) {
		// Get accounts clerks based on the costcentre chosen by the user.
		String[] strArAccountsClerkNames = MasterDataSecondaryCache.getAccountsClerksNames(costCenterId);

		// An empty name array hides the spinner and clears arrAdapterAccountsClerk, which
		// setAccountsClerk and validateAndSave check first.
		if (strArAccountsClerkNames.length > 0) {
			arrAdapterAccountsClerk = new ArrayAdapter<String>(this, R.layout.list_item, strArAccountsClerkNames);
			accountsPersonSpinner.setAdapter(arrAdapterAccountsClerk);
			accountsPersonSpinner.setVisibility(View.VISIBLE);
		} else {
			arrAdapterAccountsClerk = null;
			accountsPersonSpinner.setVisibility(View.GONE);
		}
		// When the company flag is on, the clerk spinner keeps its selection but is locked.
		if (MasterData.getCompany().getApproverAccountSelectionEnabled()) {
			accountsPersonSpinner.setEnabled(false);
		}
	}

	/**
	 * Used to validate all fields in the screen before it save to local db
	 */
	private void validateAndSave() {
		// Checks run in a fixed order, each stopping the save: every approver chosen, no approver
		// picked twice, a clerk selected, clerk differs from each approver, field rules valid.
		// Only then is the claim written.
		ErrorLogger.log("User clicked save from claim add edit screen");
		validStateNotifier.checkStateWithValidation();

		if (approversListAdapter != null && approversListAdapter.isAllApproversSelected()) {
			List<Long> selectedApprovers = approversListAdapter.getSelectedApproverIds();
			if (selectedApprovers != null && selectedApprovers.size() > 1) {

				List<Long> workingArr = new ArrayList<>();
				boolean arrayContainsSameId = false;

				// A repeated id anywhere stops the scan: for [5, 7, 5] the third id is found in
				// [5, 7].
				for (Long l : selectedApprovers) {
					if (workingArr.contains(l)) {
						arrayContainsSameId = true;
						break;
					} else {
						workingArr.add(l);
					}
				}

				if (arrayContainsSameId) {
					displayAlertMessage(approverMustBeDifferentMessage);
					return;
				}
			}

			// The clerk id is compared as a Long with each selected approver; a match marks the
			// clerk spinner with an error.
			if (arrAdapterAccountsClerk != null && accountsPersonSpinner.getSelectedItemPosition() >= 0) {
				String accountsClerkSelectedNameId = MasterDataSecondaryCache.getAccountsClerkNameId(accountsPersonSpinner.getSelectedItemPosition());
				if (!(accountsClerkSelectedNameId == null || accountsClerkSelectedNameId.isEmpty())) {
					Long accountsClerkSelectedLng = Long.parseLong(accountsClerkSelectedNameId);
					if (selectedApprovers != null) {
						for (Long approverId : selectedApprovers) {
							if (approverId.equals(accountsClerkSelectedLng)) {
								accountsPersonSpinner.showError(approverAndAccountAreTheSameMessage);
								return;
							}
						}
					}
				}

				// The field rules were run above, but their result only blocks saving here, after
				// the approver and clerk checks; the screen scrolls to the first failing field.
				if (!validStateNotifier.isValid()) {
					View firstInvalidView = (View) validStateNotifier.getFirstInvalidView();

					if (firstInvalidView != null) {
						scrollview.smoothScrollTo(0, firstInvalidView.getTop());
					}
					return;
				}
				try {
					saveClaimInLocalDb();
				} catch (Exception e) {
					ErrorLogger.log(e, "Claim add / edit save claim in local DB error");
				}
			} else {
				// The message depends on whether the user can change cost centre: if so they are
				// asked to pick another, otherwise to contact an administrator.
				if (costCenterSpinner.isEnabled()) {
					displayAlertMessage(selectAnotherCostcentreMessage);
				} else {
					displayAlertMessage(contactAdministratorMessage);
				}
			}
		} else {
			if (costCenterSpinner.isEnabled()) {
				displayAlertMessage(selectAnotherCostcentreMessage);
			} else {
				displayAlertMessage(approverNotSetContactAdmin);
			}
		}

	}

	/**
	 * A missing or empty value on either side counts as valid, so a half-filled pair never blocks
	 * saving. Double.parseDouble throws NumberFormatException for text that is not a number.
	 */
	private boolean numberEarlierThanOrEqualTo(String startNumberString, String endNumberString) {
		if (startNumberString == null || startNumberString.isEmpty() || endNumberString == null || endNumberString.isEmpty()) {
			return true;
		}
		double startNumber = Double.parseDouble(startNumberString);
		double endNumber = Double.parseDouble(endNumberString);

		return startNumber <= endNumber;
	}

	/**
	 * Used to Display Alert Message if any field is empty
	 *
	 * @param message The message need to be shown in Alert dialog
	 */
	private void displayAlertMessage(String message) {
		// The dialog cannot be dismissed by tapping outside; OK only closes it.
		AlertDialog.Builder builder = AlertDialogUtil.build(this);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton("OK", (dialog, which) -> {
		});
		builder.show();
	}

	/**
	 * This method is used to prepare the claim db model for offline storage
	 * based on views data
	 */
	private void saveClaimInLocalDb() {

        // The trimmed notes text is written to both the notes and the description columns.
        ClaimDbm claimDbm = new ClaimDbm();
        claimDbm.setName(editTextTitle.getText().trim());
        claimDbm.setNotes(editTextNotes.getText().trim());
        claimDbm.setDescription(editTextNotes.getText().trim());

		if (mileage.isMileageV5() || mileage.isMileageV3()) {
			// Mileage values are stored only when the section is visible. An empty field becomes
			// null in V5 and "0.0000" in V3, so an empty V3 start is saved as "0.0000". A hidden
			// section clears all four mileage values.
			if (linearLayoutMileageUnits.getVisibility() == View.VISIBLE) {

				String startMileageString = editTextStartMileage.getText().trim();
				String endMileageString = editTextEndMileage.getText().trim();

				if (startMileageString.isEmpty()) {
					if (mileage.isMileageV5()) {
						startMileageString = null;
					} else {
						startMileageString = "0.0000";
					}

				}

				if (endMileageString.isEmpty()) {
					if (mileage.isMileageV5()) {
						endMileageString = null;
					} else {
						endMileageString = "0.0000";
					}
				}

				claimDbm.setStartMileageUnits(startMileageString);
				claimDbm.setEndMileageUnits(endMileageString);

				if (mileage.isMileageV5()) {

					// The vehicle id is stored as a string taken from the spinner's current
					// position; no vehicle leaves it unset.
					Vehicle v = lookupVehicle(vehicleSpinner.getSelectedItemPosition());
					if (v != null) {
						claimDbm.setVehicleId(String.format("%s", v.getId()));
					}
				} else {
					claimDbm.setVehicleId(null);
				}

				if (mileage.isMileageV3()) {
					claimDbm.setFuelCost(editTextFuelCost.getText().trim());
				}
			} else {
				claimDbm.setStartMileageUnits(null);
				claimDbm.setEndMileageUnits(null);
				claimDbm.setVehicleId(null);
				claimDbm.setFuelCost(null);
			}
		}

		String costCenterId = null;
        // Cost centre and clerk ids are looked up by the spinners' current positions; a null id
        // leaves the column unset.
        costCenterId = MasterDataSecondaryCache.getCostCenterNameId(costCenterSpinner.getSelectedItemPosition());
        if (costCenterId != null) {
            claimDbm.setCostCenterId(costCenterId);
        }

		List<Long> approversIds = null;
		if (approversListAdapter != null) {
			approversIds = approversListAdapter.getSelectedApproverIds();
		}

		// The first selected approver becomes the main approver id; the full list is stored only
		// for multi-approver companies.
		if (approversIds != null && approversIds.size() > 0) {
			claimDbm.setApproverId(approversIds.get(0).toString());
			if (MasterDataSecondaryCache.isMultiApprover()) {
				claimDbm.setMultiApproverIds(approversIds);
			}
		}

		String accountsClerkId = null;
        accountsClerkId = MasterDataSecondaryCache.getAccountsClerkNameId(accountsPersonSpinner.getSelectedItemPosition());
        if (accountsClerkId != null) {
            claimDbm.setAccountsClerkId(accountsClerkId);
        }

        // These flag values are written the same way on every save. The receipts flag is "1" only
        // when the receipt section is visible and at least one receipt is attached.
        claimDbm.setIsDataUploaded("0");

        if (linearLayoutReceipt.getVisibility() == View.VISIBLE && newReceiptsPaths != null && newReceiptsPaths.size() > 0) {
            claimDbm.setReceipts("1");
		} else {
			claimDbm.setReceipts("0");
		}

		claimDbm.setType("1");

		claimDbm.setDraft("1");

		claimDbm.setClaimStatus("1");

		ClaimDbDao objDao = new ClaimDbDao();

		// An edit updates the row for strSelectedClaimPk and reuses that pk as claimInsertedId; a
		// new claim takes the id returned by CREATE.
		if (boolClaimEditActionStatus) {

			claimInsertedId = Long.parseLong(strSelectedClaimPk);
			objDao.manipulateClaim(claimDbm, strSelectedClaimPk, CrudOperation.UPDATE);
		} else {
			claimInsertedId = objDao.manipulateClaim(claimDbm, null, CrudOperation.CREATE);
		}

		// Before relinking, every LOCAL receipt of the edited claim is detached; saveClaimReceipts
		// then links again only those still in the gallery, so receipts removed from the gallery
		// end up unlinked.
		if (claimLevelReceipt && strSelectedClaimPk != null && claimInEdit != null && claimInEdit.getReceipts() != null
				&& claimInEdit.getReceipts().equalsIgnoreCase("1")) {
			updateReceipts();
		}

		// Receipts from the web for the edited claim are pointed at claimInsertedId.
		if (claimLevelReceipt && claimInEdit != null && Boolean.TRUE.equals(claimInEdit.getHasAttachment())) {
			updateAmazonReceipts();
		}

		if (claimLevelReceipt && linearLayoutReceipt.getVisibility() == View.VISIBLE && newReceiptsPaths != null
				&& newReceiptsPaths.size() > 0) {
			saveClaimReceipts();
		}

		// From here claimInEdit refers to the model just written.
		claimInEdit = claimDbm;
		saveClaimInWeb(claimDbm);
	}

	/**
	 * Updates every WEB-sourced receipt row whose claimpk equals strSelectedClaimPk so its claimpk
	 * becomes claimInsertedId.
	 */
	private void updateAmazonReceipts() {
		ReceiptDbm objReceiptDbm = new ReceiptDbm();
		objReceiptDbm.setClaimPk(String.valueOf(claimInsertedId));

		ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
		objReceiptDbDao.manipulateReceipt(objReceiptDbm, null, CrudOperation.UPDATE, "claimpk", strSelectedClaimPk,
				"resourceroottype", ReceiptSourceType.WEB.getValue());
	}

	/**
	 * Used to determine whether claim refresh is needed.
	 * 
	 * @return True if we need to refresh claim after saving the claim before
	 *         proceeding.
	 */
	private boolean requireClaimRefreshAfterSave() {
		// Only V5 mileage needs the claim fetched again after saving.
		return mileage.isMileageV5();
	}

	/**
	 * Used to get the async claim fetcher that will be fetch the claim so it
	 * can be updated in the edit screen.
	 * 
	 * @return Null if claim doesn't need to be updated before returning to the
	 *         edit screen (eg. if this is not v5), returns the correct setup
	 *         fetcher otherwise.
	 */
	private LoadAsyncOfClaimEditFetcher getRefreshClaimFetcher() {
		// A fetcher is returned only in V5 and only when the claim is a web claim that is still in
		// the local database; every other case returns null.
		if (requireClaimRefreshAfterSave()) {
			ClaimDao dao = new ClaimDao();
			String claimId = strSelectedClaimPk;
			// Only claims that came from the web are refetched.
			if (dao.isWebClaim(claimId)) {
				ClaimDbm webClaim = dao.getAClaimFromLocalDb(claimId);
				if (webClaim != null) {
					return new LoadAsyncOfClaimEditFetcher(webClaim, (IAsyncContextProvider) this::getApplicationContext,
							ReceiptSourceType.LOCAL.getValue(), false, false, false, RoutePathEnum.NOT_SET);
				}
			}
		}
		return null;
	}

	/**
	 * Handles completion only for new claims, since an edited claim has a pk. The saved claim is
	 * read back by claimInsertedId; in the claimant journey it is returned to the caller,
	 * otherwise it is opened through the claim fetcher.
	 */
	@Override
	public void onAsyncTaskComplete() {
		if (strSelectedClaimPk != null) {
			return;
		}
		ClaimDao dao = new ClaimDao();
		ClaimDbm claimDbm = dao.getAClaimFromLocalDb(String.valueOf(claimInsertedId));
		if (claimDbm != null) {
			if (isClaimantJourney) {
				saveNewClaimAndClaimItem(claimDbm);
			} else {
				new LoadAsyncOfClaimEditFetcher(claimDbm, (IAsyncContextProvider) this::getApplicationContext, "1",
						isClaimantJourney, false, false, RoutePathEnum.NOT_SET).execute();
			}
		}
	}

	/**
	 * Offline, the screen simply closes and the claim stays local with its uploaded flag "0".
	 * Online, the route comes from the intent unless the dashboard claim-item flag is set. This
	 * activity is passed as the completion delegate, so onAsyncTaskComplete runs afterwards.
	 */
	private void saveClaimInWeb(ClaimDbm claim) {
		if (checkInternetConnection()) {
			RoutePathEnum routePath = RoutePathEnum.fromIntent(getIntent());

			if (getIntent().hasExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString())
					&& getIntent().getBooleanExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), false)) {
				routePath = RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM;
			}

			LoadAsyncOfClaimSdiwDao asyncSdiwDao = new LoadAsyncOfClaimSdiwDao(() -> this, claim, receiptGuids, String.valueOf(claimInsertedId), getRefreshClaimFetcher(), this, routePath, creditCardItemIds);
			asyncSdiwDao.execute();
		} else {
			finish();
		}

	}

	/**
	 * The method is used to set the values to views if activity is called from
	 * Edit Spinner
	 */
	private void setIsClaimEdit() {
		// For an edit, the header shows the claim number in the online or offline message, or the
		// variant without a number when none is set. The screen is locked only when
		// disableAllViews finds a readOnly extra.
		if (claimInEdit != null) {
			booleanNetConnection = checkInternetConnection();
			if (claimInEdit != null && claimInEdit.getClaimNumber() != null
					&& !claimInEdit.getClaimNumber().equals("")) {
				String exClaimNumber = claimInEdit.getClaimNumber();
				if (booleanNetConnection)
					claimAddEditText.setText(String.format(editClaimNormalMessage, exClaimNumber));
				else
					claimAddEditText.setText(String.format(editClaimOfflineMessage, exClaimNumber));
			} else {
				if (booleanNetConnection)
					claimAddEditText.setText(editClaimNormalNAMessage);
				else
					claimAddEditText.setText(editClaimOfflineNAMessage);
			}

			if (claimInEdit != null)
				setClaimInScreen(claimInEdit);
			if (boolClaimEditActionStatus) {

				disableAllViews();
			}
		}

	}

	/**
	 * This method is used to get the claimDbm model of claim pk
	 *
	 * @param strClaimPk Claimpk to get claimDbm
	 * @return Claim DbModel
	 */
	private ClaimDbm getClaimOfPk(String strClaimPk) {
		// Reads the claim row for the given pk from the local claims table.
		ClaimDbDao objClaimDbDao = new ClaimDbDao();
		return objClaimDbDao.getAClaim(strClaimPk);

	}

	/**
	 * This method is used to set the claim in view
	 *
	 * @param objClaim Claim db model
	 */
	private void setClaimInScreen(ClaimDbm objClaim) {
		// Notes are stored as entries joined by '^'; only the last entry is shown. If it contains
		// the current user's name, the text after its first ':' is shown, and only when a ':'
		// exists. Otherwise the text after ':' is shown, or the whole entry. Example: "Ann:
		// first^Bob: second" for user Bob shows " second".
		if (objClaim != null) {
			claimInEdit = objClaim;
			setReceiptsView(objClaim);
			if (objClaim.getName() != null) {
				editTextTitle.setText(objClaim.getName());
			}

			if (objClaim.getDescription() != null) {
				String strTrimmedDescription = objClaim.getDescription();
				String[] notes = strTrimmedDescription.split("\\^");
				if (notes.length > 0) {
					String lastNote = notes[notes.length - 1];
					if (MasterData.getUser() != null && MasterData.getUser().getName() != null && lastNote.contains(MasterData.getUser().getName())) {
						if (lastNote.contains(":")) {
							strTrimmedDescription = lastNote.substring(lastNote.indexOf(":") + 1);
							editTextNotes.setText(strTrimmedDescription);
						}
					} else {
						if (lastNote.contains(":")) {
							strTrimmedDescription = lastNote.substring(lastNote.indexOf(":") + 1);
						} else {
							strTrimmedDescription = lastNote;
						}
						editTextNotes.setText(strTrimmedDescription);
					}
				} else if (strTrimmedDescription != null) {
					if (MasterData.getUser() != null && MasterData.getUser().getName() != null) {
						oldNotesTextView.setVisibility(View.GONE);
						if (strTrimmedDescription.contains(MasterData.getUser().getName())) {
							strTrimmedDescription = strTrimmedDescription.substring(strTrimmedDescription.indexOf(":") + 1);
						}

						editTextNotes.setText(strTrimmedDescription);
					}
				}
			} else if (objClaim.getNotes() != null) {
				String strTrimmedDescription1 = objClaim.getNotes();
				oldNotesTextView.setVisibility(View.GONE);
				editTextNotes.setText(strTrimmedDescription1);
			} else {
				oldNotesTextView.setVisibility(View.GONE);
			}

			// CostCentre Index
			if (objClaim.getCostCenterId() != null && MasterData.getCostCentersIdName() != null
					&& MasterData.getCostCentersIdName().get(objClaim.getCostCenterId()) != null) {
				costCenterSpinner.setSelection(arrAdapterCostCenter
						.getPosition(MasterData.getCostCentersIdName().get(objClaim.getCostCenterId())));

				try {
					loadSpinnerApprover(objClaim.getCostCenterId());
					loadSpinnerAccountsClerk(objClaim.getCostCenterId());
				} catch (Exception e) {
					ErrorLogger.log(e, "Claim add / edit set claim in screen load spinner error");
				}
			}

			// A claim counts as multi-approver when it already has approver names or the company
			// is set up for it; a single approver is selected only when master data knows its id.
			if (approversListAdapter != null) {
				boolean multiApproverCompany = (objClaim.getMultiApproverNames() != null
						&& objClaim.getMultiApproverNames().size() > 0) || MasterDataSecondaryCache.isMultiApprover();

				if (!multiApproverCompany) {
					if (objClaim.getApproverId() != null && MasterData.getApproversIdName() != null
							&& MasterData.getApproversIdName().get(objClaim.getApproverId()) != null) {
						List<Long> singleSelect = new ArrayList<Long>();
						singleSelect.add(Long.parseLong(objClaim.getApproverId()));
						approversListAdapter.setSelectionIds(singleSelect);
					}
				} else {
					if (objClaim.getMultiApproverIds() != null) {
						approversListAdapter.setSelectionIds(objClaim.getMultiApproverIds());
					}
				}
			}

			if (arrAdapterAccountsClerk != null && objClaim.getAccountsClerkId() != null
					&& MasterData.getAccountsClerksIdName() != null
					&& MasterData.getAccountsClerksIdName().get(objClaim.getAccountsClerkId()) != null) {
				accountsPersonSpinner.setSelection(arrAdapterAccountsClerk
						.getPosition(MasterData.getAccountsClerksIdName().get(objClaim.getAccountsClerkId())));
			}

			// The claim's stored values choose the mileage mode for this screen: a vehicle id
			// means V5, a fuel cost means V3, and start or end units alone fall back to V5.
			if (objClaim.getVehicleId() != null || objClaim.getStartMileageUnits() != null || objClaim.getEndMileageUnits() != null || objClaim.getFuelCost() != null) {
				if (objClaim.getVehicleId() != null) {
					mileage.setMileageEnabled(true);
					mileage.setMileageVersion(5);
				} else if (objClaim.getFuelCost() != null) {
					mileage.setMileageEnabled(true);
					mileage.setMileageVersion(3);
				} else {
					// Only mileage units are set, default to version 5.
					mileage.setMileageEnabled(true);
					mileage.setMileageVersion(5);
				}
			}

			if (mileage.isMileageV5() || mileage.isMileageV3()) {
				// The same filters and blur formatting as onCreate are added here, covering claims
				// whose mode was just set from their stored values.
				editTextStartMileage.addTextChangedListener(new DecimalFilter(editTextStartMileage.getTextControl(), this, 4, 12));
				editTextEndMileage.addTextChangedListener(new DecimalFilter(editTextEndMileage.getTextControl(), this, 4, 12));

				editTextStartMileage.setOnFocusChangeListener((view, b) -> {
                    if (!b && !editTextStartMileage.getText().isEmpty()) {
                        editTextStartMileage.setText(NumberHandlerDao.stringToDecimalPlacesString(editTextStartMileage.getText(), 4));
                    } else if (b && editTextStartMileage.getText().trim().equals("0.0000")) {
                        editTextStartMileage.setText("");
                    }
                });

				editTextEndMileage.setOnFocusChangeListener((view, b) -> {
                    if (!b && !editTextEndMileage.getText().isEmpty()) {
                        editTextEndMileage.setText(NumberHandlerDao.stringToDecimalPlacesString(editTextEndMileage.getText(), 4));
                    } else if (b && editTextEndMileage.getText().trim().equals("0.0000")) {
                        editTextEndMileage.setText("");
                    }
                });

				if (mileage.isMileageV3()) {
					editTextFuelCost.addTextChangedListener(new DecimalFilter(editTextFuelCost.getTextControl(), this, 2, 12));
					editTextFuelCost.setOnFocusChangeListener((v, hasFocus) -> {
                        if (!hasFocus && !editTextFuelCost.getText().isEmpty()) {
                            editTextFuelCost.setText(NumberHandlerDao.stringToDecimalPlacesString(editTextFuelCost.getText(), 2));
                        }
                    });
				}

				if (mileage.isMileageV5()) {
					if (objClaim.getVehicleId() != null) {
						// A vehicle id not in the user's list selects position 0.
						vehicleSpinner.setSelection(lookupVehiclePositionById(Long.parseLong(objClaim.getVehicleId())));
					}
				}

				if (objClaim.getStartMileageUnits() != null) {
					editTextStartMileage.setText(NumberHandlerDao.stringToDecimalPlacesString(objClaim.getStartMileageUnits(), 4));
					if (mileage.isMileageV5() && objClaim.getVehicleId() != null) {
						// The saved start mileage is cached as that vehicle's odometer, so
						// choosing the vehicle again refills from the cache instead of fetching.
						vehicleService.cacheOdometer(Long.parseLong(objClaim.getVehicleId()), NumberHandlerDao.safeMoneyStringToDouble(objClaim.getStartMileageUnits(), 0.0));
					}
				}
				if (objClaim.getEndMileageUnits() != null && !objClaim.getEndMileageUnits().trim().equals("")) {
					editTextEndMileage.setText(NumberHandlerDao.stringToDecimalPlacesString(objClaim.getEndMileageUnits(), 4));
				}

				if (mileage.isMileageV3()) {
					// A blank, "0" or "0.0" fuel cost leaves the field empty instead of showing
					// zero.
					if (objClaim.getFuelCost() != null && !objClaim.getFuelCost().trim().isEmpty()
							&& !objClaim.getFuelCost().trim().equals("0") && !objClaim.getFuelCost().trim().equals("0.0")) {

						editTextFuelCost.setText(NumberHandlerDao.stringToDecimalPlacesString(objClaim.getFuelCost(), 2));
					}
				}
			}

		}
	}

	/**
	 * This method is used to scroll the gallery image to recent attached
	 * receipt
	 */
	private void scrollToRecentAttachedReceipt() {
		// Posting waits until layout has included the new gallery item, so the scroll reaches the
		// real bottom.
		scrollview.post(() -> scrollview.fullScroll(ScrollView.FOCUS_DOWN));
	}

	/**
	 * This method is used to show the arrows and delete option based on the
	 * selected set of images in the gallery
	 */
	public void selectedImageView() {

		// Four cases keyed on the index and item count. With 3 items: index 1 shows both arrows,
		// index 0 only right and index 2 only left. A single item shows no arrows. Delete and move
		// show in every case. adapterViewReceiptsAttachment must already exist.
		if (selectedImagePosition > 0 && selectedImagePosition < (adapterViewReceiptsAttachment.getCount() - 1)) {
			imageViewLeftArrow.setVisibility(View.VISIBLE);
			imageViewRightArrow.setVisibility(View.VISIBLE);
			imageViewReceiptDelete.setVisibility(View.VISIBLE);
			relativeLayoutMoveToReceipts.setVisibility(View.VISIBLE);
		} else if (selectedImagePosition == 0 && adapterViewReceiptsAttachment.getCount() == 1) {
			imageViewLeftArrow.setVisibility(View.INVISIBLE);
			imageViewRightArrow.setVisibility(View.INVISIBLE);
			imageViewReceiptDelete.setVisibility(View.VISIBLE);
			relativeLayoutMoveToReceipts.setVisibility(View.VISIBLE);


		} else if (selectedImagePosition == 0) {
			imageViewLeftArrow.setVisibility(View.INVISIBLE);
			imageViewRightArrow.setVisibility(View.VISIBLE);
			imageViewReceiptDelete.setVisibility(View.VISIBLE);
			relativeLayoutMoveToReceipts.setVisibility(View.VISIBLE);

		} else if (selectedImagePosition == (adapterViewReceiptsAttachment.getCount() - 1)) {
			imageViewRightArrow.setVisibility(View.INVISIBLE);
			imageViewLeftArrow.setVisibility(View.VISIBLE);
			imageViewReceiptDelete.setVisibility(View.VISIBLE);
			relativeLayoutMoveToReceipts.setVisibility(View.VISIBLE);
		}
		changeBorderForSelectedImage();
	}

	/**
	 * This method is used to change the border color of selected image
	 */
	public void changeBorderForSelectedImage() {
		// Gallery only has children for the items on screen, so every visible view gets the plain
		// border first and then the selected view gets the highlight.
		int intImagesCount = gallery.getChildCount();
		for (int i = 0; i < intImagesCount; i++) {
			ImageView receipt = (ImageView) gallery.getChildAt(i);
			receipt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.image_border));

			receipt.setPadding(3, 3, 3, 3);
		}
		ImageView receipt = (ImageView) gallery.getSelectedView();
		if (receipt != null) {
			receipt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selected_image_border));
			receipt.setPadding(3, 3, 3, 3);
		}
	}

	/**
	 * This method is used to count the selected item and total images in the
	 * gallery
	 */
	public void imagesCount() {
		// The counter is 1-based: index 1 of 5 shows "2/5".
		textViewTotalImages.setText(selectedImagePosition + 1 + "/" + gallery.getCount());
	}

	/**
	 * This method is used to delete the image from gallery
	 */
	public void mulImageDelete() {
		// The record is removed first, then the controls are refreshed from the new list size.
		removeReceiptsFromAdapter();
		updateReceiptsUI();
	}

	/**
	 * This method is used to update the UI based on the item in list.
	 */
	public void updateReceiptsUI() {
		// With no receipts the arrows and actions are hidden. The counter is cleared again after
		// imagesCount, which would otherwise show "1/0".
		if (newReceiptsPaths != null && newReceiptsPaths.size() == 0) {

			imageViewRightArrow.setVisibility(View.GONE);
			textViewNoReceipt.setVisibility(View.VISIBLE);
			imageViewReceiptDelete.setVisibility(View.GONE);
			relativeLayoutMoveToReceipts.setVisibility(View.GONE);
			textViewTotalImages.setText("");
		} else if (newReceiptsPaths != null && newReceiptsPaths.size() == 1) {
			imageViewLeftArrow.setVisibility(View.INVISIBLE);
			imageViewRightArrow.setVisibility(View.INVISIBLE);
			imageViewReceiptDelete.setVisibility(View.VISIBLE);
			relativeLayoutMoveToReceipts.setVisibility(View.VISIBLE);
		}
		imagesCount();
		if (newReceiptsPaths != null && newReceiptsPaths.size() == 0)
			textViewTotalImages.setText("");
	}

	/**
	 * This method is used to update the claim pk of selected saved receipt path
	 */
	private void updateReceipts() {
		// Clears claimpk and the uploaded flag on every LOCAL receipt row linked to the edited
		// claim.
		ReceiptDbm objReceiptDbm = new ReceiptDbm();
		objReceiptDbm.setClaimPk("");
		objReceiptDbm.setReceiptUploaded(false);

		ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
		objReceiptDbDao.manipulateReceipt(objReceiptDbm, null, CrudOperation.UPDATE, "claimpk", strSelectedClaimPk,
				"resourceroottype", ReceiptSourceType.LOCAL.getValue());

	}

	/**
	 * This method is used to save the receipts paths to local db
	 */
	private void saveClaimReceipts() {
		// Each selected receipt is saved one of five ways. A new WEB receipt gets a new row. A new
		// receipt with a full image is saved as a cloud image. A new one without a full image is
		// copied from its gallery path, and any message returned is toasted. A stored WEB receipt
		// is updated. A LOCAL receipt has its claimpk set by _id. The claimpk is only set when
		// claimInsertedId is positive.
		if (newReceiptsPaths != null && newReceiptsPaths.size() > 0) {
			ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();

			for (ReceiptDbm objReceipt : receiptDbmsSelected) {
				if (objReceipt.getRowId() == null && objReceipt.getResourceRootType() != null
						&& objReceipt.getResourceRootType() == ReceiptSourceType.WEB) {
					if (claimInsertedId > 0)
						objReceipt.setClaimPk(String.valueOf(claimInsertedId));
					ReceiptDbDao dao = new ReceiptDbDao();
					dao.createReceipt(objReceipt);

				} else if (objReceipt.getRowId() == null && objReceipt.getReceiptFullImage() != null) {
					ReceiptUtil.saveCloudImage(objReceipt, true, claimInsertedId);
				} else if (objReceipt.getRowId() == null && objReceipt.getReceiptFullImage() == null) {
					String message = ReceiptUtil.saveGalleryImage(objReceipt.getReceiptPath(), true, claimInsertedId, objReceipt);
					if (message != null) {
						toast(message);
					}
				} else if (objReceipt.getRowId() != null && objReceipt.getResourceRootType() != null
						&& objReceipt.getResourceRootType() == ReceiptSourceType.WEB) {
					if (claimInsertedId > 0)
						objReceipt.setClaimPk(String.valueOf(claimInsertedId));
					objReceiptDbDao.manipulateReceipt(objReceipt, objReceipt.getRowId(), CrudOperation.UPDATE, null, null, null,
							null);
				} else if (objReceipt.getResourceRootType() != null
						&& objReceipt.getResourceRootType() == ReceiptSourceType.LOCAL) {
					ReceiptDbm obj = new ReceiptDbm();
					if (claimInsertedId > 0)
						obj.setClaimPk(String.valueOf(claimInsertedId));
					objReceiptDbDao.manipulateReceipt(obj, null, CrudOperation.UPDATE, "_id", objReceipt.getRowId(), null,
							null);
				}
			}
		}
	}

	/**
	 * This method is used to remove the selected imported receipts
	 */
	private void removeReceiptsFromAdapter() {

		// A WEB receipt that is already stored is kept but marked for deletion "1". A LOCAL
		// receipt's file is deleted first and its row removed only if the file is gone. The entry
		// at selectedImagePosition is then dropped from both lists and the gallery is told to
		// redraw.
		if (newReceiptsPaths != null && newReceiptsPaths.size() > 0 && selectedImagePosition >= 0) {

			ReceiptDbDao objReceiptDao = new ReceiptDbDao();

			if (receiptDbmsSelected != null && receiptDbmsSelected.size() > 0
					&& receiptDbmsSelected.size() > selectedImagePosition) {
				ReceiptDbm objSelectedReceipt = receiptDbmsSelected.get(selectedImagePosition);

				if (objSelectedReceipt != null && objSelectedReceipt.getRowId() != null
						&& objSelectedReceipt.getResourceRootType() != null
						&& objSelectedReceipt.getResourceRootType() == ReceiptSourceType.WEB) {
					objSelectedReceipt.setDeletion("1");
					objReceiptDao.manipulateReceipt(objSelectedReceipt, objSelectedReceipt.getRowId(), CrudOperation.UPDATE, null, null, null,
							null);
				} else if (objSelectedReceipt != null
						&& objSelectedReceipt.getResourceRootType() == ReceiptSourceType.LOCAL
						&& objSelectedReceipt.getReceiptPath() != null && !objSelectedReceipt.getReceiptPath().isEmpty()) {
					File file = new File(objSelectedReceipt.getReceiptPath());
					// A missing file counts as already deleted; a failed delete keeps the row.
					if (!file.exists() || file.delete()) {
						objReceiptDao.deleteReceipt(objSelectedReceipt.getRowId());
					}
				}
				if (newReceiptsPaths != null && newReceiptsPaths.size() > 0 && newReceiptsPaths.size() > selectedImagePosition) {
					newReceiptsPaths.remove(selectedImagePosition);
				}
				receiptDbmsSelected.remove(selectedImagePosition);
				adapterViewReceiptsAttachment.notifyDataSetChanged();

			}
		}
	}

	/**
	 * This method is used to set user's personal settings to claim screen
	 */
	private void setUserDefaultSettings() {

		// Spinners must be filled first because the default choices are applied by finding names
		// in their adapters.
		setSpinners();
		setCostCentre();
		setAccountsClerk();
	}

	/**
	 * This method is used to set cost centre and approver to UI
	 */
	private void setCostCentre() {
		// The default cost centre comes from app settings, falling back to the user profile; it is
		// applied only when master data knows that id, and approvers and clerks are then reloaded
		// for it.
		String globalAppCostCentreId = null;
		ApplicationSettingsSp globalApplicationSp = new ApplicationSettingsSp();
		if (globalApplicationSp.getCostCentre() != null) {
			globalAppCostCentreId = globalApplicationSp.getCostCentre();
		} else {
			UserDao objMyProfileDao = new UserDao();
			globalAppCostCentreId = objMyProfileDao.getUserCostCenterId();
		}
		if (globalAppCostCentreId != null && MasterData.getCostCentersIdName() != null
				&& MasterData.getCostCentersIdName().get(globalAppCostCentreId) != null) {
			costCenterSpinner.setSelection(
					arrAdapterCostCenter.getPosition(MasterData.getCostCentersIdName().get(globalAppCostCentreId)));

			try {
				loadSpinnerApprover(globalAppCostCentreId);
				loadSpinnerAccountsClerk(globalAppCostCentreId);
			} catch (Exception e) {
				ErrorLogger.log(e, "Claim add / edit set cost centre load spinner error");
			}

			try {
				strEntryClaim[intCostcentreEntryIndex] = MasterDataSecondaryCache
						.getCostCenterNameId(costCenterSpinner.getSelectedItemPosition());
			} catch (Exception e) {
				ErrorLogger.log(e, "Claim add / edit set cost centre error");
			}
		}
	}

	/**
	 * This method is used to set accounts clerk to UI
	 */
	private void setAccountsClerk() {
		// The default clerk uses the same settings-then-profile fallback and needs a clerk adapter
		// to choose from.
		if (arrAdapterAccountsClerk == null)
			return;
		String globalAppAccountsId = null;
		ApplicationSettingsSp globalApplicationSp = new ApplicationSettingsSp();
		if (globalApplicationSp.getAccountsClerk() != null) {
			globalAppAccountsId = globalApplicationSp.getAccountsClerk();
		} else {
			UserDao objMyProfileDao = new UserDao();
			globalAppAccountsId = objMyProfileDao.getUserAccountsClerkId();
		}
		if (globalAppAccountsId != null && MasterData.getAccountsClerksIdName() != null
				&& MasterData.getAccountsClerksIdName().get(globalAppAccountsId) != null) {

			accountsPersonSpinner.setSelection(arrAdapterAccountsClerk
					.getPosition(MasterData.getAccountsClerksIdName().get(globalAppAccountsId)));

			try {
				strEntryClaim[intAccountsClerkEntryIndex] = MasterDataSecondaryCache
						.getAccountsClerkNameId(accountsPersonSpinner.getSelectedItemPosition());
			} catch (Exception e) {
				ErrorLogger.log(e, "Claim add / edit set accounts clerk error");
			}
		}
	}

	/**
	 * Runs only when the intent has a "readOnly" extra: inputs, receipt actions and the confirm
	 * button are disabled, the add-receipt link is hidden, and isReadOnly lets navigation bypass
	 * the data-loss prompt.
	 */
	private void disableAllViews() {
		if (getIntent() != null && getIntent().getStringExtra("readOnly") != null) {
			isReadOnly = true;
			claimAddEditText.setText(String.format(editClaimOfflineMessage, ""));

			editTextTitle.setEnabled(false);
			editTextNotes.setEnabled(false);
			costCenterSpinner.setEnabled(false);
			approversList.setEnabled(false);
			accountsPersonSpinner.setEnabled(false);

			gallery.setEnabled(false);
			imageViewReceiptDelete.setEnabled(false);
			relativeLayoutMoveToReceipts.setEnabled(false);

			enableActionButton(false);
			textViewReceipt.setVisibility(View.GONE);

			if (mileage.isMileageV5()) {
				vehicleSpinner.setEnabled(false);
				editTextStartMileage.setEnabled(false);
				editTextEndMileage.setEnabled(false);
			} else if (mileage.isMileageV3()) {
				editTextStartMileage.setEnabled(false);
				editTextEndMileage.setEnabled(false);
				editTextFuelCost.setEnabled(false);
			}
		}
	}

	/**
	 * Builds a snapshot in a fixed order: title, notes, cost centre, approvers, clerk, then
	 * vehicle (V5), start, end and fuel cost (V3). Both snapshots must use this order for
	 * deepEquals to match. Blank text is stored as null. Approvers are joined like "5;7;". The
	 * receipt lists are captured only for the current snapshot, and only when non-empty.
	 */
	public void entryState(boolean boolEntry) {
		if (boolEntry) {
			Arrays.fill(strEntryClaim, null);
			intEntryCount = 0;// Reset the entry count
		} else {
			Arrays.fill(strCurrentClaim, null);
			intCurrentCount = 0;// Reset the current count
		}
		if (editTextTitle.getText() != null && editTextTitle.getText().trim().length() != 0) {
			addStateEntry(editTextTitle.getText().trim(), boolEntry);
		} else {
			addStateEntry(null, boolEntry);
		}
		if (editTextNotes.getText() != null && editTextNotes.getText().trim().length() != 0) {
			addStateEntry(editTextNotes.getText().trim(), boolEntry);
		} else {
			addStateEntry(null, boolEntry);
		}
		if (costCenterSpinner != null && MasterDataSecondaryCache
				.getCostCenterNameId(costCenterSpinner.getSelectedItemPosition()) != null) {
			addStateEntry(MasterDataSecondaryCache.getCostCenterNameId(costCenterSpinner.getSelectedItemPosition()),
					boolEntry);
		} else {
			intCostcentreEntryIndex = intEntryCount;
			addStateEntry(null, boolEntry);
		}

		List<Long> approvers = null;
		if (approversListAdapter != null) {
			approvers = approversListAdapter.getSelectedApproverIds();
		}

		if (approvers != null && approvers.size() > 0) {
			StringBuilder approversCollected = new StringBuilder();
			for (Long approverId : approvers) {
				if (approverId != null) {
					approversCollected.append(approverId.toString());
					approversCollected.append(";");
				}
			}
			addStateEntry(approversCollected.toString(), boolEntry);
		} else {
			addStateEntry(null, boolEntry);
		}

		if (accountsPersonSpinner != null && MasterDataSecondaryCache.getAccountsClerkNameId(accountsPersonSpinner.getSelectedItemPosition()) != null) {
			addStateEntry(MasterDataSecondaryCache.getAccountsClerkNameId(accountsPersonSpinner.getSelectedItemPosition()), boolEntry);
		} else {
			intAccountsClerkEntryIndex = intEntryCount;
			addStateEntry(null, boolEntry);
		}

		if (!boolEntry && newReceiptsPaths != null && newReceiptsPaths.size() > 0) {
			if (currentStateReceiptsPaths == null) {
				currentStateReceiptsPaths = new ArrayList<>();
			}
			currentStateReceiptsPaths.clear();
			currentStateReceiptsPaths.addAll(newReceiptsPaths);
		}

		if (!boolEntry && receiptDbmsSelected != null && receiptDbmsSelected.size() > 0) {
			if (currentStateReceiptRowIds == null) {
				currentStateReceiptRowIds = new ArrayList<>();
			}
			currentStateReceiptRowIds.clear();
			for (ReceiptDbm objReceipt : receiptDbmsSelected) {
				currentStateReceiptRowIds.add(objReceipt.getRowId());
			}
		}

		if (mileage.isMileageV5() || mileage.isMileageV3()) {
			if (mileage.isMileageV5()) {
				if (vehicleSpinner != null) {
					Vehicle v = lookupVehicle(vehicleSpinner.getSelectedItemPosition());
					if (v != null) {
						addStateEntry(String.format("%s", v.getId()), boolEntry);
					} else {
						addStateEntry(null, boolEntry);
					}
				} else {
					addStateEntry(null, boolEntry);
				}
			}

			if (editTextStartMileage.getText() != null && editTextStartMileage.getText().trim().length() != 0) {
				addStateEntry(editTextStartMileage.getText().trim(), boolEntry);
			} else {
				addStateEntry(null, boolEntry);
			}

			if (editTextEndMileage.getText() != null && editTextEndMileage.getText().trim().length() != 0) {
				addStateEntry(editTextEndMileage.getText().trim(), boolEntry);
			} else {
				addStateEntry(null, boolEntry);
			}

			if (mileage.isMileageV3()) {
				if (editTextFuelCost.getText() != null && editTextFuelCost.getText().trim().length() != 0) {
					addStateEntry(editTextFuelCost.getText().trim(), boolEntry);
				} else {
					addStateEntry(null, boolEntry);
				}
			}
		}
	}

	/**
	 * Writes at the next index of the chosen array; the arrays hold 50 slots and entryState writes
	 * at most nine.
	 */
	private void addStateEntry(String strValue, boolean boolEntry) {

		if (boolEntry) {
			strEntryClaim[intEntryCount] = strValue;
			intEntryCount++;
		} else {
			strCurrentClaim[intCurrentCount] = strValue;
			intCurrentCount++;
		}
	}

	/**
	 * Dirty if any snapshot value differs. Otherwise, with claim-level receipts, the receipt paths
	 * are compared first by presence and then by equality, then the receipt row ids the same way;
	 * the first difference marks the claim dirty.
	 */
	public boolean isClaimPopulate() {
		boolean dirty = false;
		if (!Arrays.deepEquals(strEntryClaim, strCurrentClaim)) {
			dirty = true;
		} else {
			claimLevelReceipt = objCompanySettingsDao.isCompanyReceiptAttachmentAtClaimLevel();

			if (claimLevelReceipt) {
				boolean boolIsEntryReceiptExists = entryStateReceiptsPaths != null && entryStateReceiptsPaths.size() > 0;
				boolean boolIsCurrentReceiptExists = currentStateReceiptsPaths != null
						&& currentStateReceiptsPaths.size() > 0;
				if (boolIsEntryReceiptExists != boolIsCurrentReceiptExists) {
					dirty = true;
				} else {
					if (entryStateReceiptsPaths != null && !entryStateReceiptsPaths.equals(currentStateReceiptsPaths)) {
						dirty = true;
					} else {
						boolIsEntryReceiptExists = entryStateReceiptRowIds != null && entryStateReceiptRowIds.size() > 0;
						boolIsCurrentReceiptExists = currentStateReceiptRowIds != null
								&& currentStateReceiptRowIds.size() > 0;
						if (boolIsEntryReceiptExists != boolIsCurrentReceiptExists) {
							dirty = true;
						} else {
							if (entryStateReceiptRowIds != null
									&& !entryStateReceiptRowIds.equals(currentStateReceiptRowIds)) {
								dirty = true;
							}
						}
					}
				}
			}
		}
		return dirty;
	}

	/**
	 * Takes a fresh current snapshot before comparing; a snapshot error is logged and the
	 * comparison uses whatever was captured.
	 */
	private boolean isDirty() {
		try {
			entryState(false);
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim add / edit is state dirty error");
		}
		return isClaimPopulate();
	}

	/**
	 * Used to call the alert message dialog if back button is pressed after every claim changes done
	 */
	@Override
	public void onBackPressed() {
		// Goes on only when handleBackPressOnNavigationDrawer returns true; read-only screens
		// close directly, and edited ones ask first.
		if (handleBackPressOnNavigationDrawer()) {
			if (getIntent() != null && getIntent().getStringExtra("readOnly") != null) {
				super.onBackPressed();
			} else {
				if (isDirty()) {
					claimDataLossAlert(null);
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Menu navigation uses the same data-loss check as back, carrying the token so it can be
	 * resumed.
	 */
	public void onNavigate(MenuNavigationToken menuNavigationToken) {
		claimDataLossAlert(menuNavigationToken);
	}

	/**
	 * This method is used to set alert message dialog if any claim changes or
	 * new imported receipts are not saved. And to ask for the confirmation to
	 * close the activity or not
	 */
	public void claimDataLossAlert(MenuNavigationToken menuNavigationToken) {
		// By precedence the warning shows when the intent is null and the claim is dirty, when
		// there is no readOnly extra and it is dirty, or whenever the screen came from receipts;
		// otherwise it exits at once.
		if (getIntent() == null && isDirty()
				|| getIntent().getStringExtra("readOnly") == null && isDirty()
				|| isFromReceipts) {

			AlertDialog.Builder builder = AlertDialogUtil.build(this);
			List<ReceiptDbm> unsavedReceipts = new ArrayList<>();
			if (receiptDbmsSelected != null) {
				for (ReceiptDbm receipt : receiptDbmsSelected) {
					// A receipt with a local row but no GUID has never been uploaded; OK deletes
					// these in the background before leaving, and the message says receipts will
					// be lost.
					if (receipt.getGuid() == null && receipt.getRowId() != null) {
						unsavedReceipts.add(receipt);
					}
				}
			}
			final boolean hasUnsavedReceipts = !unsavedReceipts.isEmpty();
			builder.setMessage(hasUnsavedReceipts ? notSavedAlertMessageAndReceipt : notSavedAlertMessage);

			// OK button
			ExpClaimAddEditActivity activity = this;
			builder.setPositiveButton("OK", (dialog, id) -> {
				if (hasUnsavedReceipts) {
					new AsyncDeleteAllLocalReceipts(() -> this, unsavedReceipts.size(), unsavedReceipts, () -> {
						exitAfterWarningAlreadyShown(isClaimantJourney, activity, menuNavigationToken);
					}).execute();
				} else {
					exitAfterWarningAlreadyShown(isClaimantJourney, activity, menuNavigationToken);
				}
			});

			// Cancel button
			builder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
			// Show alert dialog
			builder.show();
		} else {
			exitAfterWarningAlreadyShown(isClaimantJourney, this, menuNavigationToken);
		}
	}

	/**
	 * In the claimant journey shared memory is cleared first; then a navigation token is resumed
	 * if there is one, otherwise it goes home. Outside the journey it resumes the token or just
	 * closes the screen.
	 */
	private void exitAfterWarningAlreadyShown(Boolean isClaimantJourney, BaseActivity activity, MenuNavigationToken menuNavigationToken) {
		if (isClaimantJourney) {
			MemoryUtil.clearMemory();
			if (menuNavigationToken != null) {
				menuNavigationToken.resumeNavigation();
				return;
			}
			BackUtil.backToHome(activity);
		} else {
			if (menuNavigationToken != null) {
				menuNavigationToken.resumeNavigation();
				return;
			}
			finish();
		}
	}

	/**
	 * A fetched odometer is cached for that vehicle and written into the start mileage field; a
	 * null result changes nothing.
	 */
	@Override
	public void onAsyncOdometerFetchComplete(Vehicle vehicle) {
		if (vehicle != null) {
			vehicleService.cacheOdometer(vehicle.getId(), vehicle.getStartOdometerUnits());
			setStartMileageToOdometer(vehicle.getStartOdometerUnits());
		}
	}

	private void setStartMileageToOdometer(Double odometerValue) {
		// The Double is written with %s, e.g. "12345.0"; the field's blur handler later reformats
		// it to four decimals.
		editTextStartMileage.setText(String.format("%s", odometerValue));
	}

	/**
	 * Returns true and fills the start mileage on a cache hit, so callers fetch only on a miss.
	 */
	private boolean getOdometerFromCache(Long vehicleId) {
		Double odometer = vehicleService.getOdometerFromCache(vehicleId);
		if (odometer != null) {
			setStartMileageToOdometer(odometer);
			return true;
		}
		return false;
	}

	/**
	 * The saved claim goes back in the "claimHeaderDetails" extra with RESULT_TO_CLAIMANT_JOURNEY.
	 */
	private void saveNewClaimAndClaimItem(ClaimDbm claimDbm) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("claimHeaderDetails", claimDbm);
		setResult(RESULT_TO_CLAIMANT_JOURNEY, returnIntent);
		finish();
	}

	/**
	 * Moves the selected receipt off this claim. It needs a connection. A remote URL with no local
	 * row is only removed from the gallery. A local file with no row is first saved into the
	 * public pictures folder and its new row detached. A receipt that is uploaded or linked to a
	 * claim goes through ReceiptsMoveService; any other goes through the repository upload task,
	 * whose dialog OK removes it from the gallery and deletes its row.
	 */
	private void moveReceipt() {
		AlertDialog.Builder builder;
		String strSuccessMessage = LabelUtil.getCustomString("claim.receipts",
				SubApp.getApp().getString(R.string.receipt_move_success));

		String strInProgressMessage = SubApp.getApp().getString(R.string.receipt_move_in_progress);
		strInProgressMessage = LabelUtil.getCustomString("claim.receipts", strInProgressMessage);

		String strNoConnectionMessage = SubApp.getApp().getString(R.string.alert_dialog_box_no_internet_connection);
		strNoConnectionMessage = LabelUtil.getCustomString("claim.title", strNoConnectionMessage);

		if (!checkInternetConnection()) {
			builder = AlertDialogUtil.build(this);
			builder.setCancelable(false);
			builder.setMessage(strNoConnectionMessage);

			// OK button
			builder.setPositiveButton("OK", (dialog, id) -> {
			});

			// Show Alert dialog
			builder.show();
			return;
		}
		if (newReceiptsPaths != null && newReceiptsPaths.size() > 0 && selectedImagePosition >= 0) {
			ProgressDialog progress = AlertDialogUtil.CreateProgressDialog(ExpClaimAddEditActivity.this);
			progress.setMessage(strInProgressMessage);
			progress.setCancelable(false);
			progress.show();

			String receiptPath = newReceiptsPaths.get(selectedImagePosition);
			if (receiptPath == null) {
				progress.dismiss();
				return;
			}

			ReceiptDbDao receiptDbDao = new ReceiptDbDao();
			List<ReceiptDbm> allReceiptSelectedForMove = new ArrayList<ReceiptDbm>();

			// Creating this as an array to support lamdas and further this an allow for mutation where needed.
			ReceiptDbm[] receiptDbm = { receiptDbDao.getAReceipt("receiptpath", newReceiptsPaths.get(selectedImagePosition)) };
			ReceiptDbm objReceiptDbm = new ReceiptDbm();
			objReceiptDbm.setDeletion("1");

			// A URL with no local row is only dropped from the gallery and reported as moved; no
			// server call is made.
			if (receiptDbm[0] == null && receiptPath.startsWith("http")) {
				updateUiReceiptsMove(receiptPath);
				String message = strSuccessMessage;
				if (progress.isShowing()) {
					progress.dismiss();
				}
				builder = AlertDialogUtil.build(this);
				builder.setCancelable(false);
				builder.setMessage(message);

				// OK button
				builder.setPositiveButton("OK", (dialog, id) -> {

				});

				// Show Alert dialog
				builder.show();
				return;
			}

			if (receiptDbm[0] == null) {
				// The file is saved into a subfolder of the public pictures directory, passing -1
				// as the claim id for a new claim, and the new row is then found by that folder
				// path plus the file name.
				File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						Constants.WEBEXPENSES_NAME);
				ReceiptUtil.saveGalleryImage(receiptPath, true,
						strSelectedClaimPk == null ? -1 : Long.parseLong(strSelectedClaimPk), null);

				String imageName = receiptPath.substring(receiptPath.lastIndexOf("/") + 1, receiptPath.length());
				receiptDbm[0] = receiptDbDao.getAReceipt("receiptpath", folder + File.separator + imageName);
				receiptDbm[0].setClaimPk(null);
				receiptDbm[0].setReceiptUploaded(false);
				receiptDbm[0].setReceiptId(null);
			}
			allReceiptSelectedForMove.add(receiptDbm[0]);
			// Alert dialog for displaying msg
			builder = AlertDialogUtil.build(this);
			builder.setCancelable(false);

			// OK button
			builder.setPositiveButton("OK", (dialog, id) -> {
				updateUiReceiptsMove(receiptPath);
				ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
				objReceiptDbDao.deleteReceipt(receiptDbm[0].getRowId());
				if (progress.isShowing()) {
					progress.dismiss();
				}
			});
			int countReceipts = 0;
			// Names of the receipts to move
			ListViewWsm objListWsm = new ListViewWsm();
			List<String> resultList = new ArrayList<>();
			// Only one receipt is moved at a time, so the name list holds just the first entry.
			String strReceiptName = allReceiptSelectedForMove.get(countReceipts).getReceiptName();
			resultList.add(strReceiptName);
			objListWsm.setResultList(resultList);
			// Precedence gives (uploaded is true) or (has a claim pk). A receipt copied from the
			// gallery above has both cleared, so it goes to the upload branch.
			if (receiptDbm[0].getReceiptUploaded() != null && receiptDbm[0].getReceiptUploaded()
					|| receiptDbm[0].getClaimPk() != null) {
				ExpClaimAddEditActivity objActivity = this;
				// The server move uses the edited claim's id and its last modified date.
				ReceiptsMoveService object = new ReceiptsMoveService(objListWsm, claimInEdit.getClaimId(),
						claimInEdit.getDateModified(), WbxWebServiceType.MOVE_RECEIPTS_TO_REPOSITORY_CLAIM_SERVICE_ID,
						new AsyncTaskDelegate() {
							@Override
							public void onAsyncTaskFail(Object result) {
								ReceiptMove objReceiptMove = (ReceiptMove) result;
								String message = objReceiptMove.getErrorMessage();
								AlertDialog.Builder builder = AlertDialogUtil.build(objActivity);
								builder.setCancelable(false);
								builder.setMessage(message);

								builder.setPositiveButton("OK", (dialog, id) -> {

								});
								if (progress.isShowing()) {
									progress.dismiss();
								}
								builder.show();
							}

							@Override
							public void onAsyncTaskSuccess(Object result) {
								ReceiptMove objReceiptMove = (ReceiptMove) result;

								ClaimDbDao objClaimDbDao = new ClaimDbDao();
								// The server's new modified date is stored first. When this was
								// the only receipt (size 1 gives 0), the claim's receipt flags are
								// cleared and the claim is written again.
								claimInEdit.setDateModified(objReceiptMove.getDateModified());
								objClaimDbDao.manipulateClaim(claimInEdit, claimInEdit.getRowId(), CrudOperation.UPDATE);

								if (receiptDbmsSelected.size() - 1 <= 0) {
									claimInEdit.setReceipts("0");
									claimInEdit.setHasAttachment(false);
								}

								objClaimDbDao.manipulateClaim(claimInEdit, claimInEdit.getRowId(), CrudOperation.UPDATE);

								updateUiReceiptsMove(receiptPath);
								ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
								objReceiptDbDao.deleteReceipt(receiptDbm[0].getRowId());
								if (progress.isShowing()) {
									progress.dismiss();
								}
								AlertDialog.Builder builder = AlertDialogUtil.build(objActivity);
								builder.setCancelable(false);
								builder.setMessage(strSuccessMessage);

								builder.setPositiveButton("OK", (dialog, id) -> {
								});
								builder.show();
							}
						});
				object.execute();
			} else {
				LoadAsyncOfReceiptsUploadToRepository loadAsyncOfReceiptsUploadToRepository = new LoadAsyncOfReceiptsUploadToRepository(
						ExpClaimAddEditActivity.this, allReceiptSelectedForMove, builder);
				loadAsyncOfReceiptsUploadToRepository.execute();
			}
		}
	}

	/**
	 * Removes the path by value but the record by selectedImagePosition, so both calls assume the
	 * selection still points at the moved receipt; the gallery is then rebuilt over the shortened
	 * list.
	 */
	public void updateUiReceiptsMove(String receiptPath) {
		newReceiptsPaths.remove(receiptPath);
		receiptDbmsSelected.remove(selectedImagePosition);
		adapterViewReceiptsAttachment = new ViewReceiptsAttachmentAdapter(getApplicationContext(), R.layout.expaddedit_receipt_listview, newReceiptsPaths);
		gallery.setAdapter(adapterViewReceiptsAttachment);
		updateReceiptsUI();
		adapterViewReceiptsAttachment.notifyDataSetChanged();
	}

	/**
	 * Method added to setup the nav bar for the class.
	 */
	@Override
	protected void setupNavigationBar() {
		// The nav bar confirm button is the only save trigger; it runs the full validation in
		// validateAndSave.
		super.setupNavigationBar();

		navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, view -> saveClick(view));

		enableActionButton(true);
	}

	/**
	 * Enables or disables the nav bar's action button; disableAllViews turns it off for read-only
	 * claims.
	 */
	private void enableActionButton(boolean enable) {
		navBarControl.enableActionButton(enable);
	}

	private void saveClick(View view) {
		validateAndSave();
	}

	/**
	 * From Adapter class for showing imported image icon or thumbnail icon to gallery
	 */
	private class ViewReceiptsAttachmentAdapter extends ArrayAdapter<String> {

		/**
		 * Renders each receipt as a 300×300 ImageView. A local image file is decoded, another
		 * local file shows its file-type icon, and a receipt with no local file loads a thumbnail
		 * in the background from the record at the same index in receiptDbmsSelected.
		 */
		private ViewHolder holder;
		private Context context;
		private List<String> newReceiptsPaths;
		private ImageView photoView;

		private ViewReceiptsAttachmentAdapter(Context context, int resource, List<String> arrReceiptImages) {
			super(context, resource, arrReceiptImages);
			this.context = context;
			this.newReceiptsPaths = arrReceiptImages;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Bitmap bmp = null;

			// No layout is inflated; a bare ImageView is created and its holder is stored as the
			// view's tag so a recycled view can be reused.
			if (convertView == null) {
				holder = new ViewHolder();
				photoView = new ImageView(context);
				photoView.setPadding(3, 3, 3, 3);
				holder.photoView = photoView;
				holder.photoView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String strReceiptPath = newReceiptsPaths.get(position);

			// Drawing any item also shows the image area and hides the "no receipt" text.
			relativeLayoutImageLayout.setVisibility(View.VISIBLE);
			textViewNoReceipt.setVisibility(View.GONE);
			Drawable drawable = holder.photoView.getDrawable();
			if (drawable != null) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled()) {
					bitmapDrawable.getBitmap().recycle();
				}
			}
			if (strReceiptPath != null && new File(strReceiptPath).exists()) {
				if (ReceiptUtil.isReceiptImageFile(strReceiptPath)) {
					bmp = ReceiptUtil.getBitmapByPath(strReceiptPath, true);
				} else {
					ReceiptFileIconsEnum receiptFileIconsEnum = ReceiptFileIconsEnum
							.getFromString(ReceiptUtil.getExtension(strReceiptPath));
					bmp = BitmapFactory.decodeResource(getResources(), receiptFileIconsEnum.getResource());
				}
			} else {
				// Relies on receiptDbmsSelected having an entry at the same position as the path.
				Receipt objReceipt = new Receipt(receiptDbmsSelected.get(position));
				if (objReceipt.getReceiptDbm() != null) {
					if (AmazonReceiptsUtil.checkReceiptIsImage(objReceipt.getReceiptDbm().getReceiptName())) {
						ImageView imageview = holder.photoView;
						// The thumbnail arrives later through the callback and sets the drawable
						// there; bmp stays null, so the block below is skipped for this case.
						objReceipt.getThumbnail(context, thumbnail -> {
							imageview.setImageDrawable(new BitmapDrawable(getResources(), thumbnail));

							holder.photoView.setScaleType(ImageUtil.getScaleType());
							holder.photoView.setLayoutParams(new Gallery.LayoutParams(300, 300));
						});

					} else {
						ReceiptFileIconsEnum receiptFileIconsEnum = ReceiptFileIconsEnum
								.getFromString(ReceiptUtil.getExtension(objReceipt.getReceiptDbm().getReceiptName()));
						bmp = BitmapFactory.decodeResource(getResources(), receiptFileIconsEnum.getResource());
					}
				} else {
					ReceiptFileIconsEnum receiptFileIconsEnum = ReceiptFileIconsEnum
							.getFromString(ReceiptUtil.getExtension(strReceiptPath));

					bmp = BitmapFactory.decodeResource(getResources(), receiptFileIconsEnum.getResource());
				}
			}

			// Rotation comes from ReceiptBitMapDao for the path; -1 means no orientation was found
			// and is treated as 0.
			if (bmp != null) {
				float rotation = 0;

				// Try get the rotation value
				if (strReceiptPath != null) {
					rotation = ReceiptBitMapDao.getImageOrientation(strReceiptPath);
				}

				// Check the actual value
				if (rotation == -1.0F) {

					// We got nothing, try set it to the default
					rotation = 0;
				}

				holder.photoView.setRotation(rotation);
				BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);
				holder.photoView.setImageDrawable(bmd);
				holder.photoView.setScaleType(ImageUtil.getScaleType());
				holder.photoView.setLayoutParams(new Gallery.LayoutParams(300, 300));
			}

			return photoView;
		}

		/**
		 * Holds the ImageView for one gallery cell and is stored as that view's tag for reuse.
		 */
		private class ViewHolder {
			ImageView photoView;
		}

	}
}
