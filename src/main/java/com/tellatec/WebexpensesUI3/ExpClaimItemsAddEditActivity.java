package com.tellatec.WebexpensesUI3;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowActionable;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowButton;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDualRadio;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customControls.LinearLayoutWithVisibilityEvent;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customControls.NavBarButtonBarItem;
import com.tellatec.WebexpensesUI3.customListAdapter.ViaListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDeleteAllLocalReceipts;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncGetMapSnapshot;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadLocalReceiptsCC;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadOneReceiptToAmazon;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncRequestForResponse;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncFxRate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnValidStateChange;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.ClaimItemSdiwDao;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.VatRateDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.CategoryDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.VatRateDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.IntentKeys;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.Client;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.Country;
import com.tellatec.WebexpensesUI3.rewrite.models.Currency;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.TravelDetails;
import com.tellatec.WebexpensesUI3.rewrite.models.VatRate;
import com.tellatec.WebexpensesUI3.rewrite.models.VehicleSizeAndFuel;
import com.tellatec.WebexpensesUI3.rewrite.models.Vendor;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemAddEditValidationService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemConverterService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.DestinationStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.OffsetMileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptMetaDataService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.service.SplitClaimItemConverterService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ValidStateNotifier;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListMileageRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListPerDiemRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SaveResultDTO;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.CreditCardUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.GroupSpacerUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.PerDiemUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.SplitsUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.util.TravelDetailsParser;
import com.tellatec.WebexpensesUI3.vision.AutoVisionService;
import com.tellatec.WebexpensesUI3.vision.PossibleCurrency;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Add/edit screen for one claim item. It implements the mileage, mileage-distance, per-diem and
 * claim-item-id interfaces, so this same instance can be handed to any code that expects one of
 * those types.
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {
    /**
     * Request codes for screens opened from here. Each value must be unique among them so a
     * returning result can be matched to the screen that produced it.
     */
    public static final int REQUEST_TO_RECEIPT = 1;
    public static final int REQUEST_TO_ATTENDEE = 3;
    public static final int REQUEST_TO_SPLIT = 4;
    public static final int CLAIMANT_JOURNEY = 5;
    /**
     * The camera and gallery codes are kept above 100, clear of the 1 to 5 range used by the codes
     * above.
     */
    public static final int CAMERA_TO_RECEIPT = 101;
    public static final int REQUEST_TO_GALLERY = 102;
    private int intEntryCount = 0;
    private int intCurrentCount = 0;
    private Long predictedCurrencyId;
    private HeaderControl headerControl;
    private FormListRowDatePicker ciDatePicker;
    private FormListRowActionable buttonAddAttendee;
    private FormListRowActionable buttonAddSplit;
    private FormListRowButton buttonViewMap;
    private FormListRowCategory spinnerCategory;
    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerClientAccountsClerk;
    private FormListRowSpinner spinnerCurrency;
    private FormListRowSpinner spinnerCo2Vehicle;
    private FormListRowSpinner spinnerMileageRate;
    private FormListRowSpinner spinnerPerDiemRate;
    private FormListRowSpinner spinnerMileageOffsetType;
    private FormListRowSpinner spinnerVatRate;
    private FormListRowSpinner spinnerCountryVisited;
    private FormListRowSpinner spinnerCountry;
    private LinearLayout linearLayoutPerDiemV2;
    private LinearLayoutWithVisibilityEvent linearLayoutPerDiemV1;
    private LinearLayout perdiemv3Layout;
    private FormListRowDatePicker perDiemV3Start;
    private FormListRowDatePicker perDiemV3End;
    private FormListRowEditText perDiemV3Breakfast;
    private FormListRowEditText perDiemV3Lunch;
    private FormListRowEditText perDiemV3Dinner;
    private FormListRowButton perDiemV3CalculateButton;
    private FormListRowDualRadio vatRadio;
    private FormListRowEditText textVatAmount;
    private FormListRowEditText editTextFxRate;
    private FormListRowEditText editTextAmount;
    private FormListRowEditText editNoOfAttendees;
    private FormListRowEditText editSpendUnits;
    private FormListRowEditText editMileageunits;
    private FormListRowEditText mileageOffset;
    private FormListRowEditText afterMileageOffsetTotal;
    private FormListRowEditText editTextPerDiemUnits;
    private FormListRowEditText editCo2Distance;
    private FormListRowEditText editCo2Kg;
    private FormListRowEditText editAdditionalDescription;
    private FormListRowEditText editDescription;
    private FormListRowEditText editExtraDetail;
    private FormListRowAutoComplete editTravelTo;
    private FormListRowAutoComplete editTravelFrom;
    private ListView listViewTravelVia;
    private LinearLayout listViewTravelViaWrapper;
    private FormListRowCheckbox travelReturn;

    private FormListRowCheckbox checkboxReceipt;
    private FormListRowCheckbox isCorporateCardCheckbox;
    private FormListRowCheckbox checkboxClientApproval;
    private LinearLayoutWithVisibilityEvent linearLayoutTravel;
    private LinearLayoutWithVisibilityEvent linearLayoutMileageUnitsView;
    public CO2Service co2Service;
    private LinearLayout vatLayout;
    private LinearLayout linearLayoutVatrateView;
    private LinearLayout layoutOffsetMileage;
    private LinearLayoutWithVisibilityEvent linearLayoutAttendee;
    private LinearLayoutWithVisibilityEvent co2Layout;

    private ArrayAdapter<String> adapterVendor;
    private ArrayAdapter<String> adapterSubVendor;
    private ArrayAdapter<String> adapterClient;
    private ArrayAdapter<String> adapterSubclient;
    private ArrayAdapter<String> adapterClientApprovers;
    private ArrayAdapter<String> adapterClientAccountsClerk;
    private ArrayAdapter<String> adapterCurrency;
    private CategorySpinnerAdapter adapterCategorySpinner;
    private ArrayAdapter<VehicleSizeAndFuel> arrAdapterCo2VehiculeSizeAndFuel;
    private ArrayAdapter<String> arrAdapterCountry;

    /**
     * Each current-state list is paired with an entry-state list of the same element type: one
     * pair for attendees and one for splits.
     */
    private List<AttendeeDbm> arrListCurrentStateAttendee;
    private List<AttendeeDbm> arrListEntryStateAttendee;
    private List<SplitPm> arrListCurrentStateSplit;
    private List<SplitPm> arrListEntryStateSplit;
    private ArrayAdapter<String> arrAdapterVatrate;

    private Boolean extraAttendeeDetails;
    private ReceiptDbm receiptDbm;
    private ClaimItemDbm creditCardItem;
    private long longClaimItemInsertedId;

    private TravelService travel;
    private MileageService mileage;

    private String strVendorId;
    private String strClientId;
    private String strCategoryId;
    private boolean boolSpinnerCategoryStatus;
    private boolean boolSpinnerCountryStatus;
    private boolean boolSpinnerCurrencyStatus;
    private boolean boolDateStatus = true;
    private boolean boolSpinnerVatrateStatus;
    /**
     * These indexes are static, so every instance of this activity shares them. They also outlive
     * a recreated activity, so a value set on an earlier visit stays until it is overwritten.
     */
    private static int intVendorEntryIndex;
    private static int intSubVendorEntryIndex;
    private static int intClientEntryIndex;
    private static int intSubClientEntryIndex;
    private static int intClientApproverIndex;
    private static int intClientAccountsClerkIndex;
    private boolean boolFromCategorySet;
    private boolean boolCategoriesFiltered;
    private boolean vatRateClickableStatus = true;
    private boolean boolVatOffState;


    /**
     * The fixed size of 56 is set only here.
     */
    private final String[] strEntryExpenses = new String[56];
    /**
     * Sized from the entry array, so both arrays always have the same length and an index means
     * the same slot in each. Changing the size above resizes both.
     */
    private final String[] strCurrentExpenses = new String[strEntryExpenses.length];

    private String receiptId;
    private String receiptPathInAmazonS3;
    /**
     * Receipt paths follow the same entry/current pairing as the attendee and split lists.
     */
    private List<String> entryStateReceiptsPath;
    private List<String> currentStateReceiptsPath;
    private List<SplitPm> listSplit;
    private List<AttendeeDbm> listAttendee;
    /**
     * These spinner positions start at 0, the first entry, so a lookup still lands on a real item
     * before any selection is made.
     */
    private int intSpinnerCountry = 0;
    private int intSpinnerVatRate = 0;
    private int intSpinnerCurrency = 0;
    private final ApplicationSettingsSp applicationSettingsSp = new ApplicationSettingsSp();
    private RoutePathEnum routePathEnum;
    private boolean isReadOnly;
    private PairingCredential pairingCredential;
    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;

    private boolean initialState = false;
    /**
     * RESULT_TO_ATTENDEE, RESULT_TO_SPLIT and RESULT_TO_CLAIMANT_JOURNEY hold the same values as
     * REQUEST_TO_ATTENDEE, REQUEST_TO_SPLIT and CLAIMANT_JOURNEY (3, 4 and 5), so a code reads the
     * same against either set. RESULT_TO_RECEIPT (11) does not match REQUEST_TO_RECEIPT (1).
     * Changing one set alone breaks that match.
     */
    private static final int RESULT_TO_RECEIPT = 11;
    private static final int FROM_MAP = 12;
    private static final int RESULT_TO_ATTENDEE = 3;
    private static final int RESULT_TO_SPLIT = 4;
    private static final int RESULT_TO_CLAIMANT_JOURNEY = 5;


    private String strDefaultAmount;
    /**
     * The mileage default is text with two decimal places rather than a number.
     */
    private String strDefaultMileageunits = "0.00";
    private int intAttendeeReadOnly = 0;
    private boolean isOpeningAttendee;
    private String extraDetailMessage = null;
    private boolean isOpeningSplit;
    private View spacerClientVendorProject;
    private View spacerCurrencyFx;
    private View spacerMileageAndCo2;
    private View spacerExtraAndPerUnit;
    private View spacerPerdiem;
    private Long attendeeOption;
    private int spendLimitExceedFlag = 0;
    private final CompanySettingsDao companySettingsDao = new CompanySettingsDao();
    private final AttendeeDbDao attendeeDbDao = new AttendeeDbDao();
    private boolean wantClientApproverSpinnerRefresh = true;
    private boolean wantClientAccountsSpinnerRefresh = true;
    private String claimApproverId;
    private boolean isClaimApproverId;
    private String claimAccountsClerkId;
    private boolean isClaimAccountsClerkId;
    private boolean isMileageInputsEnabled;
    private boolean isCompanyLockDistanceVerificationEnabled = false;
    private boolean isClientCostCenterEnabled;
    private boolean isClearButton;
    private String enterAmountMessage;
    private String enterExpenseDateMessage;
    private String addClaimItemMessage;
    private String addClaimItemOfflineMessage;
    private String addReceiptItemMessage;
    private String editClaimItemMessage;
    private String editClaimItemOfflineMessage;
    private String editClaimItemMessageWithItemNum;
    private String editClaimItemOfflineMessageWithItemNum;
    private String selectSplitVendorMessage;
    private String selectSplitSubVendorMessage;
    private String selectSplitClientMessage;
    private String selectSplitSubClientMessage;
    private String selectSplitCategoryMessage;
    private String spendLimitExceededCannotSave;
    private String dataLostAlertMessage;
    private String enterSplitDescriptionMessage;
    private String enterSplitAmountOrPercentageMessage;
    private String dataLostAndNewReceiptsAlertMessage;
    private String fetchReceiptMessage;
    private String routeDeviatesMessage;
    private ValidStateNotifier validStateNotifier;
    private ClaimItemAddEditValidationService validation = new ClaimItemAddEditValidationService();
    private final int TRAVEL_VIA_REQUEST = 125723;
    private String noAttendeeToViewMessage;
    private boolean isSaveToReceipts = false;
    private ClaimDbm objClaimDbmHolderClaimantJourney;
    /**
     * Starts true, as do firstRender and initialClientSelection below, so the first pass through
     * the screen can be told apart from later ones.
     */
    private boolean loading = true;
    private SaveInProgressEditService saveInProgressEdit;
    private ClaimItemStateService instanceState;
    private boolean firstRender = true;
    private boolean loadReceiptsPermissionsDenied = false;

    private CompoundButton.OnCheckedChangeListener travelReturnCheckedListener;
    private TextWatcher travelTextChangedListener;
    private View.OnClickListener showMapClickListener;
    private HashMap<String, String> hashMapCategoryTravel;
    private HashMap<String, String> hashMapCategoryTravelAndMileage;

    private PerDiemService perDiemService;
    /**
     * Boxed so it can stay null, which is distinct from position 0. Unboxing it while it is still
     * null throws.
     */
    private Integer countrySelectedPosition = null;
    /**
     * Boxed Boolean with three states: null before any value is set, then true or false. Unboxing
     * it while it is null throws.
     */
    private Boolean isSyncError = null;
    private Boolean initialClientSelection = true;
    private Boolean hasApproverBeenDefaulted = false;
    private Boolean hasAccountsClerkBeenDefaulted = false;
    /**
     * Starts as the text of an empty array rather than null, so reading it before any travel data
     * is set still gives a valid empty list.
     */
    private String travelDetails = "[]";
    private DestinationStateService destinationStateService = new DestinationStateService();
    private NestedScrollView scrollview;
    /**
     * Null until a snapshot task is created, so code that uses it must check for null first.
     */
    private AsyncGetMapSnapshot asyncGetMapSnapshot = null;
    private boolean isFromDashboardClaimItem = false;
    private boolean isFromDashboardReceiptItem = false;
    private boolean isClientApprovalEnabled;
    private boolean receiptRequiredForCat = false;
    private boolean claimItemLevelReceipt;
    /**
     * Null until a vision service is created, so code that uses it must check for null first.
     */
    private AutoVisionService autoVisionService = null;
    private boolean isLineItemApproveEnabled;
    private Double bingMapsMileageUnits;
    public int setDetailsForEditClaimItem;
    /**
     * These two flags have package access and are boxed Booleans, but both start as false rather
     * than null.
     */
    Boolean cjhasClientAccountClerks = false;
    Boolean cjhasClientApprovers = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built first from the launch intent, because the header, the listeners and the receipt
        // and VAT setup all query it.
        instanceState = new ClaimItemStateService(getIntent());
        mileage = new MileageService(this);
        travel = new TravelService(this);
        co2Service = new CO2Service(this);
        perDiemService = new PerDiemService(this);
        saveInProgressEdit = new SaveInProgressEditService(this);

        setContentView(R.layout.activity_exp_claimitems_addedit); // Renders the standard layout.

        receiptCoordinatorService = new ClaimItemReceiptCoordinatorService<>(this, true);
        Intent startIntent = getIntent();
        routePathEnum = RoutePathEnum.fromIntent(startIntent);
        creditCardItem = IntentKeys.CC_ITEM.fromIntent(startIntent, ClaimItemDbm.class);

        if(instanceState.isAcr()) {
            // Created only for ACR, so every later use must stay behind an isAcr() check.
            autoVisionService = new AutoVisionService(this);
        }

        // Must run before the header text is chosen below, because every header message field is
        // null until it is filled in here.
        applyCustomLabelOnCreate();

        headerControl = findViewById(R.id.header);

        Intent intentRef = getIntent();
        // The presence of the "strSelectedClaimItemPk" extra decides edit versus add. Connectivity
        // picks the online or offline wording.
        if (intentRef != null && intentRef.getStringExtra("strSelectedClaimItemPk") != null) {
            if (BaseActivity.checkInternetConnection()) {
                headerControl.setText(editClaimItemMessage);
            } else {
                headerControl.setText(editClaimItemOfflineMessage);
            }
        } else {
            if (BaseActivity.checkInternetConnection()) {
                if (instanceState.isAcr()) {
                    headerControl.setText(addReceiptItemMessage);
                } else if (routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM) {
                    headerControl.setText(getResources().getString(R.string.credit_card_add_edit_title));
                } else {
                    headerControl.setText(addClaimItemMessage);
                }
            } else {
                headerControl.setText(addClaimItemOfflineMessage);
            }
        }

        setView();
        // Replaces the title set above with the numbered variant when the edited item has an item
        // number. The format strings must contain one placeholder for it.
        if (getIntent() != null && getIntent().getStringExtra("strSelectedClaimItemPk") != null
                && instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getItemNumber() != null) {
            if (BaseActivity.checkInternetConnection()) {
                headerControl.setText(String.format(editClaimItemMessageWithItemNum,
                        instanceState.getClaimItemDbmInEdit().getItemNumber()));
            } else {
                headerControl.setText(String.format(editClaimItemOfflineMessageWithItemNum,
                        instanceState.getClaimItemDbmInEdit().getItemNumber()));
            }
        }

        if (getIntent() != null &&
                getIntent().getBooleanExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), false)) {
            // The flag is only ever set to true here, so it stays false when the extra is absent.
            isFromDashboardClaimItem = getIntent().getBooleanExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), false);
        }

        // Register for key down for Distance text box - Mileage section.
        editMileageunits.setOnKeyListener((v, keyCode, event) -> {
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(),
                    getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            // Returning false leaves the key event unconsumed, so the field still receives the
            // typed character after the amount is recalculated.
            return false;
        });

        editMileageunits.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // The CO2 figure is recomputed once, when focus leaves the distance field, rather
                // than on every key.
                co2Service.handleMileageUnitsChange();
            }
        });

        editTextAmount.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // The VAT amount is derived from the amount only while the VAT rate option is in
                // use. An amount typed directly by the user is never overwritten.
                if (!isVatAmountChecked()) {
                    if (editTextAmount.getText() != null)
                        setVatAmount(editTextAmount.getText().trim());
                    else {
                        // An amount field with no text is reset to "0.00" instead of having its
                        // VAT computed.
                        editTextAmount.setText("0.00");
                    }
                }
                travel.updateUnitsDistanceChanged();
            }
        });

        buttonAddSplit.setOnClickListener(view -> {
            // Guards against a double tap opening the split screen twice. The flag is set only
            // once the amount check passes.
            if (isOpeningSplit)
                return;


            // Splits need a non-blank amount to divide, so a blank amount shows an alert instead.
            if (editTextAmount.getText() != null && editTextAmount.getText().trim().length() > 0) {
                isOpeningSplit = true;
                Intent splitIntent = new Intent(getApplicationContext(),
                        SplitActivity.class);

                List splitList = getArrayListOfSplit();

                // Collections.sort on this raw list requires the split elements to be mutually
                // Comparable, or it throws ClassCastException.
                if (splitList != null)
                    Collections.sort(splitList);

                ClaimItemPm claimItemPm = getClaimItemPm();

                if (instanceState.hasSelectedClaimItemPk()) {
                    splitIntent.putExtra("strSelectedClaimItemPk", instanceState.getSelectedClaimItemPk());
                }
                if (claimItemPm != null) {
                    splitIntent.putExtra("ClaimItemPm", claimItemPm);
                }
                if (instanceState.isClaimantJourney()) {
                    splitIntent.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), true);
                }

                // The raw cast requires getArrayListOfSplit() to return an ArrayList. A List of
                // any other kind would throw ClassCastException here.
                if (splitList != null && splitList.size() > 0) {
                    splitIntent.putParcelableArrayListExtra("SplitList",
                            (ArrayList) splitList);
                } else if (isReadOnly) {
                    toast("There are no split items to view.");
                    return;
                }

                // The read-only state is passed as the string "true" or "false", not as a boolean
                // extra.
                if (isReadOnly)
                    splitIntent.putExtra("isReadOnly", "true");
                else
                    splitIntent.putExtra("isReadOnly", "false");


                if (instanceState.isSip()) {
                    splitIntent.putExtra("isSip", true);
                }

                if (isDirty()) {
                    splitIntent.putExtra("isClaimItemDirty", true);
                }

                // Request code 4 identifies the split screen's result. The attendee screen below
                // uses 3.
                startActivityForResult(splitIntent, REQUEST_TO_SPLIT);

            } else {
                displayAlertForAmount();
            }
        });
        buttonAddAttendee.setOnClickListener(view -> {
            if (isOpeningAttendee)
                return;


            isOpeningAttendee = true;
            Intent attendeeIntent = new Intent(getApplicationContext(),
                    AttendeeListActivity.class);


            if (instanceState.hasSelectedClaimItemPk()) {
                attendeeIntent.putExtra("readOnly", isReadOnly);
                // The read-only flag and the key are only sent when a selected claim item key
                // exists.
                attendeeIntent.putExtra("strSelectedClaimItemPk", instanceState.getSelectedClaimPk());
            }

            ArrayList<AttendeeDbm> attendeesList = getArrayListOfAttendee();

            if (attendeesList != null && attendeesList.size() > 0) {
                attendeeIntent.putParcelableArrayListExtra("AttendeeList", attendeesList);
            } else if (isReadOnly) {
                toast(noAttendeeToViewMessage);
                return;
            }
            // Either source of read-only state makes the attendee list read-only, sent as the int
            // 1.
            if (this.intAttendeeReadOnly == 1 || this.isReadOnly) {
                attendeeIntent.putExtra("isAttendeeReadOnly", 1);
            }

            if (instanceState.isSip()) {
                attendeeIntent.putExtra("isSip", true);
            }

            if (isDirty())
                attendeeIntent.putExtra("isClaimItemDirty", true);

            startActivityForResult(attendeeIntent, REQUEST_TO_ATTENDEE);

        });
        editTextPerDiemUnits.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (perDiemService.isPerDiemEnabled()) {
                    // Only non-V3 per diem recalculates on every edit. V3 recalculates through the
                    // calculate button wired below.
                    if (!perDiemService.isPerDiemV3()) {
                        if (perDiemService.getSelectedPerDiemRate() != null) {
                            Double dNumberOfDays = ConversionUtil.safeStringToDouble(editTextPerDiemUnits.getText());
                            perDiemService.updatePerDiemAmount(dNumberOfDays, initialState);
                        } else {
                            // With no rate selected, the per diem amount is set from 0 days
                            // regardless of what was typed.
                            perDiemService.updatePerDiemAmount(0.0, initialState);
                        }
                    }
                }
            }
        });
        perDiemUnitDecimalPointRestriction();
        perDiemV3CalculateButton.setOnClickListener(perDiemService.perDiemV3CalculateClickListner);
        if (isCreditCardSource())
            disableFieldsForCreditCard();

        // Private mileage on a V5 mileage category re-enables date editing, which can be disabled
        // above for credit card items.
        if(mileage.isMileageCategory(getSelectedCategoryId()) && mileage.isMileageV5() && isPrivateMileage()) {
            allowDateEdit();
        }

        scrollToRecentAttachment();

        loading = false;

        // Category selection is not re-applied for SIP items.
        if (!instanceState.isSip()) {
            setOnCategorySelection(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        if (instanceState.hasClaimItemDbm()) {
            // Only the exact string "Y" counts as receipt available. Null or any other value falls
            // to the required-receipt branch.
            if (instanceState.getClaimItemDbmInEdit().getReceiptAvailable() != null && instanceState.getClaimItemDbmInEdit().getReceiptAvailable().equals("Y")) {
                receiptsAvailable(true);
            } else {
                // The VAT view is hidden only when the category requires a receipt and none is
                // available.
                if (receiptRequiredForCat) {
                    receiptsAvailable(false);
                    toggleVatView(false);
                }
            }
        }

        checkboxReceipt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (receiptRequiredForCat) {
                    toggleVatView(true);
                }

            } else {
                if (receiptRequiredForCat) {
                    // VAT rate and amount are cleared before the view is hidden, so no VAT
                    // survives on a receipt-less item whose category needs one.
                    resetVatRateAndAmount();
                    toggleVatView(false);
                }
            }
        });
        ciDatePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The CO2 figure depends on the expense date, so it is recomputed on every date
                // text change.
                co2Service.handleExpenseDateChange(ciDatePicker.getDate());
            }
        });

        // Returning true lets navigation proceed at once. Returning false holds it until the
        // prompt decides, using the token to resume.
        addOnCancellableNavigationStartListener(token -> {
            // Screens opened with a "readOnly" extra leave without any prompt or metadata result.
            if (getIntent() != null && getIntent().getStringExtra("readOnly") != null)
                return true;

            // Unsaved changes (or coming from the dashboard) ask before leaving
            if ((isDirty() && !isReadOnly) || isFromDashboardClaimItem) {
                handleLeavingScreenNoSave(token);
                return false;
            }

            // autoVisionService is only created when isAcr() is true in onCreate, so this guard
            // also keeps the call off a null service.
            if(instanceState.isAcr()){
                autoVisionService.displayAlertForLeavingScreen(token::resumeNavigation);
                return false;
            }

            // Only a navigation that is not intercepted above records the metadata-changed result.
            saveInProgressEdit.setActivityMetaDataChangedResult();
            return true;
        });
        navBarControl.enableActionButton(true);
        initialiseValidStateNotifier();

        // Corporate card checkbox is only offered for items not attached to a claim and not from a credit card route
        if (!instanceState.isClaimAttached() && routePathEnum != RoutePathEnum.IS_CC_CLAIM_ITEM) {
            findViewById(R.id.sip_type_checkbox).setVisibility(View.VISIBLE);
            // Toggling the corporate card setting reconfigures the action button. ACR and SIP
            // items then force it back to enabled.
            isCorporateCardCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                configureActionButton(isChecked, false);
                if (instanceState.isAcr() || instanceState.isSip()) {
                    navBarControl.enableActionButton(true);
                }
            });
            // isCorporateCardDefault() is checked for null before setChecked() unboxes it, so a
            // credential with no default leaves the checkbox unchanged rather than throwing.
            if ((instanceState.isAcr() || instanceState.isSip()) && !instanceState.isClaimAttached()) {
                pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
                if (pairingCredential != null && pairingCredential.isCorporateCardDefault() != null) {
                    isCorporateCardCheckbox.setChecked(pairingCredential.isCorporateCardDefault());
                }
            }
        }

        expensesEntryStateLoader();

        ClaimItemDbm claimItemDbm = getClaimItemFromDb();
        // is_edit is true only when the item loaded from the database already has a row id.
        ErrorLogger.log(String.format("Load claim item edit screen. is_edit: %s is_acr: %s is_sip: %s is_claimant_journey: %s is_claim_attached: %s",
                claimItemDbm != null && claimItemDbm.getRowId() != null, instanceState.isAcr(), instanceState.isSip(),
                instanceState.isClaimantJourney(), instanceState.isClaimAttached()));
    }

    /**
     * Radio 1 is the VAT rate option and radio 2 is the VAT amount option. The setters below keep
     * the same mapping.
     */
    private boolean isVatRateChecked() {
        return vatRadio.isRadio1Checked();
    }

    public boolean isVatAmountChecked() {
        return vatRadio.isRadio2Checked();
    }

    private void setVatRateChecked(boolean checked) {
        vatRadio.setRadio1Checked(checked);
    }

    private void setVatAmountChecked(boolean checked) {
        vatRadio.setRadio2Checked(checked);
    }

    private void clearCurrentFocus() {
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    private boolean isPrivateMileage() {
        // False whenever no claim item is being edited.
        return instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getPrivateMileage();
    }

    private void applyCustomLabelOnCreate() {
        CustomLabelService customLabelService = new CustomLabelService();

        noAttendeeToViewMessage = customLabelService.applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.no_attendee_to_view));
        addClaimItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.add_claim_item));
        addClaimItemOfflineMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.add_claim_item_offline));
        editClaimItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item));
        editClaimItemOfflineMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item_offline));
        editClaimItemMessageWithItemNum = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item_with_item_number));
        editClaimItemOfflineMessageWithItemNum = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.edit_claim_item_offline_with_item_number));
        // Two labels are applied to the spend-limit text: "category.title" first, then
        // "category.spendlimit" on that result. The inner assignment is overwritten by the outer
        // one.
        spendLimitExceededCannotSave = customLabelService.applyStringLabel("category.spendlimit",
                spendLimitExceededCannotSave = customLabelService.applyStringLabel("category.title", SubApp.getApp().getString(R.string.spend_limit_exceeded_cannot_save)));
        addReceiptItemMessage = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_item_acr_text));
    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();

        enterAmountMessage = customLabelService.applyStringLabel("claimitem.amount",
                SubApp.getApp().getString(R.string.exp_ci_add_edit_amount_entry));
        fetchReceiptMessage = customLabelService.applyStringLabel("claim.receipts",
                SubApp.getApp().getString(R.string.app_rec_from_amazon));

        dataLostAlertMessage = customLabelService.applyStringLabel("claim.title",
                SubApp.getApp().getString(R.string.selector_data_lost_for_expenses));

        // As with the spend-limit text, "claim.title" is applied first and "claim.receipts" is
        // applied to its result.
        dataLostAndNewReceiptsAlertMessage = customLabelService.applyStringLabel("claim.receipts",
                dataLostAndNewReceiptsAlertMessage = customLabelService.applyStringLabel("claim.title",
                        SubApp.getApp().getString(R.string.claim_item_and_new_receipt_lost)));

        extraDetailMessage = customLabelService.applyStringLabel("claimitem.freetext",
                SubApp.getApp().getString(R.string.extra_detail_entry_warning));
        selectSplitCategoryMessage = customLabelService.applyStringLabel("category.title",
                SubApp.getApp().getString(R.string.split_validate_category));
        enterSplitAmountOrPercentageMessage = customLabelService.applyStringLabel("claimitem.amount",
                SubApp.getApp().getString(R.string.split_validate_amount_or_percentage));
        enterSplitDescriptionMessage = customLabelService.applyStringLabel("claimitem.description",
                SubApp.getApp().getString(R.string.split_validate_description));
        selectSplitClientMessage = customLabelService.applyStringLabel("client.title",
                SubApp.getApp().getString(R.string.split_validate_client));
        selectSplitSubClientMessage = customLabelService.applyStringLabel("subclient.title",
                SubApp.getApp().getString(R.string.split_validate_subClient));
        selectSplitVendorMessage = customLabelService.applyStringLabel("vendor.title",
                SubApp.getApp().getString(R.string.split_validate_vendor));
        selectSplitSubVendorMessage = customLabelService.applyStringLabel("subvendor.title",
                SubApp.getApp().getString(R.string.split_validate_subvendor));

        enterExpenseDateMessage = customLabelService.applyStringLabel("Date",
                SubApp.getApp().getString(R.string.exp_ci_add_edit_expense_date_entry));

        routeDeviatesMessage = customLabelService.applyStringLabel("claim.title",
                SubApp.getApp().getString(R.string.travel_route_deviation_warning));

        // The distance label is swapped only while the field still holds the default "No. of
        // units" text, compared case-insensitively.
        if (this.editMileageunits.getText().equalsIgnoreCase("No. of units")) {
            setMileageUnitDistanceLabel(editMileageunits, MasterData.getDistanceTypeName());
        }

    }

    /**
     * Returns one labelled entry per input entry, in the same order. An empty array gives an empty
     * list.
     */
    private List<String> applyCustomLabelToVatList(String[] vatList) {
        List<String> customVatList = new ArrayList<>();
        CustomLabelService customLabelService = new CustomLabelService();
        for (String vatString : vatList) {
            String label = customLabelService.applyStringLabel("vatrate.title",
                    vatString);
            customVatList.add(label);
        }
        return customVatList;
    }

    public void imageButtonSaveClick() {
        ErrorLogger.log("User clicked save button on claim item add/edit");
        // Throwable is caught so that any failure in validation or save, Errors included, is
        // logged instead of crashing the screen.
        try {
            checkFutureDateThenSave(isPrivateMileage());
        } catch (Throwable ex) {
            ErrorLogger.log(ex, "Claim items add / edit validate and save error");
        }
    }

    /*
     * Set up view of activity
     */
    private void setView() {
        // Order matters: the views must exist before labels, intent extras and spinners are set,
        // and the spinners must be populated before any defaults or stored details select
        // positions in them. Any exception is logged and swallowed, so the screen can be left
        // partly set up.
        try {
            declareView();

            // Setting of custom label for claim item
            this.applyCustomLabel();

            this.setIntentExtra();

            this.instanceState.setClaimDbm(this.getClaimFromDb());

            // Read the company settings that govern the form
            this.setConditions();
            this.setSpinners();

            setReceiptsView(null);

            this.initiateData();

            this.initiateView();

            this.initiateSplitView();

            Double offsetMiles = MasterData.getUser().getOffsetMiles();
            mileageOffset.setText((offsetMiles != null) ? NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(offsetMiles) : "0.00");

            // Three routes: save-in-progress, edit of a stored item (unless the clear button was
            // used), or a new item. A selected item with isClearButton set and no save-in-progress
            // matches none of them, so no details are loaded.
            if (this.instanceState.isSip()) {
                this.saveInProgressEdit.setupSipUi();
                // A save-in-progress item with no stored row still needs its category-dependent
                // fields refreshed.
                if (!this.instanceState.hasSelectedClaimItemPk()) {
                    this.categorySelectionChanged(true);
                }
            } else if (this.instanceState.hasSelectedClaimItemPk() && !isClearButton) {
                //Edit Expense
                this.setDetails(new ClaimItemDbDao().getAClaimItem(this.instanceState.getSelectedClaimItemPk()), false);
                // This is set before the listeners are attached, so the client listener can tell a
                // selection restored from the stored item (true) from one made on a new item
                // (false).
                initialClientSelection = true;
                this.setOnClientSelection();
                this.setOnVendorSelection();
            } else if (!this.instanceState.hasSelectedClaimItemPk()) {
                this.setDefaultValues();

                initialClientSelection = false;
                this.setOnClientSelection();
                this.setOnVendorSelection();
                this.categorySelectionChanged(true);

                // Sub-client and sub-vendor lists are filled from whatever parent is selected once
                // the defaults are applied.
                this.setSubClient(spinnerClient.getSelectedItemPosition());
                this.setSubVendor(spinnerVendor.getSelectedItemPosition());

                // The selected key becomes the card item's row id, so hasSelectedClaimItemPk()
                // reports true from here on. The card-sourced fields are then locked.
                if (this.routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM && this.creditCardItem != null) {
                    //Create Expense from a credit card item
                    this.instanceState.setSelectedClaimItemPk(this.creditCardItem.getRowId());
                    this.setDetails(this.creditCardItem, false);
                    this.disableFieldsForCreditCard();
                    this.configureActionButton(false, true);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Claim items add / edit set view error");
        }
    }

    private void setDefaultValues() {
        OffsetMileageTypes defaultOffsetType = MasterData.getUser().getDefaultOffsetMileageType();
        // The user's default offset type wins, and the company default is only the fallback. The
        // enum ordinal is used as the spinner position, so the spinner entries must follow the
        // enum's declaration order.
        if (defaultOffsetType == null) {
            defaultOffsetType = MasterData.getCompany().getDefaultOffsetMileageType();
        }
        if (defaultOffsetType != null) {
            spinnerMileageOffsetType.setSelection(defaultOffsetType.ordinal());
        }

        String countryId = setDefaultCountry();

        // VAT rates are only reloaded and defaulted when a default country was actually selected.
        if (countryId != null) {
            loadSpinnerVatRate(countryId); // re-populates the vat rate spinner for the country
            setDefaultVatRate();
        }
    }

    private String setDefaultCountry() {
        String returnCountryID = null;
        // Requires the company to have a country. A null id means no country default is applied.
        Long defaultCompanyCountryID = MasterData.getCompany().getCountry().getId();
        if (defaultCompanyCountryID != null) {
            returnCountryID = defaultCompanyCountryID.toString();
        }
        // Returns null, leaving the spinner untouched, when the id has no name in master data or
        // the country adapter has not been built yet.
        if (returnCountryID != null && MasterData.getCountriesIdName() != null && MasterData.getCountriesIdName().get(returnCountryID) != null && arrAdapterCountry != null) {
            String currencyDefaultString = MasterData.getCountriesIdName().get(returnCountryID);
            this.spinnerCountry.setSelection(arrAdapterCountry.getPosition(currencyDefaultString));
            return returnCountryID;
        }
        return null;
    }

    private void setDefaultVatRate() {
        // With no rates loaded, nothing is selected and the VAT amount keeps its current text.
        if (spinnerVatRate.getCount() > 0) {
            spinnerVatRate.setSelection(0);
            this.setVatRateChecked(true);
            this.setRadioButtonVatRateOnState();
            textVatAmount.setText("0.0");
        }
    }

    private void setConditions() {
        // Client approver and cost center flags only take effect under line item approval. These
        // flags are only ever set to true here, never cleared.
        if (CompanySettingsDao.isLineItemApproveEnabled()) {
            isLineItemApproveEnabled = true;
            if (CompanySettingsDao.isClientApproverEnabled()) {
                isClientApprovalEnabled = true;
            }
            if (CompanySettingsDao.isClientCostCenterEnabled()) {
                isClientCostCenterEnabled = true;
            }
        }
        if (CompanySettingsDao.isMileageInputsEnabled()) {
            isMileageInputsEnabled = true;
        }

        // reflects the company's lock distance verification setting
        isCompanyLockDistanceVerificationEnabled = MasterDataSecondaryCache.isLockDistanceVerificationEnabled();
    }

    private void initiateAttendeeView() {
        // Example: attendees named "A", a blank name, and "B" give "(3) A, B". The count includes
        // unnamed entries, while commas only separate named ones.
        if (listAttendee != null && listAttendee.size() > 0) {
            int total = listAttendee.size();
            this.buttonAddAttendee.setLabelText("Attendees");
            StringBuilder attendeeDetails = new StringBuilder("(" + total + ")");

            boolean bFirst = true;
            for (AttendeeDbm single : listAttendee) {
                if (single != null && single.getName() != null && !single.getName().trim().isEmpty()) {
                    if (!bFirst) {
                        attendeeDetails.append(",");
                    }
                    bFirst = false;

                    attendeeDetails.append(" ").append(single.getName());
                }
            }

            this.buttonAddAttendee.setText(attendeeDetails.toString());
        } else {
            this.buttonAddAttendee.setLabelText(getString(R.string.claimitem_addedit_add_attendee));
            this.buttonAddAttendee.setText("");
        }
    }

    private void initiateSplitViewCount() {
        // A null or empty list shows the "Add Split" prompt with no text.
        if (listSplit != null && listSplit.size() > 0) {
            this.buttonAddSplit.setLabelText("Splits");
            this.buttonAddSplit.setText(SplitsUtil.getSplitInformation(listSplit));
        } else {
            this.buttonAddSplit.setLabelText("Add Split");
            this.buttonAddSplit.setText(null);
        }
    }

    /**
     * Builds the parcelable from the form. Blank fields stay unset, except that VAT defaults to
     * "0.00" and VAT rate to "". On an exception the error is logged and the partly filled item is
     * returned.
     */
    protected ClaimItemPm getClaimItemPm() {
        ClaimItemPm newClaimItem = new ClaimItemPm();
        try {
            if (editTextAmount.getText() != null && editTextAmount.getText().trim().length() > 0) {
                newClaimItem.setAmount(editTextAmount.getText().trim());
            }
            if (ciDatePicker.getDateText() != null && ciDatePicker.getDateText().trim().length() > 0) {
                newClaimItem.setDate(ciDatePicker.getDateText().trim());
            }
            if (textVatAmount.getText() != null && textVatAmount.getText().trim().length() > 0) {
                newClaimItem.setVat(textVatAmount.getText().trim());
            } else {
                newClaimItem.setVat("0.00");
            }
            newClaimItem.setVatRate("");
            String vatRateId = this.getVatRateId();
            if (vatRateId != null) {
                String vatRate = this.getVatRate(vatRateId);
                // A rate of "-1" means no rate, so the field stays "".
                if (vatRate != null && !vatRate.equalsIgnoreCase("-1")) {
                    newClaimItem.setVatRate(vatRate);
                }
            }
            if (editDescription.getText() != null && editDescription.getText().trim().length() > 0) {
                newClaimItem.setDescription(editDescription.getText().trim());
            }
            if (editAdditionalDescription.getText() != null && editAdditionalDescription.getText().trim().length() > 0) {
                newClaimItem.setAdditionalDescription(editAdditionalDescription.getText().trim());
            }
            // Spinner value fetch
            if (!this.boolCategoriesFiltered && spinnerCategory.getSelectedItemPosition() >= 0 &&
                    adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition()) != null &&
                    MasterDataSecondaryCache.getCategoryNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())),
                            false) != null) {
                newClaimItem.setCategory(MasterDataSecondaryCache.getCategoryNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())), false));
            } else if (this.boolCategoriesFiltered && spinnerCategory.getSelectedItemPosition() >= 0 &&
                    adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition()) != null &&
                    MasterDataSecondaryCache.getCategoryFilteredNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())),
                            false) != null) {
                newClaimItem.setCategory(MasterDataSecondaryCache.getCategoryFilteredNameId(Integer.parseInt(adapterCategorySpinner.getItem(spinnerCategory.getSelectedItemPosition())), false));
            }
            if (spinnerCurrency.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()) != null) {
                newClaimItem.setCurrencyId(MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()));
            }
            if (spinnerClient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()) != null) {
                newClaimItem.setClient(MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()));
            }
            // Dependent spinners are only read when visible, so hidden ones leave their fields
            // unset.
            if (spinnerSubclient.getVisibility() == View.VISIBLE && spinnerSubclient.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()) != null) {
                newClaimItem.setSubclient(MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()));
            }
            // The id lookup needs to know whether the approver was defaulted, because a defaulted
            // selection maps positions differently.
            if (spinnerClientApprovers.getVisibility() == View.VISIBLE && spinnerClientApprovers.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted) != null) {
                newClaimItem.setClientApprover(MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted));
            }
            if (spinnerClientAccountsClerk.getVisibility() == View.VISIBLE && spinnerClientAccountsClerk.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted) != null) {
                newClaimItem.setClientAccountsClerk(MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted));
            }
            if (spinnerVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()) != null) {
                newClaimItem.setVendor(MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()));
            }
            if (spinnerSubVendor.getVisibility() == View.VISIBLE && spinnerSubVendor.getSelectedItemPosition() >= 0 &&
                    MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()) != null) {
                newClaimItem.setSubVendor(MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()));
            }
            // The sync error state is read from the stored item once and then cached; any count of
            // 1 or more means an error. It stays null when there is no stored item, so the next
            // call checks again, and false is sent meanwhile.
            if (this.isSyncError == null) {
                ClaimItemDbm existingDbm = this.getClaimItemFromDb();
                if (existingDbm != null) {
                    this.isSyncError = existingDbm.getSyncError() != null && existingDbm.getSyncError() >= 1;
                }
            }
            newClaimItem.setSyncError(this.isSyncError != null ? this.isSyncError : false);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get claim item error");
        }
        return newClaimItem;
    }

    private void initiateSplitView() {
        // The split button is shown only when the company has split items enabled.
        if (this.companySettingsDao == null || !this.companySettingsDao.isCompanySplitItemEnabled()) {
            this.buttonAddSplit.setVisibility(View.GONE);
        } else {
            this.buttonAddSplit.setVisibility(View.VISIBLE);
            this.initiateSplitViewCount();
        }
    }

    private void initiateData() {
        // Save-in-progress items skip this, because their UI is restored by setupSipUi later in
        // setView.
        if (!this.instanceState.isSip()) {
            this.updateDisplay(true);
        }
    }

    /*
     *  Prefill information if available
     */
    private void initiateView() {
        // A missing "inflate" extra reads as -1, so only the value 2 suppresses the receipt. Empty
        // or missing "imagepostion" values are ignored.
        if (getIntent().getIntExtra("inflate", -1) != 2 && getIntent().getStringExtra("imagepostion") != null && !getIntent().getStringExtra("imagepostion").equals("")) {
            receiptId = getIntent().getStringExtra("imagepostion");
        }
    }

    private void declareView() {

        // Entry, current and working lists for splits, attendees and receipt paths all start
        // empty, so they can be filled in later without null checks.
        listSplit = new ArrayList<SplitPm>();
        arrListEntryStateSplit = new ArrayList<SplitPm>();
        arrListCurrentStateSplit = new ArrayList<SplitPm>();
        listAttendee = new ArrayList<AttendeeDbm>();
        arrListEntryStateAttendee = new ArrayList<AttendeeDbm>();
        arrListCurrentStateAttendee = new ArrayList<AttendeeDbm>();
        entryStateReceiptsPath = new ArrayList<String>();
        currentStateReceiptsPath = new ArrayList<String>();


        this.setDetailsForEditClaimItem = 0;

        /**
         * index to check whether the claimItemDbm in edit has valid subClient,Client,Vendor,subVendor
         */
        intSubClientEntryIndex = 0;
        intClientEntryIndex = 0;
        intVendorEntryIndex = 0;
        intSubVendorEntryIndex = 0;

        // Every lookup below casts to the custom row type. The matching layout ids must use those
        // types or the cast fails at runtime.
        scrollview = (NestedScrollView) findViewById(R.id.scrollView);

        ciDatePicker = (FormListRowDatePicker) findViewById(R.id.ci_date);

        editTextAmount = (FormListRowEditText) findViewById(R.id.ci_amount);

        editMileageunits = (FormListRowEditText) findViewById(R.id.ci_mileage_units);

        editDescription = (FormListRowEditText) findViewById(R.id.ci_description);

        spinnerCurrency = (FormListRowSpinner) findViewById(R.id.spinner_currency);
        editTextFxRate = (FormListRowEditText) findViewById(R.id.edit_fxrate);
        spacerCurrencyFx = findViewById(R.id.spacer_currency_fx);
        // Ties the spacer to the visibility of the listed controls, so a group's spacer is handled
        // together with its rows.
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerCurrencyFx, spinnerCurrency, editTextFxRate);

        checkboxClientApproval = (FormListRowCheckbox) findViewById(R.id.ci_client_approval);

        spinnerClient = (FormListRowSpinner) findViewById(R.id.spinner_client);
        spinnerSubclient = (FormListRowSpinner) findViewById(R.id.spinner_subclient);

        spinnerVendor = (FormListRowSpinner) findViewById(R.id.spinner_vendor);
        spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_subvendor);

        spinnerClientApprovers = (FormListRowSpinner) findViewById(R.id.spinner_approver);
        spinnerClientAccountsClerk = (FormListRowSpinner) findViewById(R.id.spinner_accounts);
        spacerClientVendorProject = findViewById(R.id.space_client_vendor_project);
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerClientVendorProject,  checkboxClientApproval, spinnerClient, spinnerVendor, spinnerClientApprovers, spinnerClientAccountsClerk);


        spinnerCategory = (FormListRowCategory) findViewById(R.id.spinner_category);
        spinnerCountry = (FormListRowSpinner) findViewById(R.id.spinner_country);
        vatRadio = (FormListRowDualRadio) findViewById(R.id.radioVat);
        spinnerVatRate = (FormListRowSpinner) findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
        linearLayoutVatrateView = (LinearLayout) findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrateview);
        textVatAmount = (FormListRowEditText) findViewById(R.id.activity_exp_claimitems_addedit_vatamount);
        // The decimal filter is attached to the inner text control of the VAT amount row, not to
        // the row itself.
        textVatAmount.addTextChangedListener(new DecimalFilter(textVatAmount.getTextControl(), this));

        spinnerMileageRate = (FormListRowSpinner) findViewById(R.id.spinner_mileage_rate);

        buttonAddAttendee = (FormListRowActionable) findViewById(R.id.button_add_attendee);

        vatLayout = (LinearLayout) findViewById(R.id.layout_vaterate);

        editNoOfAttendees = (FormListRowEditText) findViewById(R.id.edit_number_attendee);
        linearLayoutAttendee = (LinearLayoutWithVisibilityEvent) findViewById(R.id.ll_attendee);

        buttonAddSplit = (FormListRowActionable) findViewById(R.id.button_add_split);

        buttonViewMap = (FormListRowButton) findViewById(R.id.ci_view_map);

        listViewTravelVia = (ListView) findViewById(R.id.claim_item_travel_via_list);
        listViewTravelViaWrapper = (LinearLayout) findViewById(R.id.claim_item_travel_via_list_wrapper);
        layoutOffsetMileage = (LinearLayout) findViewById(R.id.activity_exp_claimitems_addedit_mileageOffsetView);
        spinnerMileageOffsetType = (FormListRowSpinner) findViewById(R.id.spinner_mileage_offset_type);
        afterMileageOffsetTotal = (FormListRowEditText) findViewById(R.id.ci_mileage_after_offset);
        mileageOffset = (FormListRowEditText) findViewById(R.id.ci_mileage_units_offset);

        spinnerCo2Vehicle = (FormListRowSpinner) findViewById(R.id.spinner_co2vehicle);
        editCo2Distance = (FormListRowEditText) findViewById(R.id.edit_co2distance);
        editCo2Kg = (FormListRowEditText) findViewById(R.id.edit_co2kg);

        linearLayoutTravel = (LinearLayoutWithVisibilityEvent) findViewById(R.id.travel_origin_destination_via);
        linearLayoutMileageUnitsView = (LinearLayoutWithVisibilityEvent) findViewById(R.id.activity_exp_claimitems_addedit_mileage);
        co2Layout = (LinearLayoutWithVisibilityEvent) findViewById(R.id.activity_exp_claimitems_addedit_carbon);
        spacerMileageAndCo2 = findViewById(R.id.spacer_mileage_and_co2);
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerMileageAndCo2, linearLayoutTravel, linearLayoutMileageUnitsView, co2Layout);

        editTravelFrom = (FormListRowAutoComplete) findViewById(R.id.ci_travel_from);
        editTravelTo = (FormListRowAutoComplete) findViewById(R.id.ci_travel_to);

        travelReturn = (FormListRowCheckbox) findViewById(R.id.ci_travel_rtn);

        editExtraDetail = (FormListRowEditText) findViewById(R.id.extra_details);

        editSpendUnits = (FormListRowEditText) findViewById(R.id.edit_per_unit);

        editAdditionalDescription = (FormListRowEditText) findViewById(R.id.edit_additional_description);
        spacerExtraAndPerUnit = findViewById(R.id.spacer_extra_detail_per_unit);
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerExtraAndPerUnit,editExtraDetail,editSpendUnits,editAdditionalDescription);

        editTextPerDiemUnits = (FormListRowEditText) findViewById(R.id.ci_perdiem_units);
        spinnerPerDiemRate = (FormListRowSpinner) findViewById(R.id.spinner_perdiem_rate);
        linearLayoutPerDiemV1 = (LinearLayoutWithVisibilityEvent) findViewById(R.id.activity_exp_claimitems_addedit_perdiem);
        spinnerCountryVisited = (FormListRowSpinner) findViewById(R.id.spinner_perdiem_visited);

        linearLayoutPerDiemV2 = (LinearLayout) findViewById(R.id.layout_perdiem_v2);

        perdiemv3Layout = (LinearLayout) findViewById(R.id.perdiemV3_layout);
        perDiemV3Start = (FormListRowDatePicker) findViewById(R.id.perdiem3_start);
        perDiemV3End = (FormListRowDatePicker) findViewById(R.id.perdiem3_end);
        perDiemV3Breakfast = (FormListRowEditText) findViewById(R.id.ci_perdiem3_breakfast);
        perDiemV3Lunch = (FormListRowEditText) findViewById(R.id.ci_perdiem3_lunch);
        perDiemV3Dinner = (FormListRowEditText) findViewById(R.id.ci_perdiem3_dinner);
        perDiemV3CalculateButton = (FormListRowButton) findViewById(R.id.ci_perdiem3_calculate);
        spacerPerdiem = findViewById(R.id.spacer_perdiem);
        // Only the first per diem layout drives this spacer. The second and third per diem layouts
        // are not tied to it.
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerPerdiem, linearLayoutPerDiemV1 );

        checkboxReceipt = (FormListRowCheckbox) findViewById(R.id.checkbox_receipt);
        isCorporateCardCheckbox = (FormListRowCheckbox) findViewById(R.id.sip_type_checkbox);
    }

    /**
     * Both flags can only be switched on here. An extra that is absent or holds any value other
     * than 1 leaves the field as it was.
     */
    private void setIntentExtra() {
        if (getIntent() != null) {
            if (getIntent().getIntExtra("isAttendeeReadOnly", 0) == 1) {
                intAttendeeReadOnly = 1;
            }
            if (getIntent().getIntExtra("isClear", 0) == 1) {
                isClearButton = true;
            }
            // Approver and accounts clerk ids are taken only when the extra is non-null, so a
            // missing key keeps the current value.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("claimApproverId") != null) {
                    this.claimApproverId = getIntent().getExtras().getString("claimApproverId");
                }
                if (getIntent().getExtras().getString("claimAccountsClerkId") != null) {
                    this.claimAccountsClerkId = getIntent().getExtras().getString("claimAccountsClerkId");
                }
            }
        }

    }

    /**
     * Takes the entry snapshot. If it throws partway, the error is only logged, and the
     * after-set-details step still runs on whatever values were stored up to that point.
     */
    public void expensesEntryStateLoader() {
        try {
            recordEntryState(true);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit entry state loader error");
        }
        getEntryStateUpdateAfterSetDetails(true);
    }

    /**
     * Same as the entry loader, but fills the current snapshot, with the same log-and-continue
     * handling of failures.
     */
    public void expensesCurrentStateLoader() {
        try {
            recordEntryState(false);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit current state loader error");
        }
        getEntryStateUpdateAfterSetDetails(false);
    }

    public boolean isInitialState() {
        return this.initialState;
    }

    /**
     * Every branch below stores exactly one value, except the vendor block. This keeps each field
     * at the same position in both snapshots. Reordering or adding calls changes every later
     * position, including the saved index fields.
     */
    public void recordEntryState(boolean initialState) throws Exception {
        this.initialState = initialState;
        // Clears only the snapshot being rebuilt and restarts its count, so the other snapshot
        // stays as it was.
        if(initialState){
            Arrays.fill(strEntryExpenses,null);
            intEntryCount = 0;
        }else {
            Arrays.fill(strCurrentExpenses,null);
            intCurrentCount = 0;
        }
        Category selectedCategory = this.getSelectedCategory();
        // A missing category still takes a slot as null, so later positions do not move.
        addEntryStateValue(selectedCategory!=null?selectedCategory.getId().toString():null,initialState);
        addEntryStateValue(ciDatePicker.getDateText(),initialState);
        // The currency id is looked up by spinner position. The spinner entries must therefore
        // stay in the same order as the cache.
        addEntryStateValue(MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()),initialState);

        // The client, sub client, approver, accounts clerk, vendor and sub vendor positions are
        // recorded only on the entry pass. They are taken from the count just before that value is
        // stored.
        if(initialState)
            intClientEntryIndex = intEntryCount;
        if (MasterData.getClientNames() != null) {
            // Both passes record a client id for any non-empty list.
            if (MasterData.getClientNames().length != 0) {
                addEntryStateValue(MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()),initialState);
            }else{
                addEntryStateValue(null,initialState);
            }
        } else {
            addEntryStateValue(null,initialState);
        }

        // Sub clients, approvers and accounts clerks are looked up by the strClientId field, not
        // by the client spinner position stored just above.
        String[] subClientNames = MasterDataSecondaryCache.getSubClientNames(strClientId);
        if(initialState)
            intSubClientEntryIndex = intEntryCount;

        if (subClientNames != null && subClientNames.length > 0) {
            addEntryStateValue(MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        String[] clientApprovers = MasterDataSecondaryCache.getClientApproverNames(strClientId);
        if(initialState)
            intClientApproverIndex = intEntryCount;

        if (clientApprovers != null && clientApprovers.length > 0) {
            // The approver id depends on both the spinner position and whether the approver was
            // defaulted.
            addEntryStateValue(MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), hasApproverBeenDefaulted),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        String[] clientAccounts = MasterDataSecondaryCache.getClientAccountsNames(strClientId);
        if(initialState)
            intClientAccountsClerkIndex = this.intEntryCount;
        // Here only a list of exactly one name stores null. A non-null list of any other length,
        // including zero, reads the spinner.
        if (clientAccounts != null  && clientAccounts.length != 1) {
            addEntryStateValue(MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), hasAccountsClerkBeenDefaulted),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        // When vendor names are null or empty, no vendor slot is stored at all. Every later value
        // then sits one position earlier than when vendors exist, and intVendorEntryIndex keeps
        // its old value.
        if (MasterData.getVendorNames() != null && MasterData.getVendorNames().length != 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, MasterData.getVendorNames());
            // The adapter built on the entry pass is kept. A current pass builds one only for its
            // count check.
            if(initialState)
                adapterVendor = adapter;
            if(initialState)
                intVendorEntryIndex = intEntryCount;

            // The same length rule as the client check applies here on both passes.
            if ( adapter.getCount() != 0) {
                addEntryStateValue(MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()),initialState);
            }else{
                addEntryStateValue(null,initialState);
            }
        }

        // Sub vendors are keyed by the strVendorId field, not by the vendor spinner.
        String[] subVendorNames = MasterDataSecondaryCache.getSubVendorNames(this.strVendorId);

        if(initialState)
            intSubVendorEntryIndex = intEntryCount;

        if(subVendorNames != null && subVendorNames.length > 0) {
            addEntryStateValue(MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        String selectedCountryID = null;

        // The edited item's own country takes priority over the category's country.
        if (instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getCountryId() != null) {
            selectedCountryID = instanceState.getClaimItemDbmInEdit().getCountryId();
        } else {
            selectedCountryID = this.getCategoryCountryId(selectedCategory);
        }
        // in the initial state, use the edited item's country or the category's country when there is one

        if (initialState && selectedCountryID != null) {
            addEntryStateValue(selectedCountryID,initialState);
        } else {
            boolean isCountryFound = false;

            // The current pass never uses the stored item or category country. It prefers the
            // visited country from a per diem category, then the country spinner, and otherwise
            // stores null, so exactly one country slot is always written.
            if (!initialState && perDiemService.isPerDiemEnabled() && perDiemService.isPerDiemCategory() && this.spinnerCountryVisited != null && this.spinnerCountryVisited.getSelectedItemPosition() >= 0) {
                if ( MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()) != null ){
                    addEntryStateValue(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()),initialState);
                    isCountryFound = true;
                }
            }

            if (!isCountryFound && this.spinnerCountry != null && this.spinnerCountry.getSelectedItemPosition() >= 0) {
                if ( MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()) != null ) {
                    addEntryStateValue(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()),initialState);
                    isCountryFound = true;
                }
            }
            if (!isCountryFound)
                addEntryStateValue(null,initialState);
        }

        // Flags are stored as "true" or null, never as "false", so an unchecked state and a
        // missing control look the same.
        if (vatRadio != null && isVatRateChecked()) {
            addEntryStateValue("true",initialState);
        }else{
            addEntryStateValue(null,initialState);
        }
        if (vatRadio != null  && isVatAmountChecked() ) {
            addEntryStateValue("true",initialState);
        }else{
            addEntryStateValue(null,initialState);
        }
        if ( checkboxClientApproval!= null && checkboxClientApproval .isChecked() ) {
            addEntryStateValue("true",initialState);
        }else{
            addEntryStateValue(null,initialState);
        }
    }

    /**
     * Fills one snapshot, the entry one or the current one, with 25 values in a fixed order:
     * amount, mileage units, spend units, attendee count, description, VAT, the attendee, split
     * and receipt flags, from, to, return, via, mileage rate, extra detail, additional
     * description, CO2 vehicle, VAT rate, per diem start, end, breakfast, lunch and dinner, client
     * approval, offset type. The comparison is by position, so any field added, removed or moved
     * here shifts every later slot for both passes.
     */
    public void getEntryStateUpdateAfterSetDetails(boolean isEntryState) {

        initialState = isEntryState;

        // Blank or whitespace-only text is stored as null, so an empty field and a field never
        // filled compare equal.
        if (editTextAmount.getText() != null && (editTextAmount.getText().trim().length() != 0))
            addEntryStateValue(editTextAmount.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editMileageunits.getText() != null && (editMileageunits.getText().trim().length() != 0))
            addEntryStateValue(editMileageunits.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editSpendUnits.getText() != null && (editSpendUnits.getText().trim().length() != 0))
            addEntryStateValue(editSpendUnits.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editNoOfAttendees.getText() != null && (editNoOfAttendees.getText().trim().length() != 0))
            addEntryStateValue(editNoOfAttendees.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editDescription.getText() != null && (editDescription.getText().trim().length() != 0))
            addEntryStateValue(editDescription.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        // A VAT of "0" or "0.00" is stored as null, so a zero VAT matches an empty one.
        if (textVatAmount.getText() != null && (textVatAmount.getText().trim().length() > 0)
                && (!(textVatAmount.getText().equalsIgnoreCase("0.00")))
                && (!(textVatAmount.getText().equalsIgnoreCase("0"))))
            addEntryStateValue(textVatAmount.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        // The copy is cleared before it is refilled so repeated snapshots don't pile up entries.
        if (isEntryState && arrListEntryStateAttendee != null) {
            arrListEntryStateAttendee.clear();
        } else if (!isEntryState && arrListCurrentStateAttendee != null) {
            arrListCurrentStateAttendee.clear();
        }

        //Attendees
        if (listAttendee != null && listAttendee.size() > 0) {
            addEntryStateValue("true", isEntryState);
            if(isEntryState) {
                this.arrListEntryStateAttendee.addAll(this.listAttendee);
            } else {
                this.arrListCurrentStateAttendee.addAll(this.listAttendee);
            }
        } else
            addEntryStateValue(null, isEntryState);

        if (isEntryState && arrListEntryStateSplit != null) {
            arrListEntryStateSplit.clear();
        } else if (!isEntryState && arrListCurrentStateSplit != null) {
            arrListCurrentStateSplit.clear();
        }

        //SPLITS
        if (listSplit != null && listSplit.size() > 0) {
            addEntryStateValue("true", isEntryState);
            if(isEntryState) {
                this.arrListEntryStateSplit.addAll(this.listSplit);
            } else {
                this.arrListCurrentStateSplit.addAll(this.listSplit);
            }
        } else
            addEntryStateValue(null, isEntryState);

        if (isEntryState && entryStateReceiptsPath != null) {
            entryStateReceiptsPath.clear();
        } else if (!isEntryState && currentStateReceiptsPath != null) {
            currentStateReceiptsPath.clear();
        }

        //Receipts
        if (receiptCoordinatorService.hasReceipts()) {
            addEntryStateValue("true", isEntryState);
            if(isEntryState) {
                this.entryStateReceiptsPath.addAll(receiptCoordinatorService.getListReceiptIdentifyingPaths());
            } else {
                this.currentStateReceiptsPath.addAll(receiptCoordinatorService.getListReceiptIdentifyingPaths());
            }
        } else
            addEntryStateValue(null, isEntryState);

        if (editTravelFrom.getText() != null && (editTravelFrom.getText().trim().length() != 0))
            addEntryStateValue(editTravelFrom.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editTravelTo.getText() != null && (editTravelTo.getText().trim().length() != 0))
            addEntryStateValue(editTravelTo.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (travelReturn != null && (travelReturn.isChecked()))
            addEntryStateValue("true", isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if ((travel.getCurrentMileageDistance() != null) && (travel.getCurrentMileageDistance().getTravelViaSeparatedList() != null) &&
                !travel.getCurrentMileageDistance().getTravelViaSeparatedList().isEmpty()) {
            addEntryStateValue(travel.getCurrentMileageDistance().getTravelViaSeparatedList(), isEntryState);
        } else {
            addEntryStateValue(null, isEntryState);
        }
        if ((mileage.getSelectedMileageRate() != null) && (mileage.getSelectedMileageRate().getMileageRateId() != null)) {
            addEntryStateValue(mileage.getSelectedMileageRate().getMileageRateId().toString(), isEntryState);
        } else {
            addEntryStateValue(null, isEntryState);
        }

        if (editExtraDetail.getText() != null && (editExtraDetail.getText().trim().length() != 0))
            addEntryStateValue(editExtraDetail.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (editAdditionalDescription.getText() != null && (editAdditionalDescription.getText().trim().length() != 0))
            addEntryStateValue(editAdditionalDescription.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (co2Service.isCo2Car() && (getCo2VehicleSpinner().getSelectedItem() != null))
            addEntryStateValue(((VehicleSizeAndFuel) getCo2VehicleSpinner().getSelectedItem()).getId().toString(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        Category category = getSelectedCategory();
        String licenseeCategoryId = (category != null) ? category.getId().toString() : null;
        String vatRateId;
        // Order of preference: the VAT rate of the item being edited, falling back to
        // getVatRateId(), then the cache's first rate when the category id is "-1", then the
        // category's own rate.
        if (instanceState.hasClaimItemDbm()) {
            vatRateId = instanceState.getClaimItemDbmInEdit().getVatRateId();
            if (vatRateId == null) {
                vatRateId = getVatRateId();
            }
        } else if (licenseeCategoryId != null && licenseeCategoryId.equalsIgnoreCase("-1")){
            vatRateId = MasterDataSecondaryCache.getVatRateNameId(0);
        } else {
            vatRateId = getCategoryVatRateId(category);
        }

        addEntryStateValue(vatRateId, isEntryState);

        if (!perDiemV3Start.isEmpty())
            addEntryStateValue(perDiemV3Start.getDateText(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (!perDiemV3End.isEmpty())
            addEntryStateValue(perDiemV3End.getDateText(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (perDiemV3Breakfast.getText() != null && (!perDiemV3Breakfast.getText().trim().isEmpty()))
            addEntryStateValue(perDiemV3Breakfast.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (perDiemV3Lunch.getText() != null && (!perDiemV3Lunch.getText().trim().isEmpty()))
            addEntryStateValue(perDiemV3Lunch.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (perDiemV3Dinner.getText() != null && (!perDiemV3Dinner.getText().trim().isEmpty()))
            addEntryStateValue(perDiemV3Dinner.getText().trim(), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        if (checkboxClientApproval != null && (checkboxClientApproval.isChecked()))
            addEntryStateValue(String.valueOf(checkboxClientApproval.isChecked()), isEntryState);
        else
            addEntryStateValue(null, isEntryState);

        OffsetMileageTypes offsetMileageType = getOffsetMileageType();
        // Stored as the enum's ordinal, so both snapshots must be taken under the same constant
        // order.
        String offsetMileageTYpeId = (offsetMileageType != null)? Integer.toString(offsetMileageType.ordinal()) : null;

        addEntryStateValue(offsetMileageTYpeId, isEntryState);
    }

    /**
     * Writes the next free slot of the chosen snapshot and advances its counter, so each pass must
     * call this exactly as many times, in the same order, for the arrays to line up. The arrays
     * must hold at least 25 slots or this throws an out-of-bounds exception.
     */
    public void addEntryStateValue(String value, boolean isEntryState) {
        if (isEntryState) {
            strEntryExpenses[intEntryCount] = value;
            intEntryCount++;
        } else {
            strCurrentExpenses[intCurrentCount] = value;
            intCurrentCount++;
        }
    }

    /**
     * Returns true at the first difference found. The save-in-progress check is reached only when
     * fields, attendees and splits all match, and only then marks the receipt as holding SIP
     * information. Moving that check earlier changes when that flag is set.
     */
    public boolean isExpensesPopulate() {
        if (!Arrays.deepEquals(strEntryExpenses, strCurrentExpenses)) {
            return true;
        }

        // Skipped when either copy is null, so a missing list never counts as a change.
        if (arrListEntryStateAttendee != null && arrListCurrentStateAttendee != null
                && !arrListEntryStateAttendee.equals(arrListCurrentStateAttendee)) {
            return true;
        }

        if (arrListEntryStateSplit != null && arrListCurrentStateSplit != null
                && !arrListEntryStateSplit.equals(arrListCurrentStateSplit)) {
            return true;
        }

        if (saveInProgressEdit.isDirty()) {
            if (receiptDbm != null) {
                receiptDbm.setHasSIPInformation(true);
            }
            return true;
        }

        if (entryStateReceiptsPath != null && currentStateReceiptsPath != null
                && !entryStateReceiptsPath.equals(currentStateReceiptsPath)) {
            return true;
        }

        return false;
    }

    public boolean isDirty() {
        // Runs before the comparison so the comparison uses the current snapshot rather than the
        // previous one.
        expensesCurrentStateLoader();
        return isExpensesPopulate();
    }

    public void checkFutureDateThenSave(final boolean skipValidation) {
        // A future date needs confirmation. OK continues with the same skipValidation value, and
        // Cancel leaves the item unsaved.
        if (validation.validateIsFutureDate(this)) {
            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setMessage(SubApp.getApp().getString(R.string.future_data_validation));
            builder.setPositiveButton("OK", (dialog, which) -> validateAndSave(skipValidation));
            builder.setNegativeButton("Cancel", (dialog, which) -> {
                // Dismiss without saving.
            });
            builder.show();
        } else {
            validateAndSave(skipValidation);
        }
    }

    private void validateAndSave(boolean skipValidation) {
        // skipValidation saves straight away and bypasses every check below.
        if (skipValidation) {
            saveClaimItem();
        } else if ((instanceState.isSip() || instanceState.isAcr()) && !instanceState.isClaimAttached()) {
            // Set before validation runs, so it stays true even when validation fails.
            isSaveToReceipts = true;
            if (validation.validateSip(this)) {
                saveReceiptItem();
            } else {
                scrollToInvalidField();
            }
        } else if (validation.validateClaimItem(this)) {
            // A claimant journey with no claim attached fetches header details first instead of
            // saving at once.
            if (instanceState.isClaimantJourney() && !instanceState.isClaimAttached()) {
                getClaimHeaderDetailsForClaimItem();
            } else {
                saveClaimItem();
            }
        } else {
            scrollToInvalidField();
        }
    }

    private void scrollToInvalidField() {
        // getTop() is measured against the view's parent. The scroll lands on the field only when
        // that parent is the scrolled content.
        View firstInvalidView = (View) validStateNotifier.getFirstInvalidView();
        if (firstInvalidView != null) {
            scrollview.smoothScrollTo(0, firstInvalidView.getTop());
        }
    }

    private void saveReceiptItem() {
        if (instanceState.isAcr()) {
            // This local receipt shadows the field of the same name. If none is held in memory
            // under the key, nothing is saved.
            ReceiptDbm receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
            if (receiptDbm != null) {
                ReceiptDbDao dao = new ReceiptDbDao();
                // The row id returned by createReceipt is set before the upload starts.
                receiptDbm.setRowId(Long.toString(dao.createReceipt(receiptDbm)));
                receiptDbm.setPaymentMethod(this.isCorporateCardChecked() ? "CREDIT_CARD" : "CASH");
                receiptDbm.setAcrCurrency(predictedCurrencyId);
                // The save-in-progress edit and the return home happen only in the upload
                // callback, after the receipt has been loaded.
                new AsyncLoadOneReceiptToAmazon(() -> this, loadedReceipt -> {
                    saveInProgressEdit.save(false, this.isCorporateCardChecked());
                    backToHomeFromReceiptWorkflow(this);
                }, this, true).execute(receiptDbm);
            }
        } else {
            saveInProgressEdit.save(false, this.isCorporateCardChecked());
        }
    }

    /**
     * A null conversion result counts as zero, the same as "0" or "0.00".
     */
    private boolean isStringNumberZero(String stringNumber) {
        Double doubleValue = ConversionUtil.toDouble(stringNumber);
        return doubleValue == null || doubleValue == 0;
    }

    /**
     * "-1" means no selection, the same as null or empty.
     */
    private boolean isLookupValueUnselected(String lookupValue) {
        return lookupValue == null || lookupValue.isEmpty() || lookupValue.equals("-1");
    }

    /**
     * Returns true and shows one alert for the first failing check of the first failing split. A
     * null or empty list always passes.
     */
    public boolean isSplitItemValidationFail(){
        if (listSplit == null || listSplit.size() == 0) {
            return false;
        }

        Company company = MasterData.getCompany();
        CategoryDao categoryDao = new CategoryDao();

        for (SplitPm split: listSplit) {
            // A split needs a non-zero amount or a non-zero percentage. Either one alone is
            // enough.
            if (isStringNumberZero(split.getAmount()) && isStringNumberZero(split.getPercentage())) {
                displayAlertDialog(enterSplitAmountOrPercentageMessage);
                return true;
            }

            if (split.getDescription() == null || split.getDescription().isEmpty()) {
                displayAlertDialog(enterSplitDescriptionMessage);
                return true;
            }

            if (isLookupValueUnselected(split.getCategoryId())) {
                displayAlertDialog(selectSplitCategoryMessage);
                return true;
            }

            Category category = categoryDao.getCategoryById(split.getCategoryId(), true);

            // Client and vendor are required only when the company enables them and the split's
            // category shows them.
            boolean visibleClient = company.getClientEnabled() && validation.isClientVisible(company, category);
            boolean visibleVendor = company.getVendorEnabled() && validation.isVendorVisible(company, category);

            if (visibleClient) {
                if (isLookupValueUnselected(split.getClientId())) {
                    displayAlertDialog(selectSplitClientMessage);
                    return true;
                }

                // A sub-client is demanded only when the chosen client has sub-clients.
                if (isLookupValueUnselected(split.getSubclientId()) && clientHasSubClients(split.getClientId())) {
                    displayAlertDialog(selectSplitSubClientMessage);
                    return true;
                }
            }

            if (visibleVendor) {
                if (isLookupValueUnselected(split.getVendorId())) {
                    displayAlertDialog(selectSplitVendorMessage);
                    return true;
                }

                if (isLookupValueUnselected(split.getSubVendorId()) && vendorHasSubVendors(split.getVendorId())) {
                    displayAlertDialog(selectSplitSubVendorMessage);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false for an id with no match, so no sub-client is then required. Only the first
     * client with a matching id is checked.
     */
    private boolean clientHasSubClients(String clientId) {
        if (clientId == null || clientId.isEmpty()) {
            return false;
        }

        for (Client client: MasterData.getClients()) {
            if (client.getId() != null && client.getId().equals(clientId)) {
                return client.getSubClients() != null && client.getSubClients().size() > 0;
            }
        }

        return false;
    }

    /**
     * Returns false for an id with no match, so no sub-vendor is then required. Only the first
     * vendor with a matching id is checked.
     */
    private boolean vendorHasSubVendors(String vendorId) {
        if (vendorId == null || vendorId.isEmpty()) {
            return false;
        }

        for (Vendor vendor: MasterData.getVendors()) {
            if (vendor.getId() != null && vendor.getId().equals(vendorId)) {
                return vendor.getSubVendors() != null && vendor.getSubVendors().size() > 0;
            }
        }

        return false;
    }

    public void displayAlertForExpenseDate() {
        AlertDialog.Builder builder = AlertDialogUtil.build(this);
        // Not cancelable, so the dialog closes only through OK, which moves focus to the date
        // picker.
        builder.setCancelable(false);
        builder.setMessage(enterExpenseDateMessage);
        builder.setPositiveButton("OK", (dialog, which) -> ciDatePicker.requestFocus());
        builder.show();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which puts focus and the soft
     * keyboard on the amount field.
     */
    public void displayAlertForAmount(){
        AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
        builder.setCancelable(false);
        builder.setMessage(enterAmountMessage);
        builder.setPositiveButton("OK", (arg0, arg1) -> {
            editTextAmount.requestTextFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTextAmount, InputMethodManager.SHOW_IMPLICIT);
        });
        builder.show();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which puts focus and the soft
     * keyboard on the extra detail field.
     */
    public void displayAlertForExtraDetail(){
        AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
        builder.setCancelable(false);
        builder.setMessage(extraDetailMessage);
        builder.setPositiveButton("OK", (arg0, arg1) -> {
            editExtraDetail.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editExtraDetail, InputMethodManager.SHOW_IMPLICIT);
        });
        builder.show();
    }

    private boolean isBlockCategoryExceedLimit() {

        CompanySettingsDao companySettingsDao = new CompanySettingsDao();

        return companySettingsDao.isCompanyBlockCategoryExceedLimitEnabled();
    }

    public boolean isSpendLimitExceeded(){
        String categoryPk = getSelectedCategoryId();
        boolean isSpendLimitPerUnit = getSpendLimitPerUnitCategorySettings(categoryPk);
        return isSpendLimitExceeded(categoryPk, isSpendLimitPerUnit);
    }

    /**
     * Returns null when nothing is selected or the ID cannot be read. Spend limit checks then
     * treat the item as having no category and never report a limit.
     */
    @Override
    public String getSelectedCategoryId() {
        String id = null;
        try{
            if(spinnerCategory.getSelectedItem() != null){
                id = ((Category) spinnerCategory.getSelectedItem()).getId().toString();
            }
        } catch (Exception ex){
            ErrorLogger.log(ex, "Claim items add / edit get selected category ID error");
        }
        return id;
    }

    public Category getSelectedCategory() {
        return (spinnerCategory.getSelectedItem() != null)? ((Category) spinnerCategory.getSelectedItem()): null;
    }

    /**
     * Converts the entered amount to the base currency before comparing it with the category
     * limit. For example, an amount of 120 at an FX rate of 1.2 gives 100. With a per-unit limit
     * of 30 and 3 units, the limit becomes 90, so the limit is exceeded. An unparseable amount
     * counts as 0 and an unparseable rate as 1.
     */
    private boolean isSpendLimitExceeded(String categoryPk, boolean isSpendLimitPerUnit) {
        boolean isSpendLimitExceed = false;
        if(categoryPk != null && editTextAmount.getText() != null && editTextFxRate.getText() != null){
            String amount = editTextAmount.getText().trim();
            String fxRate = editTextFxRate.getText().trim();
            if(amount.length() > 0 && fxRate.length() > 0) {
                double amountDbl = NumberHandlerDao.safeMoneyStringToDouble(amount, 0.0);
                double fxRateDbl = NumberHandlerDao.safeMoneyStringToDouble(fxRate, 1.0);
                double amountToCompareDbl = amountDbl / fxRateDbl;
                double spendLimitDbl = getSpendLimitAmount(categoryPk);
                if(isSpendLimitPerUnit) {
                    String units = editSpendUnits.getText().trim();
                    double unitsDbl = NumberHandlerDao.safeMoneyStringToDouble(units, 0.0);
                    // Zero or unparseable units leave the limit at its single-unit value instead
                    // of reducing it to 0.
                    if(unitsDbl != 0.0) {
                        spendLimitDbl = spendLimitDbl * unitsDbl;
                    }
                }
                // A limit of 0 or less, including a category with no stored limit, never counts as
                // exceeded.
                isSpendLimitExceed = spendLimitDbl > 0.0 && amountToCompareDbl > spendLimitDbl;
                // Spend limits do not apply to corporate card items
                if(isCorporateCardChecked()){
                    isSpendLimitExceed = false;
                }
            }
        }
        return isSpendLimitExceed;
    }

    /**
     * A missing category or a missing stored limit becomes 0.0, which means no limit applies.
     */
    private Double getSpendLimitAmount(String categoryPk) {
        Double spendLimit = null;
        if(categoryPk != null){
            CategoryDao categoryDao = new CategoryDao();
            spendLimit = categoryDao.getSpendLimitAmountByCategoryId(categoryPk, false);
        }
        if(spendLimit == null){
            spendLimit = 0.0;
        }
        return spendLimit;
    }

    /**
     * Without a category this is always false, so the limit is never multiplied by units.
     */
    private boolean getSpendLimitPerUnitCategorySettings(String categoryPk) {
        boolean isSpendLimitPerUnit = false;
        if(categoryPk != null){
            CategoryDao categoryDao = new CategoryDao();
            CategoryDaoEi eiCategoryDao = new CategoryDaoEi();
            Boolean bool = categoryDao.getBoolCategoryHeader(categoryPk, eiCategoryDao.getSpendLimitPerUnit(), false);
            isSpendLimitPerUnit = bool;
        }
        return isSpendLimitPerUnit;
    }

    public void displayAlertDialog(String message){
        AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (arg0, arg1) -> {
        });
        builder.show();
    }

    /**
     * A null message shows nothing and saves nothing. OK still refuses to save when the company
     * blocks categories that exceed their limit. Otherwise OK takes the normal save path: a
     * claimant journey without an attached claim fetches the claim header first, a non-SIP save
     * that is not to receipts saves the claim item, and everything else is saved as a receipt
     * item. Cancel returns focus and the keyboard to the description field.
     */
    public void displaySpendLimitAlertOkOrCancel(String message) {
        if(message != null) {
            AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", (arg0, arg1) -> {
                if (isBlockCategoryExceedLimit()) {
                    AlertDialogUtil.showDialog(this, spendLimitExceededCannotSave, null);
                } else {
                    if (instanceState.isClaimantJourney() && !isSaveToReceipts && !instanceState.isClaimAttached()) {
                        getClaimHeaderDetailsForClaimItem();
                    } else if (!instanceState.isSip() && !isSaveToReceipts) {
                        saveClaimItem();
                    } else {
                        //Save to receipt
                        saveReceiptItem();
                    }
                }
            });
            builder.setNegativeButton("Cancel", (arg0, arg1) -> {
                editDescription.requestTextFocus();
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.showSoftInput(editDescription.getTextControl(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // A failure to show the dialog is logged instead of propagating.
            try{
                builder.show();
            } catch (Exception ex){
                ErrorLogger.log(ex, "Claim items add / edit spend limit show alert dialog box error");
            }
        }
    }

    /**
     * On edit, the old claim item is deleted and a fresh row is inserted, so the item gets a new
     * local pk. Attendees, splits and receipts are re-linked to that new pk. The selected item pk
     * is only switched to the new ID after all of them are saved and just before the web upload.
     */
    private void saveClaimItem() {
        ClaimItemDbm objClaimItemDbm = null;
        try {
            objClaimItemDbm = getClaimItem();
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit save claim item error");
        }
        if(objClaimItemDbm != null && instanceState.hasSelectedClaimItemPk()){
            updateClaimAmount();
            deleteClaimItem();
            // reset limit exceed
            resetClaimLimitExceed(instanceState.getSelectedClaimPk(), "1");
            if (spendLimitExceedFlag == 1 && instanceState.isClaimAttached()) {
                updateClaimLimitExceed(instanceState.getSelectedClaimPk(), "1");
            }
            if(instanceState.hasClaimItemDbm()) {
                if (instanceState.getClaimItemDbmInEdit().getReceipts() != null
                        && instanceState.getClaimItemDbmInEdit().getReceipts().equalsIgnoreCase("1")) {
                    updateReceipts();
                }
            }
        }
        try {
            if(objClaimItemDbm != null) {
                // Mileage items always store an FX rate of 1.00, whatever the rate field holds.
                if(editTextFxRate.getText() != null && editTextFxRate.getText().trim().length() > 0 && !isMileageCategory()) {
                    objClaimItemDbm.setFxRate(editTextFxRate.getText().trim());
                    Double fxRateDbl = NumberHandlerDao.safeMoneyStringToDouble(editTextFxRate.getText().trim(), null);
                    calculateAndStoreClaimAmount(fxRateDbl);
                } else {
                    objClaimItemDbm.setFxRate("1.00");
                    // With no rate and no default amount, no claim amount is recalculated.
                    if(strDefaultAmount != null && strDefaultAmount.trim().length() > 0) {
                        calculateAndStoreClaimAmount(1.0);
                    }
                }
                objClaimItemDbm.setFirstReceiptAdded(receiptCoordinatorService.hasReceipts());
                objClaimItemDbm.setBingMileageUnits(bingMapsMileageUnits == null? null: String.valueOf(bingMapsMileageUnits));
                ClaimItemDbDao objClaimItemDbDaoForInsert = new ClaimItemDbDao();
                // Every later step uses this ID to link child rows, so it has to be assigned
                // before them.
                longClaimItemInsertedId = objClaimItemDbDaoForInsert.manipulateClaimItem(objClaimItemDbm, null, CrudOperation.CREATE);
                Log.d("Claim Item Edit", "Claim Item pk " + longClaimItemInsertedId);
                //update claim
               updateClaim();
                CompanySettingsDao companySettingsDao = new CompanySettingsDao();
                // Receipts are attached here only when the company keeps receipts at claim item
                // level.
                if(companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel() && receiptCoordinatorService.hasReceipts()){
                    saveClaimItemReceipts();
                }
                if(companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel() && instanceState.hasClaimItemDbm()) {
                    updateAmazonReceipts();
                }
                // FOR ATTENDEES
                saveAttendees();
                // FOR SPLIT
                handleSplit(objClaimItemDbm, listSplit);
                instanceState.setSelectedClaimItemPk(String.valueOf(longClaimItemInsertedId));
                saveClaimItemInWeb(objClaimItemDbm);
            }
        } catch (Exception e) {
            // A failure at any step is only logged. Steps already written to the local database
            // are not rolled back, and the web upload is skipped.
            ErrorLogger.log(e, "Claim items add / edit save claim item error");
        }
    }

    private void handleSplit(ClaimItemDbm claimItem, List<SplitPm> splitPms) {
        SplitDao splitDao = new SplitDao();
        listSplit = splitDao.getArrListOfSplitPmAfterSplitCalculationByPercentage(claimItem, splitPms);
        updateFirstSplitWithCorrectedAmount(claimItem);
        saveSplit(claimItem);
    }

    /**
     * Splitting by percentage rounds each split's VAT separately, so the total can drift from the
     * item's VAT. The whole difference goes onto the first split. For example, an item VAT of
     * 10.00 split three ways at 3.33 each sums to 9.99, so the first split becomes 3.34. This only
     * runs when the company setting for updating the first split's VAT is on.
     */
    private void updateFirstSplitWithCorrectedAmount(ClaimItemDbm claimItem) {
        if(listSplit != null && listSplit.size() > 0 && claimItem != null && MasterData.getCompany().getUpdateFirstSplitItemVat()) {
            Double sumSplitVat = 0.0;
            for(SplitPm split : listSplit){
                if(split != null) {
                    Double vat = NumberHandlerDao.safeMoneyStringToDouble(split.getVat(), 0.0);
                    sumSplitVat += vat;
                }
            }
            // Check: if sumSplitVat is different with claim item vat
            Double claimItemVat = NumberHandlerDao.safeMoneyStringToDouble(claimItem.getVatAmount(), 0.0);
            // The comparison is exact, so any nonzero difference, however small, is moved onto the
            // first split.
            if(!sumSplitVat.equals(claimItemVat)) {
                // get first split
                SplitPm splitPm = listSplit.get(0);
                Double splitPmVat = NumberHandlerDao.safeMoneyStringToDouble(splitPm.getVat(), 0.0);
                Double adjustedVat = (claimItemVat - sumSplitVat) + splitPmVat;
                splitPm.setVat(NumberHandlerDao.roundToTwoDigits(adjustedVat));
                listSplit.set(0, splitPm);
            }
        }
    }

    /**
     * Stale splits are removed first. Each remaining split is then written as a child of the newly
     * inserted claim item: rows with an existing row ID are updated and the others are created.
     * The VAT rate always comes from the parent item, not from the split.
     */
    private void saveSplit(ClaimItemDbm claimItem) {
        updateSplitClaimItems();
        if(listSplit != null && listSplit.size() > 0) {
            ClaimItemDbDao dbDao = new ClaimItemDbDao();
            String claimItemPk = String.valueOf(longClaimItemInsertedId);
            for(SplitPm split : listSplit) {
                if(split != null) {
                    ClaimItemDbm splitClaimItem = new ClaimItemDbm();
                    splitClaimItem.setParentClaimItemPk(claimItemPk);
                    splitClaimItem.setType("1");
                    splitClaimItem.setSplit("0");
                    if(split.getAmount() != null){
                        splitClaimItem.setAmount(split.getAmount());
                    }
                    if(split.getVat() != null){
                        splitClaimItem.setVatAmount(split.getVat());
                    }
                    if(split.getDescription() != null){
                        splitClaimItem.setDescription(split.getDescription());
                    }
                    if(split.getAdditionalDescription() != null){
                        splitClaimItem.setAdditionalDescription(split.getAdditionalDescription());
                    }
                    if(split.getCategoryId() != null){
                        splitClaimItem.setCategoryId(split.getCategoryId());
                    }
                    if(split.getClientId() != null){
                        splitClaimItem.setClientId(split.getClientId());
                    }
                    if(split.getSubclientId() != null){
                        splitClaimItem.setSubclientId(split.getSubclientId());
                    }
                    if(split.getVendorId() != null){
                        splitClaimItem.setVendorId(split.getVendorId());
                    }
                    if(split.getSubVendorId() != null){
                        splitClaimItem.setSubVendorId(split.getSubVendorId());
                    }
                    if(split.getSplitItemNumber() != null){
                        splitClaimItem.setSplitItemNumber(split.getSplitItemNumber());
                    }
                    if(split.getParentClaimItemId() != null){
                        splitClaimItem.setParentClaimItemId(split.getParentClaimItemId());
                    }
                    if(claimItem != null && claimItem.getVatRateId() != null) {
                        splitClaimItem.setVatRateId(claimItem.getVatRateId());
                    }
                    splitClaimItem.setInvalidClient(split.isInvalidClient());
                    if(split.getRowId() != null) {
                        dbDao.manipulateClaimItem(splitClaimItem, split.getRowId(), CrudOperation.UPDATE);
                    } else {
                        dbDao.manipulateClaimItem(splitClaimItem, null, CrudOperation.CREATE);
                    }
                }
            }
        }
    }

    /**
     * Each attendee is re-pointed at the newly inserted claim item pk, because on edit the old
     * item is deleted and a new one is created. Rows with an existing row ID are updated and the
     * others are created.
     */
    private void saveAttendees() {
        updateAttendees();
        if(listAttendee != null && listAttendee.size() > 0) {
            String claimItemPk = String.valueOf(longClaimItemInsertedId);
            for(AttendeeDbm attendee : listAttendee) {
                if(attendee != null) {
                    attendee.setClaimItemPk(claimItemPk);
                    attendee.setType("1");
                    if(attendee.getRowId() != null) {
                        attendeeDbDao.manipulateAttendee(attendee, attendee.getRowId(), CrudOperation.UPDATE);
                    } else {
                        attendeeDbDao.manipulateAttendee(attendee, null, CrudOperation.CREATE);
                    }
                }
            }
        }
    }

    /**
     * Reconciles the stored attendees against the edited list. Rows the user removed are
     * soft-deleted with a deletion flag if they already have a server attendee ID. Rows without an
     * ID are deleted outright. This needs longClaimItemInsertedId to be set already, so it must
     * run after the claim item insert.
     */
    private void updateAttendees() {
        if(instanceState.hasSelectedClaimItemPk()){
            ArrayList<AttendeeDbm> attendees = getAttendeeFromDb();
            if(attendees != null && attendees.size() > 0){
                String claimItemPk = String.valueOf(longClaimItemInsertedId);
                for(AttendeeDbm attendee : attendees) {
                    if (attendee != null && attendee.getRowId() != null) {
                        if (!isAttendeeExistAfterEdit(attendee.getRowId())) {
                            if(attendee.getAttendeeId() != null){
                                AttendeeDbm delAttendee = new AttendeeDbm();
                                delAttendee.setClaimItemPk(claimItemPk);
                                delAttendee.setDeletion("1");
                                attendeeDbDao.manipulateAttendee(delAttendee, attendee.getRowId(), CrudOperation.UPDATE);
                            } else {
                                attendeeDbDao.pickCRUDAction(null, attendee.getRowId(), CrudOperation.DELETE, null, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does the same reconciliation as updateAttendees, but for split child items, keyed by row ID
     * against listSplit.
     */
    private void updateSplitClaimItems() {
        if(instanceState.hasSelectedClaimItemPk()){
            List<ClaimItemDbm> listSpiltClaimItem = getSplitFromDb();
            if(listSpiltClaimItem != null && listSpiltClaimItem.size() > 0){
                String claimItemPk = String.valueOf(longClaimItemInsertedId);
                ClaimItemDbDao dao = new ClaimItemDbDao();
                for(ClaimItemDbm spiltClaimItem : listSpiltClaimItem) {
                    if (spiltClaimItem != null && spiltClaimItem.getRowId() != null) {
                        if (!isSplitClaimItemExistAfterEdit(spiltClaimItem.getRowId())) {
                            if(spiltClaimItem.getClaimItemId() != null){
                                ClaimItemDbm delClaimItem = new ClaimItemDbm();
                                delClaimItem.setParentClaimItemPk(claimItemPk);
                                delClaimItem.setDeletion("1");
                                dao.manipulateClaimItem(delClaimItem, spiltClaimItem.getRowId(), CrudOperation.UPDATE);
                            } else {
                                dao.pickCRUDAction(null, spiltClaimItem.getRowId(), CrudOperation.DELETE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Row IDs are compared case-insensitively, and null entries in the list are skipped.
     */
    private boolean isAttendeeExistAfterEdit(String attendeePk) {
        if(attendeePk != null && listAttendee != null && listAttendee.size() > 0){
            Iterator<AttendeeDbm> iterator = listAttendee.iterator();
            while(iterator.hasNext()){
                AttendeeDbm attendee = iterator.next();
                if(attendee != null && attendee.getRowId() != null && attendee.getRowId().equalsIgnoreCase(attendeePk)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Row IDs are compared case-insensitively, and null entries in the list are skipped.
     */
    private boolean isSplitClaimItemExistAfterEdit(String splitClaimItemPk) {
        if(splitClaimItemPk != null && listSplit != null && listSplit.size() > 0){
            Iterator<SplitPm> iterator = listSplit.iterator();
            while(iterator.hasNext()){
                SplitPm spiltClaimItem = iterator.next();
                if(spiltClaimItem != null && spiltClaimItem.getRowId() != null && spiltClaimItem.getRowId().equalsIgnoreCase(splitClaimItemPk)){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean requireClaimRefreshAfterSave() {
        // Decides whether the claim has to be fetched again from the web after saving.
        return isPrivateMileage() ||
                (mileage.isMileageV5() && mileage.isMileageCategory(getSelectedCategoryId())) ||
                !instanceState.hasSelectedClaimItemPk() ||
                receiptCoordinatorService.hasReceipts();
    }

    /**
     * Returns null when no refresh is needed, when the claim is not a web claim, or when the claim
     * is not in the local database.
     */
    private LoadAsyncOfClaimEditFetcher getRefreshClaimFetcher() {
        if (requireClaimRefreshAfterSave()) {
            ClaimDao claimDao = new ClaimDao();
            if (claimDao.isWebClaim(instanceState.getSelectedClaimPk())) {
                ClaimDbm objClaimDbm = claimDao.getAClaimFromLocalDb(instanceState.getSelectedClaimPk());
                if (objClaimDbm != null) {
                    return new LoadAsyncOfClaimEditFetcher(
                            objClaimDbm,
                            (IAsyncContextProvider) this::getApplicationContext,
                            "1",
                            instanceState.isClaimantJourney(),
                            false,
                            false,
                            RoutePathEnum.NOT_SET);
                }
            }
        }
        return null;
    }

    /**
     * Offline, the item stays saved locally only and the screen closes straight away. Online, the
     * upload runs asynchronously. The claimant journey flag passed to the upload is true only when
     * no claim record is held.
     */
    public void saveClaimItemInWeb(ClaimItemDbm objClaimItemDbm) {
        if(BaseActivity.checkInternetConnection()) {
            ClaimItemSdiwDao dao = new ClaimItemSdiwDao(
                    instanceState.getSelectedClaimPk(),
                    instanceState.getSelectedClaimItemPk(),
                    objClaimItemDbm,
                    String.valueOf(longClaimItemInsertedId),
                    instanceState.isClaimantJourney() && !instanceState.hasClaimDbm()
            );
            ClaimItemSdiwDao.LoadAsyncOfClaimItemSdiwDao load = dao.new LoadAsyncOfClaimItemSdiwDao(
                this,
                getRefreshClaimFetcher(), isFromDashboardClaimItem);
            load.execute();
            // This fetch runs alongside the upload started above, not after it.
            if (instanceState.isClaimantJourney() && !instanceState.isClaimAttached()) {
                // Fetch the updated claim for the claimant journey
                new LoadAsyncOfClaimEditFetcher(
                        objClaimDbmHolderClaimantJourney,
                        (IAsyncContextProvider) this::getApplicationContext,
                        "1",
                        instanceState.isClaimantJourney(),
                        false,
                        false,
                        RoutePathEnum.NOT_SET).execute();
            }
        } else {
            finish();
        }
    }

    /**
     * Builds a new claim item from the current form state. It also changes fields on this
     * activity: strDefaultAmount and strDefaultMileageunits are overwritten, and it can start a
     * distance calculation and mark the claim as over its limit. It returns null when any step
     * from the category onward throws, so callers must handle a null result.
     */
    @Override
    public ClaimItemDbm getClaimItem() {

        String dateof = null;

        Date ciDate = null;

        try {
            // An unset picker leaves the expense date empty. A parse failure is logged and also
            // leaves it empty instead of stopping the build.
            if (this.ciDatePicker.isSet()) {
                ciDate = this.ciDatePicker.getDate(Locale.US);
            }
        } catch (ParseException e) {
            ErrorLogger.log(e, "Claim items add / edit get claim item parse date error");
        }

        if (ciDate != null) {
            try {
                // Locale.US keeps the month abbreviation in English, whatever the device language.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
                dateof = dateFormat.format(ciDate);
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit get claim item format date error");
            }
        }

        ClaimItemDbm ci = new ClaimItemDbm();

        if (dateof != null) {
            ci.setExpenseDate(dateof);
        }

        ci.setClaimPk(this.instanceState.getSelectedClaimPk());

        // An empty amount leaves the item's amount unset. A hidden field with text saves "0.00"
        // instead of what it holds.
        if (this.editTextAmount.getText().length() == 0) {
            this.strDefaultAmount = null;
        } else if (this.editTextAmount.getVisibility() == View.VISIBLE) {
            boolean verifyCatType = false;
            if (this.strCategoryId != null) {
                CategoryDao categoryDao = new CategoryDao();
                CategoryDaoEi categoryDaoEnum = new CategoryDaoEi();
                verifyCatType = categoryDao.getBoolCategoryHeader(this.strCategoryId, categoryDaoEnum.getNegateCategory(), false);
            }
            this.strDefaultAmount = this.editTextAmount.getText();
            Double amount = NumberHandlerDao.safeMoneyStringToDouble(this.strDefaultAmount, Double.valueOf(0.0d));
            // Negated categories store positive amounts as negative values
            if (verifyCatType && amount.doubleValue() > 0.0d) {
                // Only positive amounts get the sign, so "12.50" is saved as "-12.50". Zero and
                // amounts already negative are left as typed.
                this.strDefaultAmount = "-" + this.strDefaultAmount;
            }
        } else {
            this.strDefaultAmount = "0.00";
        }

        if (this.strDefaultAmount != null) {
            ci.setAmount(this.strDefaultAmount);
        }

        if (this.editExtraDetail.getVisibility() == View.VISIBLE) {
            ci.setExtraDetail(this.editExtraDetail.getText());
        } else {
            ci.setExtraDetail("");
        }

        if (this.editAdditionalDescription.getVisibility() == View.VISIBLE) {
            ci.setAdditionalDescription(this.editAdditionalDescription.getText());
        } else {
            ci.setAdditionalDescription("");
        }

        MileageDistance distance;

        if (this.linearLayoutMileageUnitsView.getVisibility() == View.VISIBLE) {
            this.strDefaultMileageunits = this.editMileageunits.getText();
            // Blank units are stored unchanged; anything else is parsed, with unparsable text
            // treated as 0, and rounded to two decimal places.
            if (!this.strDefaultMileageunits.trim().equals("")) {
                this.strDefaultMileageunits = NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(this.strDefaultMileageunits, Double.valueOf(0.0d)).doubleValue());
            }
            ci.setMileageUnits(this.strDefaultMileageunits);
            // Rate details are copied only when the rate picker is shown and a rate is selected.
            // Each id field is skipped when null.
            if (this.spinnerMileageRate.getVisibility() == View.VISIBLE && this.mileage.getSelectedMileageRate() != null) {
                if (this.mileage.getSelectedMileageRate().getMileageRateId() != null) {
                    ci.setMileagerateid(this.mileage.getSelectedMileageRate().getMileageRateId().toString());
                }
                ci.setMileageratename(this.mileage.getSelectedMileageRate().getName());
                if (this.mileage.getSelectedMileageRate().getMileageRateDurationId() != null) {
                    ci.setMileageratedurationid(this.mileage.getSelectedMileageRate().getMileageRateDurationId().toString());
                }
                if (this.mileage.getSelectedMileageRate().getUiRate() != null) {
                    ci.setMileageuirate(this.mileage.getSelectedMileageRate().getUiRate().toString());
                }
                if (this.mileage.getSelectedMileageRate().getUiRateVatable() != null) {
                    ci.setMileageuiratevatable(this.mileage.getSelectedMileageRate().getUiRateVatable().toString());
                }
            }
        }

        if (this.linearLayoutTravel.getVisibility() == View.VISIBLE) {
            // Recalculate the distance when the travel fields differ from the last calculated route
            if (!this.loading && (
                    !this.editTravelFrom.getText().equals(travel.getCurrentMileageDistance().getTravelFrom()) ||
                            !this.editTravelTo.getText().equals(travel.getCurrentMileageDistance().getTravelTo()))) {
                // A null result skips the units and amount update, but the CO2 fields are still
                // refreshed.
                distance = travel.beginDistanceCalculation();
                if (distance != null) {
                    // The result goes through the same callback used for asynchronous results
                    // before the units field is read below. The read on the next line relies on
                    // this order.
                    onAsyncDistanceComplete(distance);
                    final String mileageUnits = this.editMileageunits.getText();
                    if (mileageUnits != null && !mileageUnits.isEmpty()) {
                        ci.setMileageUnits(NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(mileageUnits, Double.valueOf(0.0d)).doubleValue()));
                        // This writes the recalculated amount back into editTextAmount. The amount
                        // is read back from that field and replaces the amount set earlier from
                        // the form.
                        mileage.updateMileageAmount(editTextAmount, mileageUnits, getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());

                        final String mileageAmount = editTextAmount.getText();
                        if (mileageAmount != null && !mileageAmount.isEmpty()) {
                            ci.setAmount(NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(mileageAmount, Double.valueOf(0.0d)).doubleValue()));
                        }
                    }
                }
                this.co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
            }

            // The travel service returns the item to keep, so the result must be reassigned rather
            // than discarded.
            ci = travel.copyTravelDataToClaimItem(ci);

        }

        if (this.editSpendUnits.getVisibility() == View.VISIBLE && this.editSpendUnits.getText() != null) {
            ci.setNoOfSpentUnits(this.editSpendUnits.getText().trim());
        }

        if (this.editDescription.getText() != null) {
            ci.setDescription(this.editDescription.getText());
        }

        // With the currency spinner hidden and the category flagged "true" in the travel and
        // mileage map, the base currency is used. The spinner's selection is the fallback only
        // when no base currency id exists.
        if (this.spinnerCurrency.getVisibility() == View.GONE && this.hashMapCategoryTravelAndMileage != null && this.hashMapCategoryTravelAndMileage.get(this.strCategoryId) != null && this.hashMapCategoryTravelAndMileage.get(this.strCategoryId).equalsIgnoreCase("true")) {
            if (MasterData.getBaseCurrency() == null || MasterData.getBaseCurrency().getId() == null) {
                try {
                    if (this.spinnerCurrency.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()) != null) {
                        ci.setCurrencyId(MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()));
                    }
                } catch (Exception e2) {
                    ErrorLogger.log(e2, "Claim items add / edit get claim item set currency ID error");
                }
            } else {
                ci.setCurrencyId(MasterData.getBaseCurrency().getId());
            }
        } else {
            try {
                if (this.spinnerCurrency.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()) != null) {
                    ci.setCurrencyId(MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()));
                }
            } catch (Exception e22) {
                ErrorLogger.log(e22, "Claim items add / edit get claim item set currency ID error (1)");
            }
        }

        final CompanySettingsDao companySettingsDao = new CompanySettingsDao();
        // The receipt flags are set only when the company attaches receipts per item and this item
        // has some. The receipt is then marked as not yet uploaded.
        if (companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel() && receiptCoordinatorService.hasReceipts()) {
            ci.setReceipts("1");
            ci.setIsReceiptUploaded("0");
            Log.d("Claim Item Edit", "Receipts:1");
        }

        ci.setIsDataUploaded("0");
        ci.setType("1");
        try {
            ci.setCategoryId(getSelectedCategoryId());
            // "-1" marks the placeholder entry and is saved as null.
            if (ci.getCategoryId() != null && ci.getCategoryId().equals("-1")) {
                ci.setCategoryId(null);
            }
            if (this.spinnerClient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientNameId(this.spinnerClient.getSelectedItemPosition()) != null) {
                ci.setClientId(MasterDataSecondaryCache.getClientNameId(this.spinnerClient.getSelectedItemPosition()));
                // invalidClient is only touched when a client id is found, so with nothing
                // selected it keeps its default.
                ci.setInvalidClient(false);
            }
            if (ci.getClientId() != null && ci.getClientId().equals("-1")) {
                ci.setClientId(null);
                // A placeholder client is stored as null and flagged invalid, unlike the other
                // placeholder ids.
                ci.setInvalidClient(true);
            }
            if (this.spinnerSubclient.getVisibility() == View.VISIBLE) {
                // Sub-client ids are read only while the picker is visible. Otherwise the item
                // keeps no sub-client.
                if (this.spinnerSubclient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getSubClientNameId(this.spinnerSubclient.getSelectedItemPosition()) != null) {
                    ci.setSubclientId(MasterDataSecondaryCache.getSubClientNameId(this.spinnerSubclient.getSelectedItemPosition()));
                }
                if (ci.getSubclientId() != null && ci.getSubclientId().equals("-1")) {
                    ci.setSubclientId(null);
                }
            }
            if (this.isClientCostCenterEnabled && this.checkboxClientApproval.getVisibility() == View.VISIBLE) {
                if (this.checkboxClientApproval.isChecked()) {
                    ci.setClientApprovalEnabled("true");
                } else {
                    ci.setClientApprovalEnabled("false");
                }
            }
            if (this.spinnerClientApprovers.getVisibility() == View.VISIBLE) {
                // An approver taken from the claim overrides the spinner's selection.
                if (this.isClaimApproverId) {
                    ci.setApproverId(this.claimApproverId);
                } else if (this.spinnerClientApprovers.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientApproverId(this.spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted) != null) {
                    ci.setApproverId(MasterDataSecondaryCache.getClientApproverId(this.spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted));
                }
            } else {
                // "0" is saved whenever the approver picker is hidden.
                ci.setApproverId("0");
            }
            // The accounts clerk follows the same rule as the approver: a claim-level clerk first,
            // "0" when hidden.
            if (this.spinnerClientAccountsClerk.getVisibility() == View.VISIBLE) {
                if (this.isClaimAccountsClerkId) {
                    ci.setAccountsClerkId(this.claimAccountsClerkId);
                } else if (this.spinnerClientAccountsClerk.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientAccountsClerkId(this.spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted) != null) {
                    ci.setAccountsClerkId(MasterDataSecondaryCache.getClientAccountsClerkId(this.spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted));
                }
            } else {
                ci.setAccountsClerkId("0");
            }

            if (this.spinnerVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getVendorNameId(this.spinnerVendor.getSelectedItemPosition()) != null) {
                ci.setVendorId(MasterDataSecondaryCache.getVendorNameId(this.spinnerVendor.getSelectedItemPosition()));
            }
            if (ci.getVendorId() != null && ci.getVendorId().equals("-1")) {
                ci.setVendorId(null);
            }
            if (this.spinnerSubVendor.getVisibility() == View.VISIBLE) {
                if (this.spinnerSubVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getSubVendorNameId(this.spinnerSubVendor.getSelectedItemPosition()) != null) {
                    ci.setSubVendorId(MasterDataSecondaryCache.getSubVendorNameId(this.spinnerSubVendor.getSelectedItemPosition()));
                }
                if (ci.getSubVendorId() != null && ci.getSubVendorId().equals("-1")) {
                    ci.setSubVendorId(null);
                }
            }
            // Country and VAT are saved only when both the amount and the VAT rate section are
            // shown.
            if (this.editTextAmount.getVisibility() == View.VISIBLE && this.linearLayoutVatrateView.getVisibility() == View.VISIBLE) {
                if (!(this.spinnerCountry == null || this.spinnerCountry.getSelectedItemPosition() < 0 || MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()) == null)) {
                    ci.setCountryId(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()));
                }
                // The VAT rate option takes precedence over the VAT amount option. When no rate is
                // found for the id, no VAT amount is saved either.
                if (isVatRateChecked()) {
                    String vat_rate_id = getVatRateId();
                    String vat_rate = null;
                    if (vat_rate_id != null) {
                        ci.setVatRateId(vat_rate_id);
                        vat_rate = getVatRate(vat_rate_id);
                    }
                    if (vat_rate != null) {
                        ci.setVatRate(vat_rate);
                        // A blank VAT amount is saved as "0.00"; otherwise the value is parsed,
                        // with unparsable text treated as 0, and rounded to two decimals.
                        if (this.textVatAmount.getText() == null || this.textVatAmount.getText().trim().length() <= 0) {
                            ci.setVatAmount("0.00");
                        } else {
                            String vat_amount = NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(this.textVatAmount.getText().trim(), Double.valueOf(0.0d)).doubleValue());
                            if (vat_amount != null && vat_amount.length() > 0) {
                                ci.setVatAmount(vat_amount);
                            }
                        }
                    }
                } else if (isVatAmountChecked()) {
                    if (this.textVatAmount.getText() == null || this.textVatAmount.getText().trim().length() <= 0) {
                        ci.setVatAmount("0.00");
                    } else {
                        String vatAmount = NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(this.textVatAmount.getText().trim(), Double.valueOf(0.0d)).doubleValue());
                        if (vatAmount != null && vatAmount.length() > 0) {
                            ci.setVatAmount(vatAmount);
                        }
                    }
                }
            }

            // Categories that are not per diem, or have per diem disabled, always get a zero rate,
            // an empty code and zero units.
            final boolean isPerDiemCategory = perDiemService.isPerDiemCategory(strCategoryId, false);
            if (isPerDiemCategory && perDiemService.isPerDiemEnabled()) {
                if (perDiemService.isPerDiemV1() || perDiemService.isPerDiemV2()) {
                    if (perDiemService.getSelectedPerDiemRate() != null) {
                        final PerDiemRateWsm selectedPerDiem = perDiemService.getSelectedPerDiemRate();
                        ci.setPerDiemId(String.valueOf(selectedPerDiem.getId()));
                        ci.setPerDiemRate(String.valueOf(selectedPerDiem.getRate()));
                        ci.setPerDiemCode(selectedPerDiem.getCode());
                    } else {
                        ci.setPerDiemRate("0.0");
                        ci.setPerDiemCode("");
                    }
                    if (editTextPerDiemUnits.getText() != null) {
                        ci.setPerDiemUnits(editTextPerDiemUnits.getText());
                    } else {
                        ci.setPerDiemUnits("0.0");
                    }
                    // The currency of the selected per diem rate replaces the one chosen in the
                    // currency section.
                    ci.setCurrencyId(perDiemService.getSelectedRateCurrencyId());
                }

                if (perDiemService.isPerDiemV2() || perDiemService.isPerDiemV3()) {
                    if (this.spinnerCountryVisited != null && this.spinnerCountryVisited.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()) != null) {
                        // For per diem V2 and V3, the visited country replaces any country set
                        // from the VAT section above.
                        ci.setCountryId(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()));
                    }
                    if (perDiemService.isPerDiemV2() && this.linearLayoutVatrateView.getVisibility() == View.GONE) {
                        ci.setVatAmount("0.0");
                        ci.setVatRate("0.0");
                        // The no-VAT rate is looked up for the country just set above, so this
                        // must stay after the visited-country step.
                        ci.setVatRateId(String.valueOf(getNoVatRateId(ci.getCountryId())));
                    }
                }

                // This runs after the V1/V2 block, so for V3 the rate, code, units and currency
                // are always reset here, whatever was set earlier.
                if (perDiemService.isPerDiemV3()) {
                    ci.setPerDiemRate("0.0");
                    ci.setPerDiemCode("");
                    ci.setPerDiemUnits("0.0");
                    ci.setCurrencyId(perDiemService.getV3CurrencyId());
                    ci.setPerDiemStartTime(PerDiemUtil.dateToStringForSaving(perDiemV3Start.getDate()));
                    ci.setPerDiemEndTime(PerDiemUtil.dateToStringForSaving(perDiemV3End.getDate()));

                    if (!perDiemV3Breakfast.getText().isEmpty()) {
                        // Meal counts must be whole numbers. Text such as "1.5" makes parseInt
                        // throw, which ends in the catch below and a null result.
                        ci.setPerDiemBreakfast(Integer.parseInt(perDiemV3Breakfast.getText()));
                    }
                    if (!perDiemV3Lunch.getText().isEmpty()) {
                        ci.setPerDiemLunch(Integer.parseInt(perDiemV3Lunch.getText()));
                    }
                    if (!perDiemV3Dinner.getText().isEmpty()) {
                        ci.setPerDiemDinner(Integer.parseInt(perDiemV3Dinner.getText()));
                    }
                }
            } else {
                ci.setPerDiemRate("0.0");
                ci.setPerDiemCode("");
                ci.setPerDiemUnits("0.0");
            }

            ci.setDeletion("0");
            // When editing an existing item, the server id, modification date, attachment flag and
            // source are carried over so that saving keeps them.
            if (this.instanceState.hasSelectedClaimItemPk() && this.instanceState.hasClaimItemDbm()) {
                if (this.instanceState.getClaimItemDbmInEdit().getClaimItemId() != null) {
                    ci.setClaimItemId(this.instanceState.getClaimItemDbmInEdit().getClaimItemId());
                }
                if (this.instanceState.getClaimItemDbmInEdit().getDateModified() != null) {
                    ci.setDateModified(this.instanceState.getClaimItemDbmInEdit().getDateModified());
                }
                if (this.instanceState.getClaimItemDbmInEdit().getHasAttachment() != null) {
                    ci.setHasAttachment(this.instanceState.getClaimItemDbmInEdit().getHasAttachment());
                }
                if (this.instanceState.getClaimItemDbmInEdit().getSource() != null) {
                    ci.setSource(this.instanceState.getClaimItemDbmInEdit().getSource());
                }
            }

            // The claim itself is updated at once when the item belongs to a claim. That happens
            // before the remaining fields are set, so it stays in effect even if a later step
            // fails.
            if (this.spendLimitExceedFlag == 1) {
                ci.setLimitExceed("1");
                if (this.instanceState.isClaimAttached()) {
                    updateClaimLimitExceed(this.instanceState.getSelectedClaimPk(), "1");
                }
            }
            // The CO2 service returns the item to keep, so the result is reassigned.
            ci = co2Service.getCo2ClaimItem(ci);

            // Items built here are always drafts. With isDataUploaded "0" above, they are marked
            // as pending upload.
            ci.setDraft("1");

            if (this.instanceState.hasClaimItemDbm() && this.instanceState.getClaimItemDbmInEdit().getItemNumber() != null) {
                ci.setItemNumber(this.instanceState.getClaimItemDbmInEdit().getItemNumber());
            }

            if (this.editTextFxRate.getText() != null && this.editTextFxRate.getText().trim().length() > 0) {
                ci.setFxRate(this.editTextFxRate.getText().trim());
            }

            // The offset miles come from the current user's master data, not from the form.
            if (OffsetMileageService.shouldShowControlsEditable(this.getSelectedCategory())) {
                ci.setOffsetMileageType(this.getOffsetMileageType());
                ci.setOffsetMiles(MasterData.getUser().getOffsetMiles());
            }

            // The receipt checkbox is always saved, as "Y" or "N".
            if (this.checkboxReceipt.isChecked()) {
                ci.setReceiptAvailable("Y");
            } else {
                ci.setReceiptAvailable("N");
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get claim item error");
            return null;
        }
        return ci;
    }

    /**
     * Tax is always calculated, except for private mileage under V5, where the company setting
     * decides.
     */
    private boolean wantTaxCalculation() {
        if (mileage.isMileageV5() && isPrivateMileage()) {
            // return the value from settings of company (if this is true
            // then calculate the tax)
            return MasterData.getCompany().getTaxOnPrivateMileage();
        }
        return true;
    }

    private void updateClaimLimitExceed(String firstValue, String secondValue) {
        new ClaimDao().updateClaimLimitExceed(firstValue, secondValue);
    }

    private void resetClaimLimitExceed(String firstValue, String secondValue) {
        new ClaimDao().resetClaimLimitExceed(firstValue, secondValue);
    }

    // subtract the stored amount of this claim item (in claim currency) from the claim total
    private void updateClaimAmount() {
        ClaimItemDbm claimItem = getClaimItemFromDb();
        Double claimAmount = getDoubleOfClaimAmount();
        if (claimItem != null && claimItem.getAmount() != null && claimItem.getFxRate() != null) {
            Double itemAmount = NumberHandlerDao.safeMoneyStringToDouble(claimItem.getAmount(), 0.0);
            Double fxRate = NumberHandlerDao.safeMoneyStringToDouble(claimItem.getFxRate(), 1.0);
            // The stored item amount is in item currency, so dividing by its rate gives claim
            // currency. For example, a total of 150.00 and an item of 100.00 at rate 2.0 leave
            // 100.00. A rate that fails to parse counts as 1.0 and an amount that fails to parse
            // counts as 0.0.
            claimAmount = claimAmount - itemAmount / fxRate;
        }
        // Only the expense total is set on this object, and the claim row is matched by the
        // selected claim pk.
        ClaimDbm claim = new ClaimDbm();
        claim.setExpenseTotal(String.valueOf(claimAmount));
        new ClaimDbDao().manipulateClaim(claim, instanceState.getSelectedClaimPk(), CrudOperation.UPDATE);
    }

    private void deleteClaimItem() {
        new ClaimItemDbDao().pickCRUDAction(null, instanceState.getSelectedClaimItemPk(), CrudOperation.DELETE);
    }

    // add the default amount converted by the given rate to the claim total
    private void calculateAndStoreClaimAmount(Double fxRate) {
        Double claimAmount = getDoubleOfClaimAmount();
        String defaultAmount = this.strDefaultAmount;
        // With no default amount the claim total is left unchanged.
        if (defaultAmount != null) {
            Double amount = NumberHandlerDao.safeMoneyStringToDouble(defaultAmount.trim(), 0.0);
            // A null or zero rate is treated as 1.0 so the division cannot be by zero. For
            // example, "50.00" at rate 2.0 adds 25.00 to the total.
            Double rate = fxRate == null || fxRate.doubleValue() == 0.0 ? Double.valueOf(1.0) : fxRate;
            storeClaimAmountInDb((claimAmount == null ? 0.0 : claimAmount) + amount / rate);
        }
    }

    private void storeClaimAmountInDb(Double amount) {
        ClaimDbm claim = new ClaimDbm();
        claim.setExpenseTotal(String.valueOf(amount));
        new ClaimDbDao().manipulateClaim(claim, instanceState.getSelectedClaimPk(), CrudOperation.UPDATE);
    }

    private Double getDoubleOfClaimAmount() {
        Double defaultValue = 0.0;
        ClaimDbm claim = getClaimFromDb();
        return claim != null && claim.getExpenseTotal() != null
                ? NumberHandlerDao.safeMoneyStringToDouble(claim.getExpenseTotal(), defaultValue) : defaultValue;
    }

    private ClaimDbm getClaimFromDb() {
        // The claim is read only when the launching intent carries "strSelectedClaimPk". Otherwise
        // this returns null and the claim total counts as 0.0.
        return getIntent() != null && getIntent().getStringExtra("strSelectedClaimPk") != null
                ? new ClaimDbDao().getAClaim(instanceState.getSelectedClaimPk()) : null;
    }

    private ClaimItemDbm getClaimItemFromDb() {
        // This returns an empty item rather than null when the intent has no
        // "strSelectedClaimItemPk".
        ClaimItemDbm emptyItem = new ClaimItemDbm();
        return getIntent() != null && getIntent().getStringExtra("strSelectedClaimItemPk") != null
                ? new ClaimItemDbDao().getAClaimItem(instanceState.getSelectedClaimItemPk()) : emptyItem;
    }

    // detach local receipts from the selected claim item
    private void updateReceipts() {
        ReceiptDbm receipt = new ReceiptDbm();
        // Only LOCAL receipts whose claimitempk equals the selected item pk are matched. Their pk
        // is set to an empty string and their uploaded flag to null.
        receipt.setClaimItemPk("");
        receipt.setReceiptUploaded(null);
        new ReceiptDbDao().manipulateReceipt(receipt, null, CrudOperation.UPDATE, "claimitempk",
                instanceState.getSelectedClaimItemPk(), "resourceroottype", ReceiptSourceType.LOCAL.getValue());
    }

    // move web receipts of the selected claim item to the inserted claim item
    private void updateAmazonReceipts() {
        ReceiptDbm receipt = new ReceiptDbm();
        // longClaimItemInsertedId must already hold the new item's id before this runs, or the
        // receipts are pointed at a stale id.
        receipt.setClaimItemPk(String.valueOf(longClaimItemInsertedId));
        new ReceiptDbDao().manipulateReceipt(receipt, null, CrudOperation.UPDATE, "claimitempk",
                instanceState.getSelectedClaimItemPk(), "resourceroottype", ReceiptSourceType.WEB.getValue());
    }

    /**
     * Each attached receipt is handled in one of three ways. A receipt not yet stored is saved as
     * a new image. A stored WEB receipt is updated by row id. A stored LOCAL receipt is updated by
     * its receipt path. Stored receipts with any other or null root type are left as they are.
     */
    private void saveClaimItemReceipts() {
        if (receiptCoordinatorService.hasReceipts()) {
            ReceiptDbDao dao = new ReceiptDbDao();
            for (Receipt receipt : receiptCoordinatorService.getAttachedReceipts()) {
                ReceiptDbm attachedDbm = receipt.getReceiptDbm();
                if (attachedDbm.getRowId() == null) {
                    // not stored yet
                    if (attachedDbm.getResourceRootType() != null
                            && attachedDbm.getResourceRootType().name().equals("WEB")) {
                        ReceiptUtil.saveCloudImage(attachedDbm, false, longClaimItemInsertedId);
                        continue;
                    }
                    // A non-null message from the gallery save is shown to the user and the loop
                    // carries on.
                    String message = ReceiptUtil.saveGalleryImage(attachedDbm.getReceiptPath(), false,
                            longClaimItemInsertedId, attachedDbm);
                    if (message != null) {
                        toast(message);
                    }
                    continue;
                }
                if (attachedDbm.getRowId() != null && attachedDbm.getResourceRootType() != null
                        && attachedDbm.getResourceRootType() == ReceiptSourceType.WEB) {
                    // An id of 0 or less means no item was inserted, so the receipt keeps its
                    // current claim item pk.
                    if (longClaimItemInsertedId > 0L) {
                        attachedDbm.setClaimItemPk(String.valueOf(longClaimItemInsertedId));
                    }
                    dao.manipulateReceipt(attachedDbm, attachedDbm.getRowId(), CrudOperation.UPDATE, null, null, null,
                            null);
                    continue;
                }
                if (attachedDbm.getResourceRootType() != null
                        && attachedDbm.getResourceRootType() == ReceiptSourceType.LOCAL) {
                    // A new object is used, so the update carries only the draft flag and, when
                    // the id is known, the claim item pk.
                    ReceiptDbm updateDbm = new ReceiptDbm();
                    updateDbm.setDraft(attachedDbm.isDraft());
                    if (longClaimItemInsertedId > 0L) {
                        updateDbm.setClaimItemPk(String.valueOf(longClaimItemInsertedId));
                    }
                    dao.manipulateReceipt(updateDbm, null, CrudOperation.UPDATE, "receiptpath",
                            attachedDbm.getReceiptPath(), null, null);
                }
            }
        }
    }

    private long updateClaim() {
        ClaimDbm claim = new ClaimDbm();
        claim.setDraft("1");
        return new ClaimDbDao().manipulateClaim(claim, instanceState.getSelectedClaimPk(), CrudOperation.UPDATE);
    }

    private void attachReceiptToClaimItem(Intent intent, ArrayList<ReceiptDbm> receipts) {
        if (receipts != null && receipts.size() > 0) {
            for (ReceiptDbm receipt : receipts) {
                receiptCoordinatorService.addReceipt(receipt);
            }
            // This scroll runs only when at least one receipt was added.
            scrollview.scrollTo(0, 0);
        }
        // a single receipt with auto edit is opened in the full image screen
        if (intent.getExtras() != null && intent.getExtras().getBoolean("auto_edit") && receipts != null
                && receipts.size() == 1) {
            MemoryUtil.add("receipt_to_edit", receipts.get(0));
            startActivity(new Intent(getApplicationContext(), FullImageActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TO_RECEIPT -> {
                if (resultCode == RESULT_TO_RECEIPT) {
                    Log.d("Claim items add / edit", "Receipts to ExpClaimItemsAddEdit onactivity result ");
                    attachReceiptToClaimItem(data, MemoryUtil.get("receipt_selected", ArrayList.class));
                } else if (resultCode == ReceiptMetaDataService.RESULT_TO_RECEIPT_UPDATED_CLAIM_ITEM) {
                    // The returned claim item is applied to the form before its receipts are
                    // attached.
                    applyClaimItemToForm((ClaimItemFormWsm) data.getParcelableExtra("UpdatedClaimItem"));
                    attachReceiptToClaimItem(data, MemoryUtil.get("receipt_selected", ArrayList.class));
                }
            }
            case CLAIMANT_JOURNEY -> {
                // claim header returned: save the claim item against it
                if (resultCode == RESULT_TO_CLAIMANT_JOURNEY) {
                    objClaimDbmHolderClaimantJourney = (ClaimDbm) data.getSerializableExtra("claimHeaderDetails");
                    // The selected claim pk must be set before saveClaimItem, because the claim
                    // updates read it from instanceState.
                    instanceState.setSelectedClaimPk(objClaimDbmHolderClaimantJourney != null ? objClaimDbmHolderClaimantJourney.getRowId() : null);
                    saveClaimItem();
                }
            }
        }

        // Bing Mileage - start
        if (requestCode == FROM_MAP || requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // If any one of these seven extras is missing, the whole mileage result is
                // ignored.
                if (intentExtraContainsAllKeys(data, new String[]{"from", "to", "distance",
                        "travelDetails", "routeModified", "vias", "unAlteredPathDistance"})) {
                    String from = data.getExtras().getString("from");
                    String to = data.getExtras().getString("to");
                    String distance = data.getExtras().getString("distance");
                    String travelDetails = data.getExtras().getString("travelDetails");
                    boolean routeModified = data.getExtras().getBoolean("routeModified", false);
                    String[] vias = data.getExtras().getStringArray("vias");
                    String unAlteredDistance = data.getExtras().getString("unAlteredPathDistance");

                    // A null distance counts as 0. A non-numeric distance makes parseDouble throw.
                    travel.updateCurrentMileageDistance(from, to,
                            vias != null ? Arrays.asList(vias) : new ArrayList<>(),
                            getClaimId(),
                            distance != null ? Double.parseDouble(distance) : 0d);

                    MileageDistance mdist = travel.getCurrentMileageDistance();

                    // The literal text "null" is treated the same as an absent value.
                    bingMapsMileageUnits = (unAlteredDistance != null
                            && !unAlteredDistance.trim().equals("null"))
                            ? Double.parseDouble(unAlteredDistance) : null;

                    //If Via Selected
                    Double num_Units;
                    // When vias are present, the return mileage is never used, even on a return
                    // journey.
                    if (vias == null || vias.length == 0) {
                        //If Return Reset, else normal
                        if (travel.getIsReturnJourney()) {
                            num_Units = mdist.getReturnMileage();
                        } else {
                            num_Units = mdist.getNumberofMileageUnits();
                        }
                    } else {
                        num_Units = mdist.getNumberofMileageUnits();
                    }

                    // endUpdate is in finally so that it still runs if a view update throws.
                    try {
                        travel.beginUpdate();
                        //Paths
                        editTravelFrom.setText(from);
                        editTravelTo.setText(to);

                        //Units
                        travel.updateMileageOnView(num_Units);

                        // The old vias are cleared first so the returned list replaces them rather
                        // than adding to them.
                        travel.clearVia();
                        travel.addTravelVias(vias);

                        // This writes the field, which the local variable of the same name hides.
                        this.travelDetails = travelDetails;

                        toggleMileageWarningIndicator(routeModified);
                    } finally {
                        travel.endUpdate(false);
                    }
                }
            }
        }
        // Bing Mileage - end

        switch (requestCode) {
            // Result 11 adds the single staged receipt. Result 102 adds every staged gallery
            // receipt.
            case CAMERA_TO_RECEIPT, REQUEST_TO_GALLERY -> {
                if (resultCode == 11) {
                    ReceiptDbm receipt = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
                    ImageUtil.rotateAndScaleReceiptDbmFile(receipt);
                    receiptCoordinatorService.addReceipt(receipt);
                }
                if (resultCode == REQUEST_TO_GALLERY) {
                    for (String key : MemoryUtil.getGalleryKeylist()) {
                        ReceiptDbm receipt = MemoryUtil.get(key, ReceiptDbm.class);
                        ImageUtil.rotateAndScaleReceiptDbmFile(receipt);
                        receiptCoordinatorService.addReceipt(receipt);
                    }
                }
                // MemoryUtil is cleared for any result code, and only after the staged receipts
                // have been read.
                MemoryUtil.clearMemory();
            }
            case REQUEST_TO_ATTENDEE -> {
                if (resultCode == RESULT_TO_ATTENDEE) {
                    listAttendee = data.getParcelableArrayListExtra("AttendeeList");
                    initiateAttendeeView();
                }
            }
            case REQUEST_TO_SPLIT -> {
                if (resultCode == RESULT_TO_SPLIT) {
                    listSplit = data.getParcelableArrayListExtra("SplitList");
                    initiateSplitViewCount();
                }
            }
            case 125723 -> {
                if (resultCode == RESULT_OK) {
                    String via = data.getStringExtra("via");
                    // Each via result adds one via to the current list.
                    travel.addTravelVia(via);
                }
            }
        }
    }

    /**
     * This returns false for a null intent, for no extras or for null keys. An empty key array
     * gives true.
     */
    private boolean intentExtraContainsAllKeys(Intent intent, String[] keys) {
        if (intent == null ||
                intent.getExtras() == null ||
                keys == null) {
            return false;
        }

        for (String key : keys) {
            if (!intent.getExtras().containsKey(key)) {
                return false;
            }
        }

        return true;
    }

    //scroll attached receipt view
    private void scrollToRecentAttachment() {
        if (getIntent() != null) {
            int intExtra = getIntent().getIntExtra("starter", -1);
            // Only starter 3 scrolls to the latest attachment.
            if (intExtra == 3) {
                scrollToRecentAttachedReceipt();
            }
        }
    }

    private void scrollToRecentAttachedReceipt() {
        // The scroll is posted so it runs after the pending layout, once the new receipt views are
        // measured.
        scrollview.post(() -> scrollview.fullScroll(View.FOCUS_DOWN));
    }

    private void amountDecimalPointRestriction() {

        // accepts digits, minus sign and decimal point
        final DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance("0123456789-.");
        /** here using digit key listener to restrict other then above text**/
        editTextAmount.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            // Up to 12 integer digits and 2 decimal digits are allowed.
            int beforeDecimal = 12, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // finalString is the text as it would be after the edit: dest with the range from
                // dstart to dend replaced by source.
                String finalString = "";
                String spanned_text = dest.toString();
                String old_text = dest.toString();
                if (old_text == null || old_text.isEmpty()) {
                    finalString = source.toString();
                } else {
                    String part1 = "";
                    String part2 = "";
                    String inputType = source.toString();
                    if (dstart > 0) {
                        part1 = old_text.substring(0, dstart);
                    }
                    if (dend < old_text.length()) {
                        part2 = old_text.substring(dend);
                    }
                    finalString = part1 + inputType + part2;
                }
                // A lone minus sign is always accepted, so the user can start a negative amount.
                if (finalString.equals("-")) {
                    return source;
                }
                // A minus sign is refused if the text already has one or if it is not inserted at
                // position 0.
                if (source.toString().contains("-")) {
                    if (dest.toString().contains("-")) {
                        return "";
                    }

                    int p = dest.toString().indexOf("-");
                    int p2 = dest.toString().lastIndexOf("-");

                    if (p != p2) {
                        return "";
                    }
                    if (dstart > 0) {
                        return "";
                    }
                    int j = dest.toString().indexOf("-");
                    if (j > 0) {
                        return "";
                    }
                }

                // setDetailsForEditClaimItem lets exactly one filter call through unchecked and
                // then resets it. The flag is shared by all three filters, so whichever filter
                // runs first consumes it.
                if (setDetailsForEditClaimItem == 1) {
                    setDetailsForEditClaimItem = 0;
                    return finalString;
                }
                // A lone "." is replaced by "0.".
                if (finalString.equals(".")) {
                    return "0.";
                }
                if (!finalString.contains(".")) {
                    // Without a dot the length counts every character. For example, "123456789012"
                    // plus "3" gives 13 characters and the input is refused.
                    if (finalString.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    // This uses the view's current cursor, not dstart, to decide which side of the
                    // dot the edit falls on.
                    int currentCursorPosition = editTextAmount.getSelectionStart();
                    int dotPosition = 0;
                    if (!spanned_text.contains(".")) {
                        dotPosition = finalString.indexOf(".");
                    } else {
                        dotPosition = spanned_text.indexOf(".");
                    }
                    // When the edit is at or before the dot, the integer part must stay under 12
                    // digits. A "." is still accepted when the integer part is full.
                    if (currentCursorPosition <= dotPosition) {
                        String beforeDotValue = "";
                        if (spanned_text.length() - 1 >= dotPosition) {
                            beforeDotValue = spanned_text.substring(0, dotPosition);
                        } else {
                            beforeDotValue = finalString.substring(0, dotPosition);
                        }
                        if (beforeDotValue.length() < beforeDecimal) {
                            return source;
                        } else {
                            if (source.toString().equalsIgnoreCase(".")) return source;
                            return "";
                        }
                    } else {
                        String afterDotValue = finalString.substring(finalString.indexOf(".") + 1);
                        // For example, "12.34" plus "5" gives "12.345". That has 3 decimal digits,
                        // so the input is refused.
                        if (afterDotValue.length() > afterDecimal) {
                            return "";
                        } else {
                            return digitsKeyListener.filter(source, start, end, dest, dstart, dend);
                        }
                    }
                }
                return digitsKeyListener.filter(source, start, end, dest, dstart, dend);
            }
        }});
    }

    private void mileageUnitsDecimalPointRestriction() {
        editMileageunits.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            // Up to 5 integer digits and 2 decimal digits are allowed.
            int beforeDecimal = 5, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String spanned_text = editMileageunits.getText();
                String FinalString = "";
                // A single character is checked as if appended to the current text, whatever the
                // cursor position. Longer input, such as a paste or a setText, is checked on its
                // own. For example, "12345" plus "6" gives 6 integer digits and the input is
                // refused.
                if (source.length() == 1) {
                    FinalString = editMileageunits.getText() + source.toString();
                } else {
                    FinalString = source.toString();
                }
                if (setDetailsForEditClaimItem == 1) {
                    setDetailsForEditClaimItem = 0;
                    return FinalString;
                }
                if (FinalString.equals(".")) {
                    return "0.";
                }
                if (!FinalString.contains(".")) {
                    if (FinalString.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    int currentCursorPosition = editMileageunits.getSelectionStart();
                    int dotPosition = 0;
                    if (!spanned_text.contains(".")) {
                        dotPosition = FinalString.indexOf(".");
                    } else {
                        dotPosition = spanned_text.indexOf(".");
                    }
                    if (currentCursorPosition <= dotPosition) {
                        String beforeDotValue = "";
                        if (spanned_text.length() - 1 >= dotPosition) {
                            beforeDotValue = spanned_text.substring(0, dotPosition);
                        } else {
                            beforeDotValue = FinalString.substring(0, dotPosition);
                        }
                        if (beforeDotValue.length() < beforeDecimal) {
                            return source;
                        } else {
                            if (source.toString().equalsIgnoreCase(".")) return source;
                            return "";
                        }
                    } else {
                        String afterDotValue = FinalString.substring(FinalString.indexOf(".") + 1);
                        if (afterDotValue.length() > afterDecimal) {
                            return "";
                        }
                    }

                }
                return super.filter(source, start, end, dest, dstart, dend);

            }

        }});
    }

    private void perDiemUnitDecimalPointRestriction() {
        editTextPerDiemUnits.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            // Up to 10 integer digits and 2 decimal digits are allowed.
            int beforeDecimal = 10, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String spanned_text = editTextPerDiemUnits.getText();
                // The input is always checked as if appended to the current text, whatever its
                // length or the cursor position.
                String FinalString = editTextPerDiemUnits.getText() + source.toString();
                if (setDetailsForEditClaimItem == 1) {
                    setDetailsForEditClaimItem = 0;
                    return FinalString;
                }
                if (FinalString.equals(".")) {
                    return "0.";
                }
                if (!FinalString.contains(".")) {
                    if (FinalString.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    int currentCursorPosition = editTextPerDiemUnits.getSelectionStart();
                    int dotPosition = 0;
                    if (!spanned_text.contains(".")) {
                        dotPosition = FinalString.indexOf(".");
                    } else {
                        dotPosition = spanned_text.indexOf(".");
                    }
                    if (currentCursorPosition <= dotPosition) {
                        String beforeDotValue = "";
                        if (spanned_text.length() - 1 >= dotPosition) {
                            beforeDotValue = spanned_text.substring(0, dotPosition);
                        } else {
                            beforeDotValue = FinalString.substring(0, dotPosition);
                        }
                        if (beforeDotValue.length() < beforeDecimal) {
                            return source;
                        } else {
                            if (source.toString().equalsIgnoreCase(".")) return source;
                            return "";
                        }
                    } else {
                        String afterDotValue = FinalString.substring(FinalString.indexOf(".") + 1);
                        if (afterDotValue.length() > afterDecimal) {
                            return "";
                        }
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
    }

    private void setOnCountrySelection() {
        spinnerCountry.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                // Counts every selection event, including the ones the spinner fires while it is
                // being set up. For a new item the first two events are ignored and handling
                // starts at the third. For an existing item, a true boolSpinnerCountryStatus
                // suppresses exactly one event, because both branches reset it to false.
                intSpinnerCountry++;
                if ((!instanceState.hasSelectedClaimItemPk() && intSpinnerCountry > 2)
                        || (instanceState.hasSelectedClaimItemPk() && !boolSpinnerCountryStatus)) {

                    // Closing the keyboard stops it from covering the fields that are refreshed by
                    // the country change.
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(spinnerCountry.getWindowToken(), 0);

                    String strcountryNameId = null;

                    try {
                        strcountryNameId = MasterDataSecondaryCache.getCountryNameId(position);
                    } catch (Exception e) {
                        ErrorLogger.log(e, "Claim items add / edit country item selected error");
                    }

                    // When the category code has just set the country to the position it already
                    // had, the VAT rate list is not reloaded. The flag is consumed either way, so
                    // it only affects one event.
                    if (boolFromCategorySet && countrySelectedPosition != null && countrySelectedPosition == position) {
                        boolFromCategorySet = false;
                    } else {
                        loadSpinnerVatRate(strcountryNameId); // populate VAT rate spinner based on country NameId
                        setVatrateSpinner(getSelectedCategory());
                        boolFromCategorySet = false;
                    }
                    boolSpinnerCountryStatus = false;
                } else {
                    boolSpinnerCountryStatus = false;
                    boolFromCategorySet = false;
                }
                // Stored after handling, so the next event compares against the previously
                // selected country.
                countrySelectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void setEditTextFxRate() {
        // The FX rate cannot be edited on this screen.
        editTextFxRate.setEnabled(false);
    }

    private void setCountry() {

        setOnCountrySelection();
    }

    private void setOnVatRateSelection() {

        spinnerVatRate.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                // For a new item this count is at least 1 after the increment, so every event is
                // handled. For an existing item, a true boolSpinnerVatrateStatus skips one event
                // and is then cleared.
                intSpinnerVatRate++;
                if ((!instanceState.hasSelectedClaimItemPk() && intSpinnerVatRate >= 1)
                        || (instanceState.hasSelectedClaimItemPk() && !boolSpinnerVatrateStatus)) {

                    // The VAT amount is recomputed from the trimmed amount. A null amount is reset
                    // to "0.00" without recomputing the VAT.
                    if (editTextAmount.getText() != null) {
                        setVatAmount(editTextAmount.getText().trim());
                    } else {
                        editTextAmount.setText("0.00");
                    }

                    // In the VAT-off state the radio buttons are left as they are.
                    if (!boolVatOffState) {
                        setRadioButtonVatRateOnState();
                    }
                    boolSpinnerVatrateStatus = false;
                } else {
                    boolSpinnerVatrateStatus = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void setVatRate() {

        setOnVatRateSelection();
    }

    private void setRadioButtonVatAmount() {
        vatRadio.setRadio2OnClickListener(view -> {
				if (!boolVatOffState) {
                    if (isVatAmountChecked()) {
                        // Switching to amount mode resets the VAT rate spinner to its first entry,
                        // but only when the spinner, its adapter and the VAT rate map all exist.
                        if ((spinnerVatRate != null)
                                && (arrAdapterVatrate != null)
                                && (MasterData.getVatratesIdName() != null)) {
                            spinnerVatRate.setSelection(0);
                        }
                        setRadioButtonVatAmountOnState();
                    }
                }
			});
    }

    private void setRadioButtonVatRate() {
        vatRadio.setRadio1OnClickListener(view -> {
				if (!boolVatOffState) {
                    if (isVatRateChecked()) {
                        if (editTextAmount.getText() != null) {
                            setVatAmount(editTextAmount.getText().trim());
                        } else {
                            editTextAmount.setText("0.00");
                        }
                        setRadioButtonVatRateOnState();
                    }
                }
			});
    }

    /**
     * intPosition is -1 when nothing is selected. strVendorId is assigned before the sub-vendor
     * lookup, so it is updated even if that lookup throws. When the lookup fails, the names stay
     * null and the row is hidden.
     */
    private void setSubVendor(final int intPosition) {
        String[] strVendorSubNames = null;
        try {
            strVendorId = MasterDataSecondaryCache.getVendorNameId(intPosition);
            strVendorSubNames = MasterDataSecondaryCache.getSubVendorNames(strVendorId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get sub-vendor names error");
        }
        if (strVendorSubNames != null) {
            adapterSubVendor = new ArrayAdapter<String>(this, R.layout.list_item, strVendorSubNames);
            if (adapterSubVendor.getCount() == 0)  // no info
            {
                enableOrDisableSubVendor(View.GONE);
                strEntryExpenses[intSubVendorEntryIndex] = null;
            } else {
                spinnerSubVendor.setAdapter(adapterSubVendor);

                // set selected sub vendor
                String strCurrentSubVendor = applicationSettingsSp.getSubVendor();
                if (strCurrentSubVendor != null) // sub vendor is selected in claim
                {
                    HashMap<String, String> hashMap = MasterData.getSubVendorsNameId();
                    // With a sub vendor stored in settings and only one possibility, the first
                    // entry is selected whatever the stored value is. Otherwise the stored ID is
                    // mapped to its name, and the name to an adapter position.
                    if ((adapterSubVendor != null) && (adapterSubVendor.getCount() == 1))
                        spinnerSubVendor.setSelection(0); // only 1 sub vendor possible so we have to select the first possibility in the spinner
                    else {
                        if (hashMap != null
                                && hashMap.get(strCurrentSubVendor) != null)
                            spinnerSubVendor.setSelection(adapterSubVendor.getPosition(hashMap.get(strCurrentSubVendor)));
                    }
                }

            }
            enableOrDisableSubVendor(View.VISIBLE);
            try {
                strEntryExpenses[intSubVendorEntryIndex] = MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition());
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit set sub-vendor error");
            }
        } else // no info - sub vendor is hidden
        {
            enableOrDisableSubVendor(View.GONE);
            strEntryExpenses[intSubVendorEntryIndex] = null;
        }

    }

    private void setClient() {
        setClientSpinner();
    }

    private void setOnClientSelection() {

        spinnerClient.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(spinnerClient.getWindowToken(), 0);

                setSubClient(position);

                wantClientApproverSpinnerRefresh = !initialClientSelection;
                wantClientApproverSpinnerRefresh = true;
                // The refresh flag is true for the duration of this call so the approver adapter
                // is rebuilt for the newly chosen client. It is switched off again afterwards.
                setClientApprovers(position);
                wantClientApproverSpinnerRefresh = false;

                wantClientAccountsSpinnerRefresh = !initialClientSelection;
                wantClientAccountsSpinnerRefresh = true;
                setClientAccountsClerk(position);
                // Same pattern for the accounts clerk spinner.
                wantClientAccountsSpinnerRefresh = false;

                // Cleared after the first client selection has been handled.
                initialClientSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With no client selected, the sub-client lookup receives -1.
                setSubClient(-1);
            }
        });
    }

    /**
     * Same rules as setSubVendor, applied to the client. -1 means no client is selected.
     */
    private void setSubClient(final int intPosition) {
        String[] strClientSubNames = null;
        try {
            strClientId = MasterDataSecondaryCache.getClientNameId(intPosition);
            strClientSubNames = MasterDataSecondaryCache.getSubClientNames(strClientId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get sub-client names error");
        }
        if (strClientSubNames != null) {
            adapterSubclient = new ArrayAdapter<String>(this, R.layout.list_item, strClientSubNames);
            if (adapterSubclient.getCount() == 0)  // no info
            {
                enableOrDisableSubclient(View.GONE);
                strEntryExpenses[intSubClientEntryIndex] = null;
            } else {
                spinnerSubclient.setAdapter(adapterSubclient);

                // set selected sub client
                String strCurrentSubClient = applicationSettingsSp.getSubClient();
                if (strCurrentSubClient != null) // sub client is selected in claim
                {
                    HashMap<String, String> hashMap = MasterData.getSubClientsNameId();
                    if ((adapterSubclient != null) && (adapterSubclient.getCount() == 1))
                        spinnerSubclient.setSelection(0); // only 1 sub client possible so we have to select the first possibility in the spinner
                    else {
                        if (hashMap != null
                                && hashMap.get(strCurrentSubClient) != null)
                            spinnerSubclient.setSelection(adapterSubclient.getPosition(hashMap.get(strCurrentSubClient)));
                    }
                }
            }
            // The row is shown only when a category is selected and that category does not hide
            // the client.
            if (
                    (getSelectedCategory() != null)
                            && (!getSelectedCategory().getHideClient())
                    ) // if category has attribute hide client, do nothing
            {
                enableOrDisableSubclient(View.VISIBLE);
            }
            try {
                strEntryExpenses[intSubClientEntryIndex] = MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition());
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit set sub-client error");
            }
        } else // no info - sub client is hidden
        {
            enableOrDisableSubclient(View.GONE);
            strEntryExpenses[intSubClientEntryIndex] = null;
        }

        // With no category selected, a selected sub client keeps the row visible.
        if ((spinnerSubclient.getSelectedItem() != null)
                && (spinnerCategory.getSelectedItem() == null)) {
            enableOrDisableSubclient(View.VISIBLE);
        }

    }

    private void setClientApprovers(final int intPosition) {

        String[] strClientApproverNames = null;
       // Both flags are reset so a previous client's state does not carry over.
       hasApproverBeenDefaulted = false;
        isClaimApproverId = false;

        try {
            strClientId = MasterDataSecondaryCache.getClientNameId(intPosition);
            strClientApproverNames = MasterDataSecondaryCache.getClientApproverNames(strClientId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get approver names error");
        }

        // With no approvers for the client, the approver already saved on the claim is shown as a
        // one-entry list, and isClaimApproverId marks that case. Failing that, the SIP or claimant
        // journey hides the approver spinner and records that the client has no approvers.
        if (strClientApproverNames == null || strClientApproverNames.length == 0) {
				isClaimApproverId = true;
				// display the approver saved in the claim, if known
				if (claimApproverId != null && MasterData.getApproversIdName() != null &&
						MasterData.getApproversIdName().get(claimApproverId) != null) {
					strClientApproverNames = new String[]{MasterData.getApproversIdName().get(claimApproverId)};
				} else if (isSipOrCj()) {
					spinnerClientApprovers.setVisibility(View.GONE);
					cjhasClientApprovers = false;
				}
        }

        // set the client approvers spinner list
        if ((strClientApproverNames == null)
                || (strClientApproverNames.length == 0)) {
            strEntryExpenses[intClientApproverIndex] = null;
        } else {cjhasClientApprovers=true;
            if (isSipOrCj()) {
                // In the SIP or claimant journey the approver spinner is reshown only when line
                // item approval is on and either: cost centres are enabled and the client approval
                // box is ticked, or cost centres are disabled and client approval is enabled.
                if (isLineItemApproveEnabled && ((isClientCostCenterEnabled && checkboxClientApproval.isChecked()) || (!isClientCostCenterEnabled && this.isClientApprovalEnabled))){
							if (spinnerClientApprovers.getVisibility() != View.VISIBLE) {
								spinnerClientApprovers.setVisibility(View.VISIBLE);
					}
					}
            }

            // A single approver counts as defaulted. The flag is passed to the ID lookup below.
            if (strClientApproverNames.length == 1) {
                strClientApproverNames = new String[]{strClientApproverNames[0]};
                this.hasApproverBeenDefaulted = true;
            }

            // The adapter is replaced only when a refresh is wanted. Otherwise the current list
            // stays and the flag is armed for the next call.
            if (wantClientApproverSpinnerRefresh) {
                adapterClientApprovers = new ArrayAdapter<String>(this, R.layout.list_item, strClientApproverNames);
                spinnerClientApprovers.setAdapter(adapterClientApprovers);
            } else {
                wantClientApproverSpinnerRefresh = true;
            }
        }

        // set the start selection in the approvers spinner
        try {
            // The approver ID is read from the spinner's current position. A failed lookup is
            // logged and leaves the entry as it was before this statement.
            strEntryExpenses[intClientApproverIndex] = MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit set client approver error");
        }
    }

    private void setVendor() {
        setVendorSpinner();
    }

    private void setVendorSpinner() {
        // set the vendor spinner list
        CompanySettingsDao csDao = new CompanySettingsDao();
        // The vendor row is shown only when master data has vendor names and the company has
        // vendors enabled. Otherwise it is hidden.
        if (MasterData.getVendorNames() != null
                && csDao.isCompanyVendorEnabled()) {
            // prepare array for spinner
            ArrayList<String> listStrEntryVendors = new ArrayList<String>(Arrays.asList(MasterData.getVendorNames()));
            String[] arrstrEntryVendors = listStrEntryVendors.toArray(new String[listStrEntryVendors.size()]);
            adapterVendor = new ArrayAdapter<String>(this, R.layout.list_item, arrstrEntryVendors);

            if (adapterVendor.getCount() == 0) { // the spinner is empty
                enableOrDisableVendor(View.GONE);
            } else {
                spinnerVendor.setAdapter(adapterVendor);
                // set initial selected vendor spinner
                String strAppSetVendor = applicationSettingsSp.getVendor();
                HashMap<String, String> vendorIdMapName = MasterData.getVendorsNameId();
                // A vendor stored on the claim takes precedence. The company default vendor is
                // tried only when none is stored. A stored ID missing from master data leaves the
                // spinner at its current position.
                if (strAppSetVendor != null) // vendor is selected in claim
                {
                    if (vendorIdMapName != null
                            && vendorIdMapName.get(strAppSetVendor) != null) { // vendor ID is well recognized as ID contained in master data
                        // set vendor in spinner, spinner values and select it
                        spinnerVendor.setSelection(adapterVendor.getPosition(vendorIdMapName.get(strAppSetVendor)));
                    }
                } else {// otherwise select the company's default vendor
                    String defaultVendorId = csDao.getDefaultVendorId();
                    if (defaultVendorId != null
                            && vendorIdMapName != null
                            && vendorIdMapName.get(defaultVendorId) != null) // vendor ID is well recognized as ID contained in master data
                    {
                        // set vendor in spinner, spinner values and select it
                        if (vendorIdMapName.get(defaultVendorId) != null) { // vendor ID is well recognized as ID contained in master data
                            // set vendor in spinner, spinner values and select it
                            spinnerVendor.setSelection(adapterVendor.getPosition(vendorIdMapName.get(defaultVendorId)));
                        }
                    }
                }

                // set vendor in entry array
                try {
                    strEntryExpenses[intVendorEntryIndex] = MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition());
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit set vendor error");
                }
                // hide keyboard
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(spinnerVendor.getWindowToken(), 0);
            }

            enableOrDisableVendor(View.VISIBLE);
        } else {
            enableOrDisableVendor(View.GONE);
        }
    }

    private void setOnVendorSelection() {
        spinnerVendor.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                // close keyboard if opened
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(spinnerVendor.getWindowToken(), 0);
                setSubVendor(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setSubVendor(-1);
            }
        });
    }

    /**
     * True for either the claimant journey or SIP.
     */
    private boolean isSipOrCj() {
        return instanceState.isClaimantJourney() || instanceState.isSip();
    }

    /**
     * Order matters: setCategory runs before setClient because setSubClient reads the selected
     * category to decide whether the sub-client row is shown. setAttendeeViewInCreate also reads
     * the selected category. Selection listeners are attached after the spinners are populated.
     */
    private void setSpinners() {
        loadSpinnerCountry();
        setVatRateChecked(true);
        setRadiobuttonBehavior();
        setCurrency();
        setCategory();
        setClient();
        setVendor();
        setCountry();
        setRadioButtonVatRate();
        setRadioButtonVatAmount();
        setVatRate();
        setEditTextFxRate();

        setAttendeeViewInCreate();

        setOnMileageRateSelection();
        setCo2CarVehiculeSpinner();
        setOnPerDiemRateSelection();
        loadSpinnerCountryVisited();
        loadSpinnerOffsetMileageType();
        setOnCountryVisitedSelection();
    }

	private void setCo2CarVehiculeSpinner()
	{
		// Without vehicle master data, the CO2 spinner gets no adapter and no listener.
		if (MasterData.getVehicleSizeAndFuels() != null) {
			arrAdapterCo2VehiculeSizeAndFuel = new ArrayAdapter<VehicleSizeAndFuel>(
					this, R.layout.list_item, MasterData.getVehicleSizeAndFuels());
			spinnerCo2Vehicle.setAdapter(arrAdapterCo2VehiculeSizeAndFuel);
			spinnerCo2Vehicle.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
					AdapterView<?> adapterView, View view, int pos, long l) {
					// The item at the selected position is passed to co2Service so it can react to
					// the vehicle change.
					VehicleSizeAndFuel vehicleSizeAndFuel =
						ExpClaimItemsAddEditActivity.this
							.arrAdapterCo2VehiculeSizeAndFuel.getItem(pos);
					ExpClaimItemsAddEditActivity.this.co2Service
						.handleVehicleChange(vehicleSizeAndFuel);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {}
			});
		}
	}

	/**
	 * Without a selected category id the attendee view is left unchanged. Failures are logged,
	 * with number format errors logged separately.
	 */
	private void setAttendeeViewInCreate() {
		try {
			String categoryId = getSelectedCategoryId();
			if (categoryId != null) {
				setAttendeeView(categoryId);
			}
		} catch (NumberFormatException nfe) {
			ErrorLogger.log(nfe, "Claim items add / edit set attendee view number format error");
		} catch (Exception exc) {
			ErrorLogger.log(exc, "Claim items add / edit set attendee view error");
		}
	}

    private void setClientAccountsClerk(int position) {
        // Both flags are reset on every client change so nothing carries over from the previous
        // client.
        hasAccountsClerkBeenDefaulted = false;
        isClaimAccountsClerkId = false;
        String[] accountsClerks = null;
        try {
            strClientId = MasterDataSecondaryCache.getClientNameId(position);
            accountsClerks = MasterDataSecondaryCache.getClientAccountsNames(strClientId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get client account names error");
        }

        // If the client has no clerks of its own, the claim's existing accounts clerk is used, but
        // only when its id still resolves to a name in master data.
        if (accountsClerks == null || accountsClerks.length == 0) {
            isClaimAccountsClerkId = true;
            if (claimAccountsClerkId != null &&
                        MasterData.getAccountsClerksIdName() != null &&
                        MasterData.getAccountsClerksIdName().get(claimAccountsClerkId) != null) {
                accountsClerks = new String[] { MasterData.getAccountsClerksIdName().get(claimAccountsClerkId) };
            } else if (isSipOrCj()) {
                spinnerClientAccountsClerk.setVisibility(View.GONE);
                cjhasClientAccountClerks = false;
            }
        }

        if (accountsClerks != null && accountsClerks.length != 0) {
            cjhasClientAccountClerks = true;
            // This block can only show the spinner, never hide it. It needs line-item approval
            // plus either a ticked client-approval box (with cost centres) or client approval
            // enabled (without cost centres).
            if (isSipOrCj()
                    && isLineItemApproveEnabled &&
                    ((isClientCostCenterEnabled && checkboxClientApproval.isChecked()) || (!isClientCostCenterEnabled && isClientApprovalEnabled)) &&
                    spinnerClientAccountsClerk.getVisibility() != View.VISIBLE) {
                spinnerClientAccountsClerk.setVisibility(View.VISIBLE);
            }
            // A single clerk is treated as defaulted, and the flag changes how
            // getClientAccountsClerkId resolves the selected position.
            if (accountsClerks.length == 1) {
                accountsClerks = new String[] { accountsClerks[0] };
                hasAccountsClerkBeenDefaulted = true;
            }
            // The first call only arms this flag and leaves the spinner's current adapter and
            // selection in place; every later call rebuilds the adapter from the newly chosen
            // client's clerks.
            if (wantClientAccountsSpinnerRefresh) {
                adapterClientAccountsClerk = new ArrayAdapter<>(this, R.layout.list_item, accountsClerks);
                spinnerClientAccountsClerk.setAdapter(adapterClientAccountsClerk);
            } else {
                wantClientAccountsSpinnerRefresh = true;
            }
            try {
                // If the lookup fails, the error is logged and the slot keeps whatever id it held
                // before.
                strEntryExpenses[intClientAccountsClerkIndex] = MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), hasAccountsClerkBeenDefaulted);
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit set client account error");
            }
        } else {
            // Clears the slot so an earlier client's clerk id is not saved with this client.
            strEntryExpenses[intClientAccountsClerkIndex] = null;
        }
    }

    private void setClientSpinner() {
        CompanySettingsDao settingsDao = new CompanySettingsDao();
        if (MasterData.getClientNames() != null && settingsDao.isCompanyClientEnabled()) {
            ArrayList<String> arrayClients = new ArrayList<>(Arrays.asList(MasterData.getClientNames()));
            adapterClient = new ArrayAdapter<>(this, R.layout.list_item, arrayClients);
            if (adapterClient.getCount() == 0) {
                enableOrDisableClientViews(View.GONE);
            } else {
                if (isLineItemApproveEnabled && isClientCostCenterEnabled) {
                    // The checkbox listener is only wired when both cost centres and line-item
                    // approval are on.
                    checkboxClientApproval.setOnClickListener(view -> enableOrDisableApproverAndAccountsPerson(checkboxClientApproval.isChecked()));
                }
                enableOrDisableClientViews(View.VISIBLE);
                spinnerClient.setAdapter(adapterClient);

                String appSettingsClientNameOrId = applicationSettingsSp.getClient();
                HashMap<String, String> clientIdName = MasterData.getClientsNameId();

                // A client stored in app settings takes priority. When it is set but does not
                // resolve, the company default is not tried.
                if (appSettingsClientNameOrId != null) {
                    if (clientIdName != null && clientIdName.get(appSettingsClientNameOrId) != null) {
                        spinnerClient.setSelection(adapterClient.getPosition(clientIdName.get(appSettingsClientNameOrId)));
                    }
                } else {
                    String defaultClientId = settingsDao.getDefaultClientId();
                    if (defaultClientId != null &&
                            clientIdName != null &&
                            clientIdName.get(defaultClientId) != null &&
                            clientIdName.get(defaultClientId) != null) {
                        spinnerClient.setSelection(adapterClient.getPosition(clientIdName.get(defaultClientId)));
                    }
                }
                try {
                    // Stores the id of whatever client ends up selected, which is the adapter's
                    // first entry when neither lookup matched.
                    strEntryExpenses[intClientEntryIndex] = MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition());
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit set client spinner error");
                }
            }
        } else {
            enableOrDisableClientViews(View.GONE);
        }
    }

    private void setOnMileageRateSelection() {
        spinnerMileageRate.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is range-checked before the cast to int. An out-of-range id keeps the
                // previous rate, but the amount is still recalculated.
                if (mileage.getMileageRates() != null && id >= 0 && id < mileage.getMileageRates().size()) {
                    mileage.setSelectedMileageRate(mileage.getMileageRates().get((int) id));
                }
                mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setCategory() {
        setCategorySpinner();
    }

    private void setOnCategorySelection(final boolean isLoading) {
        spinnerCategory.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // isLoading is captured when the listener is registered, so every later selection sees
            // that same value, not just the first.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    categorySelectionChanged(isLoading);
                } catch (ParseException e) {
                    ErrorLogger.log(e, "Error with fetching mileage rates, can't parse date");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {    }
        });
    }

    private void categorySelectionChanged(boolean isLoading) throws ParseException {
        // Hides the keyboard before the category's layout is applied.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(spinnerCategory.getWindowToken(), 0);
        Category category = (Category) spinnerCategory.getSelectedItem();
        try {
            // "-1" marks no category; setAttendeeView checks for this value. If the lookup throws,
            // strCategoryId keeps its previous value.
            strCategoryId = (category == null) ? "-1" : getSelectedCategoryId();
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit category item selected error");
        }

        //category policy
        if (MasterData.getCompany().getCategoryPolicyEnabled() != null && MasterData.getCompany().getCategoryPolicyEnabled()) {
            // A blank or whitespace-only policy hides the policy icon.
            boolean policyAvailable = category != null && category.getPolicy() != null && !category.getPolicy().trim().equals("");
            spinnerCategory.setPolicyIconVisible(policyAvailable);
            spinnerCategory.setPolicyIconOnClick(e -> onCategoryPolicyClick());
        }

        hashMapCategoryTravel = MasterData.getCategoriesTravelCheck();
        hashMapCategoryTravelAndMileage = MasterData.getCategoriesTravelAndMileageCheck();

        int year, month, day;
        // Falls back to today when no date has been picked, so mileage rates can still be fetched.
        if (!ciDatePicker.isSet()) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = ciDatePicker.getYear();
            month = ciDatePicker.getMonth();
            day = ciDatePicker.getDay();
        }

        // Category flags are stored as strings. Anything other than a case-insensitive "true"
        // counts as false.
        boolean allowMileageRate = false;
        if (category != null &&
                hashMapCategoryTravelAndMileage.get(strCategoryId) != null &&
                Boolean.parseBoolean(hashMapCategoryTravelAndMileage.get(strCategoryId))) {
            allowMileageRate = true;
        }

        boolean allowsTravelLocations = false;
        if (category != null &&
                hashMapCategoryTravel.get(strCategoryId) != null &&
                Boolean.parseBoolean(hashMapCategoryTravel.get(strCategoryId))) {
            allowsTravelLocations = true;
        }
        travel.setTravelCategorySelected(allowsTravelLocations);

        // There are four layouts: mileage with travel, mileage only, travel only, and plain
        // amount. Only the mileage-with-travel layout keeps the via list, so the other three clear
        // it.
        if (allowMileageRate && allowsTravelLocations) {
            editTextFxRate.setVisibility(View.GONE);
            spinnerCountry.setVisibility(View.VISIBLE);
            linearLayoutMileageUnitsView.setVisibility(View.VISIBLE);
            spinnerCurrency.setVisibility(View.GONE);
            spinnerMileageRate.setVisibility(View.VISIBLE);
            // Calendar months are zero-based, hence month + 1. For example, day 5 with month index
            // 2 becomes "5-3-" plus the year for the dd-MM-yyyy pattern. The picker's month is
            // treated the same way.
            mileage.fetchMileageRates(getSelectedCategoryId(), instanceState.getSelectedClaimPk(), this, new SimpleDateFormat("dd-MM-yyyy").parse(day + "-" + (month + 1) + "-" + year));
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            if (MasterDataSecondaryCache.isDistanceVerification()){
                buttonViewMap.setVisibility(View.VISIBLE);
            }
            listViewTravelVia.setVisibility(View.VISIBLE);
            linearLayoutTravel.setVisibility(View.VISIBLE);
            // Distance can't be typed in when the company locks distance verification.
            editMileageunits.setEnabled(!isCompanyLockDistanceVerificationEnabled);
        } else if (allowMileageRate) {
            editTextFxRate.setVisibility(View.GONE);
            spinnerCountry.setVisibility(View.VISIBLE);
            linearLayoutMileageUnitsView.setVisibility(View.VISIBLE);
            // Focus is not moved while loading a SIP or ACR item.
            if (!(isLoading && (instanceState.isSip() || instanceState.isAcr())))
                editMileageunits.requestTextFocus();

            mileageUnitsDecimalPointRestriction();
            spinnerCurrency.setVisibility(View.GONE);
            spinnerMileageRate.setVisibility(View.VISIBLE);
            mileage.fetchMileageRates(getSelectedCategoryId(), instanceState.getSelectedClaimPk(), this, new SimpleDateFormat("dd-MM-yyyy").parse(day + "-" + (month + 1) + "-" + year));
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
            linearLayoutTravel.setVisibility(View.GONE);
            editMileageunits.setEnabled(true);
            travel.clearVia();
        } else if (allowsTravelLocations) {
            editTextFxRate.setVisibility(View.VISIBLE);
            spinnerCountry.setVisibility(View.VISIBLE);
            if (!(isLoading && (instanceState.isSip() || instanceState.isAcr())))
                editTextAmount.requestFocus();

            amountDecimalPointRestriction();
            linearLayoutMileageUnitsView.setVisibility(View.GONE);
            spinnerCurrency.setVisibility(View.VISIBLE);
            spinnerMileageRate.setVisibility(View.GONE);
            listViewTravelVia.setVisibility(View.GONE);
            buttonViewMap.setVisibility(View.GONE);
            linearLayoutTravel.setVisibility(View.VISIBLE);
            editMileageunits.setEnabled(true);
            travel.clearVia();
        } else {
            editTextFxRate.setVisibility(View.VISIBLE);
            spinnerCountry.setVisibility(View.VISIBLE);
            if (!(isLoading && (instanceState.isSip() || instanceState.isAcr()))){
                editTextAmount.requestFocus();
            }
            amountDecimalPointRestriction();
            linearLayoutMileageUnitsView.setVisibility(View.GONE);
            spinnerCurrency.setVisibility(View.VISIBLE);
            spinnerMileageRate.setVisibility(View.GONE);
            linearLayoutTravel.setVisibility(View.GONE);
            travel.clearVia();
        }
        // The amount field is shown whichever layout was chosen.
        editTextAmount.setVisibility(View.VISIBLE);

        if (MasterData.company != null &&
                MasterData.company.getCcDescriptionSaveEnabled() &&
                isCreditCardSource()) {
            editAdditionalDescription.setVisibility(View.VISIBLE);
        } else {
            editAdditionalDescription.setVisibility(View.GONE);
        }

        // A receipt is required only when the category flag is exactly "Y".
        receiptRequiredForCat = category != null && category.getReceiptAvailable().equals("Y");
        receiptsAvailable(receiptRequiredForCat);
        toggleVatView(true);

        perDiemService.handleCategoryChange(category, checkInternetConnection());

        co2Service.onCategoryChange(category);

        //Check if this will enable spendUnits
        if (category != null && category.getSpendLimitPerUnit()) {
            editSpendUnits.setVisibility(View.VISIBLE);
            editSpendUnits.setLabelText("No. of " + category.getPerUnitLabel());
        } else {

            editSpendUnits.setVisibility(View.GONE);
        }

        if (category != null && category.getFreeText()) {
            editExtraDetail.setVisibility(View.VISIBLE);
        } else
        {
            editExtraDetail.setVisibility(View.GONE);
            // Hidden extra detail is emptied so stale text is not saved with the new category.
            editExtraDetail.setText("");
        }

        enableOrDisableClientViews(validation.isClientVisible(MasterData.company, category) ? View.VISIBLE : View.GONE);
        enableOrDisableVendor(validation.isVendorVisible(MasterData.company, category) ? View.VISIBLE : View.GONE);

        setAttendeeView(strCategoryId);

        // Country and VAT setup only runs while the VAT view is visible. boolFromCategorySet is
        // raised first so the setters know a category change triggered them.
        if (linearLayoutVatrateView.getVisibility() == View.VISIBLE) {
            if (!instanceState.hasSelectedClaimItemPk()) {
                boolFromCategorySet = true;
                setCountrySpinner(category);
                setVatrateSpinner(category);
                setVatRateOnOffState(category);
            } else {
                // On an existing item the first category selection after loading finds this flag
                // set, so the stored country and VAT values are kept; later category changes reset
                // them from the category.
                if (!boolSpinnerCategoryStatus) {
                    boolFromCategorySet = true;
                    setCountrySpinner(category);
                    setVatrateSpinner(category);
                    setVatRateOnOffState(category);
                    boolSpinnerCategoryStatus = false;
                } else {
                    boolSpinnerCategoryStatus = false;
                }
            }
        }

        // Runs last so it sees the visibility chosen above.
        updateAmountEnabledState();
        assignTravelHandlers();
    }

    private void setAttendeeView(String categoryID) {
        // A null id, or a null attendee option, leaves the attendee views as they are. So does an
        // option other than the three known ones.
        if (categoryID != null) {
            CategoryDao categoryDao = new CategoryDao();
            CategoryDaoEi categoryDaoEi = new CategoryDaoEi();
            Long attendeeOptions = categoryDao.getAttendeeOptionByCategoryId(categoryID, false);
            attendeeOption = attendeeOptions;
            extraAttendeeDetails = categoryDao.getBoolCategoryHeader(categoryID, categoryDaoEi.getExtraAttendeeDetails(), false);
            if (attendeeOptions != null) {
                // The "-1" no-category marker hides the attendee views just as the not-required
                // option does.
                if (!attendeeOptions.equals(Constants.ATTENDEE_OPTION_NOT_REQUIRED) && !categoryID.equals("-1")) {
                    if (attendeeOptions.equals(Constants.ATTENDEE_OPTION_OPTIONAL)) {
                        linearLayoutAttendee.setVisibility(View.VISIBLE);
                        editNoOfAttendees.setVisibility(View.GONE);
                    } else if (attendeeOptions.equals(Constants.ATTENDEE_OPTION_REQUIRED)) {
                        linearLayoutAttendee.setVisibility(View.VISIBLE);
                        // The attendee count field only appears for required attendees when the
                        // category asks for extra attendee details.
                        if (extraAttendeeDetails != null && extraAttendeeDetails) {
                            editNoOfAttendees.setVisibility(View.VISIBLE);
                        } else {
                            editNoOfAttendees.setVisibility(View.GONE);
                        }
                    }
                } else {
                    linearLayoutAttendee.setVisibility(View.GONE);
                    editNoOfAttendees.setVisibility(View.GONE);
                }
            }
        }
    }

    private ICategoryFilter getCategoryFilter(boolean isClaimItemCreditCard) {
        return CategoryUtil.getCategoryFilter(isClaimItemCreditCard, instanceState.isClaimantJourney(), instanceState.isSip());
    }

    private void setCategorySpinner() {
        // The credit-card route counts as having an item even when no claim item key is selected.
        boolean hasClaimItem = instanceState.hasSelectedClaimItemPk() || routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM;

        // If is credit card item
        boolean isClaimItemCreditCard = false;
        boolean hasCreditCardItem = false;

        ClaimItemDbm claimItem = null;

        if (hasClaimItem) {
            // check if credit card
            if (routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM) {
                claimItem = creditCardItem;
            } else {
                claimItem = getClaimItemFromDb();
            }

            // An item counts as found only with a non-blank id and a source, and only then is its
            // source checked for credit card.
            if (claimItem != null && claimItem.getClaimItemId() != null && claimItem.getClaimItemId().trim().length() > 0 && claimItem.getSource() != null) {
                isClaimItemCreditCard = CreditCardUtil.isCreditCardSource(claimItem.getSource());
                hasCreditCardItem = true;
            }
        }

        // An existing claim item that is not from a credit card shows all categories unfiltered
        if (hasCreditCardItem && !isClaimItemCreditCard) {
            setCategorySpinnerWithAllCategories();
        } else {
            // setup new category filter
            ICategoryFilter categoryFilter = getCategoryFilter(isClaimItemCreditCard);
            setCategorySpinnerWithFilteredCategories(categoryFilter);
        }

        // The adapter is attached only after one of the branches above has built it.
        spinnerCategory.setAdapter(adapterCategorySpinner);
    }

    private void setCategorySpinnerWithAllCategories() {
        String[] positions = MasterData.getCategoryPositions();
        boolCategoriesFiltered = false;
        // Built with boolCategoriesFiltered false to mark the list as unfiltered.
        adapterCategorySpinner = new CategorySpinnerAdapter(this, R.layout.category_spinner_list, positions, boolCategoriesFiltered, false);
    }

    // Builds the category adapter from the categories that pass the given filter
    private void setCategorySpinnerWithFilteredCategories(ICategoryFilter categoryFilter) {
        String[] filteredCat = MasterData.getCategoryPositionsFiltered(categoryFilter);
        boolCategoriesFiltered = true;
        adapterCategorySpinner = new CategorySpinnerAdapter(this, R.layout.category_spinner_list, filteredCat, boolCategoriesFiltered, false);
    }

    /**
     * The adapter has to be in place first, because the connection-based step below looks
     * positions up in adapterCurrency.
     */
    private void setCurrency() {
        setCurrencySpinner();
        setCurrencyAndFxRateBasedOnInternetConnection();
        setOnCurrencySelection();
    }

    private void setOnCurrencySelection() {
        spinnerCurrency.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
                // when user first time chooses any currency than need to hide the keyboard.
                intSpinnerCurrency++;
                callFxRate();
                if (((!instanceState.hasSelectedClaimItemPk()
                        && intSpinnerCurrency > 1)
                                || (instanceState.hasSelectedClaimItemPk()
                                && !boolSpinnerCurrencyStatus))) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(spinnerCurrency.getWindowToken(), 0);
                }
                boolSpinnerCurrencyStatus = false;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    private void setCurrencySpinner() {
        // If there are no currency names, the spinner is hidden and no selection is made. The
        // saved settings currency wins over the master default. A settings currency missing from
        // the name map leaves the selection alone and does not fall back to the default.
        if (MasterData.getCurrencyNames() != null) {
            adapterCurrency = new ArrayAdapter<String>(this, R.layout.list_item,
                    MasterData.getCurrencyNames());
            spinnerCurrency.setAdapter(adapterCurrency);

            String currencyISO = applicationSettingsSp.getCurrency();
            if (currencyISO != null) {
                HashMap<String, String> names = MasterData.getCurrenciesNameId();
                if (names != null && names.get(currencyISO) != null) {
                    if (names.get(currencyISO) != null)
                        spinnerCurrency.setSelection(adapterCurrency
                                .getPosition(names.get(currencyISO)));
                    if (instanceState.isSip()) {
                        callFxRate();
                    }
                }
            } else if (MasterData.getDefaultCurrency() != null && MasterData.getDefaultCurrency().getId() != null) {
                String currencyId = MasterData.getDefaultCurrency().getId();
                HashMap<String, String> names = MasterData.getCurrenciesNameId();
                if (currencyId != null) {
                    if (names != null && names.get(currencyId) != null) {
                        spinnerCurrency.setSelection(adapterCurrency
                                .getPosition(names.get(currencyId)));
                        if (instanceState.isSip()) {
                            callFxRate();
                        }
                    }
                }
            }
            // The spinner is shown whenever the name list exists, even if nothing above matched a
            // selection.
            enableOrDisableCurrency(View.VISIBLE);
        } else {
            enableOrDisableCurrency(View.GONE);
        }
    }

    private void enableOrDisableCurrency(int visibility) { spinnerCurrency.setVisibility(visibility); }

    /**
     * Hiding the client spinner is skipped while an item is being edited and it has a client name,
     * so that client stays visible. The subclient spinner is shown only when the selected client
     * has subclients and the client spinner is actually visible; in every other case it is hidden.
     */
    private void enableOrDisableClientViews(int visibility) {
        if (visibility == View.GONE) {
            if (!instanceState.hasClaimItemDbm() || instanceState.getClaimItemDbmInEdit().getClientName() == null)
                spinnerClient.setVisibility(visibility);
        } else {
            spinnerClient.setVisibility(visibility);
        }
        // Show/hide Subclient spinner
        int subclientVisibility = visibility;
        if (visibility == View.VISIBLE) {
            Client selectedClient = getSelectedClient();
            if (selectedClient != null && selectedClient.getSubClients() != null && selectedClient.getSubClients().size() > 0 && spinnerClient.getVisibility() == View.VISIBLE) {
                subclientVisibility = View.VISIBLE;
            } else {
                subclientVisibility = View.GONE;
            }
        }
        enableOrDisableSubclient(subclientVisibility);
        enableOrDisableLineItemViews(visibility);
    }

    private void enableOrDisableLineItemViews(int visibility) {
        // Cost center takes precedence. While it is enabled, the client approval setting is
        // ignored here and only the approval checkbox is toggled.
        if (isLineItemApproveEnabled) {
            if (isClientCostCenterEnabled) {
                //visible only if client costCenter is enabled, disabled- otherwise
                checkboxClientApproval.setVisibility(visibility);
            } else {
                if (isClientApprovalEnabled) {
                    //Approver spinner-- visible/gone based on client approval enabled
                    enableOrDisableApproverAndAccountsPerson(visibility == View.VISIBLE);
                }
            }
        }
    }

    public void enableOrDisableApproverAndAccountsPerson(boolean isVisible) {
        // Don't touch the person fields if we have free text entry or we have picklists configured in CJ,
        // and we decide whether to hide the picklist based on the result of querying the CJ master collections.
        if(!(instanceState.isClaimantJourney() || instanceState.isSip()) || !isVisible || cjhasClientApprovers) {
            spinnerClientApprovers.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            if (isVisible) {   // refresh data, as we do in other places.
                // The refresh flag is raised only for the duration of the call, so the setter
                // rebuilds the list here and nowhere else.
                wantClientApproverSpinnerRefresh = true;
                setClientApprovers(spinnerClient.getSelectedItemPosition());
                wantClientApproverSpinnerRefresh = false;
            }
        }
        if(!(instanceState.isClaimantJourney() || instanceState.isSip()) || !isVisible || cjhasClientAccountClerks) {
            spinnerClientAccountsClerk.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {   // refresh data
                wantClientAccountsSpinnerRefresh = true;
                setClientAccountsClerk(spinnerClient.getSelectedItemPosition());
                wantClientAccountsSpinnerRefresh = false;
            }
        }
    }

    private void enableOrDisableSubclient(int visibility) {
        spinnerSubclient.setVisibility(visibility);
    }

    private void enableOrDisableSubVendor(int visibility) {
        spinnerSubVendor.setVisibility(visibility);
    }

    /**
     * Sub-vendors follow the vendor. They are shown only when the vendor is visible and the
     * selected vendor has at least one sub-vendor.
     */
    private void enableOrDisableVendor(int visibility) {
        spinnerVendor.setVisibility(visibility);
        //show visibility according to selected vendor
        if (visibility == View.VISIBLE) {
            Vendor selectedVendor = getSelectedVendor();
            if (selectedVendor != null
                    && selectedVendor.getSubVendors() != null
                    && selectedVendor.getSubVendors().size() > 0) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
        }
        enableOrDisableSubVendor(visibility);
    }

    private void enableOrDisableVatRate(int visibility) {
        linearLayoutVatrateView.setVisibility(visibility);
    }

    private void enableOrDisableCountry(int visibility) {
        spinnerCountry.setVisibility(visibility);
    }

    private void setCurrencyAndFxRateBasedOnInternetConnection() {
        // Without an internet connection the currency can't be changed
        if (this.instanceState.hasSelectedClaimItemPk()) {
            setCurrencyAndFxRateInEditClaimItem(instanceState.getClaimItemDbmInEdit());
            boolean internetConnectionPresence = BaseActivity.checkInternetConnection();
            currencyAndFxRateSettingInEditClaimItem(internetConnectionPresence);
        } else {
            boolean internetConnectionPresence = BaseActivity.checkInternetConnection();
            currencyAndFxRateSetting(internetConnectionPresence);
        }
    }

    @SuppressLint("SetTextI18n")
    public void currencyAndFxRateSetting(boolean connection) {
        // Offline, no rate can be fetched. The base currency is selected if it is known, and the
        // rate is forced to 1.
        if (!connection) {
            HashMap<String, String> names = MasterData.getCurrenciesNameId();
            String currencyId = null;
            if (MasterData.getBaseCurrency() != null && MasterData.getBaseCurrency().getId() != null) {
                currencyId = MasterData.getBaseCurrency().getId();
            }
            if (spinnerCurrency != null && adapterCurrency != null
                    && names != null && currencyId != null
                    && names.get(currencyId) != null) {
                spinnerCurrency.setSelection(adapterCurrency
                        .getPosition(names.get(currencyId)));
            }
            editTextFxRate.setText("1");
        }
        // Clickability follows connectivity whether or not the values above changed.
        spinnerCurrency.setClickable(connection);
    }

    public void currencyAndFxRateSettingInEditClaimItem(boolean connection) {
        if (!connection) {
            setCurrencyAndFxRateInEditClaimItem(instanceState.getClaimItemDbmInEdit());
        }
        spinnerCurrency.setClickable(connection);
    }

    private void setCurrencyAndFxRateInEditClaimItem(ClaimItemDbm claimItemDbmInEdit) {
        if (claimItemDbmInEdit != null) {
            String currencyId = null;
            if (claimItemDbmInEdit.getCurrencyId() != null) {
                currencyId = claimItemDbmInEdit.getCurrencyId();
            }
            HashMap<String, String> names = MasterData.getCurrenciesNameId();
            if (currencyId != null && names != null && names.get(currencyId) != null) {
                spinnerCurrency.setSelection(adapterCurrency
                        .getPosition(names.get(currencyId)));
                // To hide the keyboard after swipe from right to left
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(spinnerCurrency.getWindowToken(), 0);
            }
            // A stored FX rate is copied back only into a visible field, and a null rate leaves
            // the field's current text in place.
            if (editTextFxRate.getVisibility() == View.VISIBLE &&
                    claimItemDbmInEdit.getFxRate() != null) {
                editTextFxRate.setText(claimItemDbmInEdit.getFxRate());
            }
        }
    }

    private void setRadioButtonVatAmountOnState() {
        vatRateOffState();
        vatAmountOnState();
    }

    private void setRadioButtonVatRateOnState() {
        vatRateOnState();
        vatAmountOffState();
    }

    /**
     * The two off-state helpers re-enable the radios, so disabling them has to come last. Radio 1
     * is checked only when isVatOff is true.
     */
    private void setVatOffState(boolean isVatOff) {
        if(isVatOff)
            vatRadio.setRadio1Checked(true);
        vatRateOffState();
        vatAmountOffState();
        setVatRadioButtonClickableOnState(false);
    }

    private void setVatRadioButtonClickableOnState(boolean isClickable) {
        vatRadio.setEnabled(isClickable);
        vatRadio.setRadio1Clickable(isClickable);
        vatRadio.setRadio2Clickable(isClickable);
    }

    private void vatAmountOnState() {
        textVatAmount.setEnabled(true);
        vatRadio.setRadio2Checked(true);
        setVatRadioButtonClickableOnState(true);
    }

    private void vatAmountOffState() {
        //vatrate is false, which means that vat amount will be used.
        textVatAmount.setEnabled(false);
        //both radio buttons should be clickable
        setVatRadioButtonClickableOnState(true);
    }

    private void vatRateOnState() {
        vatRateClickableStatus = true;
        spinnerVatRate.setEnabled(true);
        vatRadio.setRadio1Checked(true);
        setVatRadioButtonClickableOnState(true);

    }

    private void vatRateOffState() {
        vatRateClickableStatus = false;
        //spinner vat rate is true, which means that vatrate will be used.
        spinnerVatRate.setEnabled(false);
        //both radio buttons should be clickable
        setVatRadioButtonClickableOnState(true);
    }

    /**
     * The views are looked up again before use. A fixed-VAT category locks both VAT inputs.
     * Otherwise the state is rebuilt from whichever radio is currently checked.
     */
    private void setVatRateOnOffState(Category category) {
        if (category != null) {
            spinnerCountry = this
                    .findViewById(R.id.spinner_country);
            spinnerVatRate = this
                    .findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
            vatRadio = this
                    .findViewById(R.id.radioVat);
            textVatAmount = this.findViewById(R.id.activity_exp_claimitems_addedit_vatamount);
            if (isCategoryFixedVat(category)) {
                // user can not use vat amount or vat rate
                setVatOffState(true);
                boolVatOffState = true;
            } else {
                setRadiobuttonBehavior();
                boolVatOffState = false;
            }
        }
    }

    private void loadSpinnerCountry() {
        if (MasterData.getCountryNames() != null) {
            arrAdapterCountry = new ArrayAdapter<>(
                    this, R.layout.list_item,
                    MasterData.getCountryNames());
            if (arrAdapterCountry.getCount() <= 0) {
                enableOrDisableCountry(View.GONE);
            } else {
                enableOrDisableCountry(View.VISIBLE);
                spinnerCountry.setAdapter(arrAdapterCountry);
            }
        } else {
            enableOrDisableCountry(View.GONE);
        }
    }

    public void loadSpinnerVatRate(String countryId) {
        // A null country does nothing, so the previous VAT list and its visibility stay as they
        // were. A lookup failure is logged and hides the VAT section, the same as an empty list.
        if (countryId != null) {
            List<String> vatratenames = null;
            {
                try {
                    vatratenames = applyCustomLabelToVatList(MasterDataSecondaryCache.getVatRatesNames(countryId));
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit load spinner vat rate error");
                }
            }
            if (vatratenames != null) {
                arrAdapterVatrate = new ArrayAdapter<>(
                        this, R.layout.list_item, vatratenames);
                if (arrAdapterVatrate.getCount() <= 0) {
                    enableOrDisableVatRate(View.GONE);
                } else {
                    enableOrDisableVatRate(View.VISIBLE);
                    spinnerVatRate.setAdapter(arrAdapterVatrate);
                }
            } else {
                enableOrDisableVatRate(View.GONE);
            }
        }
    }

    /**
     * When the country spinner is hidden, no country is selected and no VAT list is loaded, so
     * arrAdapterVatrate may remain null afterwards.
     */
    private void setCountrySpinner(Category category) {
        spinnerCountry = this
                .findViewById(R.id.spinner_country);
        //don't change the order of the following statement.
        if (spinnerCountry.getVisibility() == View.GONE) {
            // if country spinner is hidden
            return;
        }
        if (category != null) {
            String countryId = getCategoryCountryId(category);
            if (countryId != null
                    && MasterData.getCountriesIdName() != null
                    && arrAdapterCountry != null
                    && MasterData.getCountriesIdName().get(countryId) != null) {
                spinnerCountry.setSelection(arrAdapterCountry.getPosition(MasterData
                        .getCountriesIdName().get(countryId)));
                loadSpinnerVatRate(countryId);
            }
        }
    }

    private void setVatrateSpinner(Category category) {
        spinnerVatRate = this
                .findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
        if (category != null) {
            String vatRateId = getCategoryVatRateId(category);
            if (vatRateId != null
                    && MasterData.getVatratesIdName() != null
                    && MasterData.getVatratesIdName().get(vatRateId) != null) {
                //arrAdapterVatrate is loaded only if user swipes from right to left
                if (arrAdapterVatrate == null) {
                    // This screen will be entered from swipe right to left or from edit claim item
                    if (getSpinnerCountry().getSelectedItem() != null) {
                        // This will be only if the Vat dropdown is inactive
                        String countryId = MasterDataSecondaryCache
                                .getCountryNameId(getSpinnerCountry().getSelectedItemPosition());
                        if (countryId != null && !countryId.trim().isEmpty()) {
                            loadSpinnerVatRate(countryId);
                        }
                    }
                    if (arrAdapterVatrate == null) {
                        // This will be only if the Vat dropdown is active
                        String countryId = getCategoryCountryId(category);
                        if (countryId != null && !countryId.trim().isEmpty()) {
                            loadSpinnerVatRate(countryId);
                        }
                    }
                    if (arrAdapterVatrate == null) {
                        return;
                    }
                }
                // A rate name that is not in the current list gives position -1, and the first
                // entry is selected instead.
                spinnerVatRate.setSelection((arrAdapterVatrate.getPosition(MasterData
                        .getVatratesIdName().get(vatRateId)) == -1)
                        ? 0 : arrAdapterVatrate.getPosition(MasterData
                        .getVatratesIdName().get(vatRateId)));
                setRadioButtonVatRateOnState();
            }
        }
    }

    /**
     * If neither radio is checked, nothing changes.
     */
    private void setRadiobuttonBehavior() {
        // This happens if you swipe left to right
        if (this.isVatRateChecked()) {
            setRadioButtonVatRateOnState();
        } else if (isVatAmountChecked()) {
            setRadioButtonVatAmountOnState();
        }
    }

    /**
     * The country id is returned as a String so it can key the name maps and the VAT cache.
     */
    public String getCategoryCountryId(Category category) {
        if (category != null
                && category.getCountry() != null
                && category.getCountry().getId() != null) {
            return category.getCountry().getId().toString();
        } else {
            return null;
        }
    }

    private String getCategoryVatRateId(Category category) {
        if (category != null && category.getVatRate() != null
                && category.getVatRate().getId() != null) {
            return category.getVatRate().getId().toString();
        } else {
            return null;
        }
    }

    private boolean isCategoryFixedVat(Category category) {
        // A null fixed-VAT value counts as not fixed.
        return category != null && category.getFixedVat() != null && category.getFixedVat();
    }

    // setting the Vat Amount to be prepopulated by Amount based on VatRate
    public void setVatAmount(String amount) {
        // Nothing is written when tax calculation is off. While loading is true the stored VAT
        // amount is kept rather than recalculated.
        if(!this.wantTaxCalculation()) return;
        editTextAmount = this.findViewById(R.id.ci_amount);
        textVatAmount = this.findViewById(R.id.activity_exp_claimitems_addedit_vatamount);
        if (!loading)
            textVatAmount.setText(calculateVatAmount(amount));
    }

    /**
     * Returns "0.00" when there is no VAT rate id, when the rate is null or "-1", when the amount
     * is blank or unparsable, or when the mileage service returns null. The result is the VAT
     * contained in a gross figure: 120.00 at 20 gives 120 - 120/1.2 = 20.00.
     */
    private String calculateVatAmount(String amount) {
        Double dblVatAmount;
        String strVatRateId = getVatRateId();
        if (strVatRateId != null) {
            String strVatRate = getVatRate(strVatRateId);
            if (strVatRate != null && !strVatRate.equalsIgnoreCase("-1")
                    && amount != null && amount.trim().length() > 0) {
                Double vatRate = NumberHandlerDao.safeMoneyStringToDouble(strVatRate, null);
                if (vatRate != null && vatRate != -1) {
                    // calculate VAT Amount
                    // example amount = 16.53 vatRate = 7
                    // formula
                    /*      16.53
                     * ------------ = 16.53 / 1.07 = 15.4486..
                     *  1.0 + 7/100
                     * Result is then
                     * 16.53 - 15.4486 = 1.0814 = 1.08
                     */
                    // Calculate the new VAT, based on the parts of the mileage amount that are VATable
                    Double dblAmount = NumberHandlerDao.safeMoneyStringToDouble(amount.trim(), null);
                    Double vatAmount = mileage.getVatOnMileageVatableAmount(dblAmount, this.getSelectedCategoryId(), this.getEditTextMileageUnits().getText().toString());
                    if (vatAmount != null) {
                        dblVatAmount = vatAmount - (vatAmount / (1.0 + vatRate / 100.0));
                        return NumberHandlerDao.roundToTwoDigits(dblVatAmount);
                    }
                }
            }
        }
        return "0.00";
    }

    /**
     * The id comes from the selected position in MasterDataSecondaryCache, so it relies on the
     * adapter order matching the cache order. Returns null when there is no selection or the
     * lookup throws.
     */
    public String getVatRateId() {
        spinnerVatRate = this
                .findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
        if (spinnerVatRate != null) {

            try {
                if (spinnerVatRate.getSelectedItemPosition() >= 0)
                    return MasterDataSecondaryCache.getVatRateNameId(spinnerVatRate
                            .getSelectedItemPosition());

            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit get vat rate ID error");
            }
        }
        return null;
    }

    /**
     * Finds the rate whose name equals the localized no_vat string for the country. Returns 0 when
     * there is no match or the lookup throws.
     */
    public Long getNoVatRateId(String country_id) {

        try {
            Context app = SubApp.getApp();
            String strNoVat = app.getString(R.string.no_vat);
            List<VatRate> vatRates = MasterDataSecondaryCache.getVatRates(country_id);
            for (VatRate vatRate : vatRates) {
                if (vatRate.getName().equals(strNoVat)) {
                    return vatRate.getId();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get NOT VAT rate ID error");
        }

        return Long.valueOf(0);
    }

    /**
     * Returns null when there is no id or when VatRateDaoEi provides no rate column.
     */
    private String getVatRate(String vatRateId) {
        if (vatRateId != null) {
            VatRateDaoEi ven = new VatRateDaoEi();
            if (ven.getRate() != null) {
                VatRateDao venDao = new VatRateDao();
                return venDao.getStrVatRateHeader(vatRateId, ven.getRate());
            }
        }
        return null;
    }

    /**
     * Fills the add/edit form from a stored claim item. The category is resolved and its field
     * visibility applied first, because later steps copy values only into visible fields. Lookup
     * failures in the spinner sections are logged, but number parsing failures elsewhere propagate
     * to the caller.
     */
    private void setDetails(ClaimItemDbm claimItemDbm, boolean isCategorySelected) throws Exception {

        // Keep the claim item being edited in the instance state
        instanceState.setClaimItemDbmInEdit(claimItemDbm);

        setDetailsForEditClaimItem = 1;
        if ((claimItemDbm.getRowId() != null)) {
            receiptId = claimItemDbm.getRowId();
        }

        // The selection index is the enum ordinal, so the offset type spinner entries must be in
        // the same order as the OffsetMileageTypes constants. A null stored type falls back to
        // NO_OFFSET.
        spinnerMileageOffsetType.setSelection(
                (claimItemDbm.getOffsetMileageType() != null ? claimItemDbm.getOffsetMileageType() : OffsetMileageTypes.NO_OFFSET)
                .ordinal());

        Date dateExpense = null;
        if (claimItemDbm.getExpenseDate() != null) {

            try {
                // The US locale keeps month abbreviations in English whatever the device locale
                // is. The text is interpreted in the device time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getDefault());
                dateExpense = sdf.parse(claimItemDbm.getExpenseDate());
            } catch (Throwable error) {
                ErrorLogger.log(error, "Claim items add / edit set detail date parse error");
            }

            // If parsing failed, dateExpense is still null and is passed to the picker as it is.
            try {
                boolDateStatus = true;
                ciDatePicker.setDate(dateExpense);
            } catch (Throwable error) {
                ErrorLogger.log(error, "Claim items add / edit set detail date format error");
            }
        }

        setReceiptsView(claimItemDbm);

        String categoryId = null;

        // A missing category maps to "-1", the same id used as the default category below.
        if (claimItemDbm.getCategoryId() == null) {
            categoryId = "-1";
        } else if (claimItemDbm.getCategoryId() != null){
            categoryId = claimItemDbm.getCategoryId();
        }

        CategoryDao categoryDao = new CategoryDao();
        Category categoryDbm = categoryDao.getCategoryById(categoryId, false);

        // Category filter validation in edit mode
        ICategoryFilter categoryFilter = getCategoryFilter(CreditCardUtil.isCreditCardSource(claimItemDbm.getSource()));

        // The filter depends on whether the item came from a credit card. A stored category the
        // filter rejects is replaced by the default "-1" category, and categoryId is reset too so
        // every later lookup uses the default.
        if (!categoryFilter.allow(categoryDbm)) {
            categoryDbm = categoryDao.getCategoryById("-1", false); // Set default category
            categoryId = "-1";
        }

        // The CO2 service learns the category here, before its details are set near the end.
        co2Service.onCategoryChange(categoryDbm);

        if (claimItemDbm.getMileageUnits() != null) {
            editMileageunits.setText(claimItemDbm.getMileageUnits());
        } else {
            editMileageunits.setText("");
        }

        // The spinner holds only the stored rate, as a one-element list built from the saved
        // fields. Missing money strings leave the rate unset, and unparseable ones fall back to 0.
        if (claimItemDbm.getMileagerateid() != null) {

            List<MileageRateWsm> mileageRateWsmList = new ArrayList<MileageRateWsm>();

            MileageRateWsm mileageRateWsm = new MileageRateWsm();

            if (claimItemDbm.getMileageuirate() != null) {
                mileageRateWsm.setUiRate(NumberHandlerDao.safeMoneyStringToDouble(
                        claimItemDbm.getMileageuirate(), 0d));
            }

            if (claimItemDbm.getMileageuiratevatable() != null) {
                mileageRateWsm.setUiRateVatable(NumberHandlerDao.safeMoneyStringToDouble(
                        claimItemDbm.getMileageuiratevatable(), 0d));
            }

            if (claimItemDbm.getMileageratedurationid() != null) {
                // Long.parseLong throws NumberFormatException on a non-numeric stored id, and the
                // exception propagates out of setDetails.
                mileageRateWsm.setMileageRateDurationId(Long.parseLong(claimItemDbm
                        .getMileageratedurationid()));
            }

            if (claimItemDbm.getMileagerateid() != null) {
                mileageRateWsm.setMileageRateId(Long.parseLong(claimItemDbm
                        .getMileagerateid()));
            }

            if (claimItemDbm.getMileageratename() != null){
                mileageRateWsm.setName(claimItemDbm.getMileageratename());
            }

            mileage.setSelectedMileageRate(mileageRateWsm);

            mileageRateWsmList.add(mileageRateWsm);

            ArrayAdapter<MileageRateWsm> adapter = new ArrayAdapter<MileageRateWsm>(ExpClaimItemsAddEditActivity.this,
                    R.layout.list_item, mileageRateWsmList);

            spinnerMileageRate.setAdapter(adapter);

            // To hide soft keyboard
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view attached to the window supplies the same token, so the sub client spinner
            // serves to hide the keyboard.
            inputManager.hideSoftInputFromWindow(spinnerSubclient.getWindowToken(), 0);
        }

        HashMap<String,String> categoriesTravelCheck = MasterData.getCategoriesTravelCheck();
        HashMap<String,String> categoriesTravelAndMileageCheck = MasterData.getCategoriesTravelAndMileageCheck();
        HashMap<String,String> categoriesNameId = MasterData.getCategoriesNameId();
        boolean statusCategories = false;

        if (categoryId != null) {
            if (categoriesNameId != null) {

                // The category must be present in the name map. Both travel maps are then expected
                // to hold the same id, because get returns null for a missing key and the
                // equalsIgnoreCase call would throw NullPointerException.
                if (categoriesNameId.get(categoryId) != null) {
                    boolean boolMileage = (categoriesTravelAndMileageCheck.get(categoryId).equalsIgnoreCase("true")) ? true : false;
                    boolean boolTravel = (categoriesTravelCheck.get(categoryId).equalsIgnoreCase("true")) ? true : false;

                    // There are four layouts. Mileage plus travel hides the FX rate, country and
                    // mileage units. Mileage alone shows only the mileage units. Travel alone, or
                    // neither, shows the FX rate and country and uses the amount decimal
                    // restriction.
                    if (boolMileage && boolTravel) {
                        editTextFxRate.setVisibility(View.GONE);
                        spinnerCountry.setVisibility(View.GONE);
                        linearLayoutMileageUnitsView.setVisibility(View.GONE);

                        travel.setTravelCategorySelected(true);
                    } else if (boolMileage) {
                        editTextFxRate.setVisibility(View.GONE);
                        spinnerCountry.setVisibility(View.GONE);
                        linearLayoutMileageUnitsView.setVisibility(View.VISIBLE);

                        travel.setTravelCategorySelected(false);

                        mileageUnitsDecimalPointRestriction();
                    } else if (boolTravel) {
                        editTextFxRate.setVisibility(View.VISIBLE);
                        spinnerCountry.setVisibility(View.VISIBLE);

                        travel.setTravelCategorySelected(true);

                        amountDecimalPointRestriction();

                        linearLayoutMileageUnitsView.setVisibility(View.GONE);
                    } else {
                        editTextFxRate.setVisibility(View.VISIBLE);
                        spinnerCountry.setVisibility(View.VISIBLE);

                        travel.setTravelCategorySelected(false);

                        amountDecimalPointRestriction();

                        linearLayoutMileageUnitsView.setVisibility(View.GONE);
                    }

                    editTextAmount.setVisibility(View.VISIBLE);

                    // The additional description is shown only for credit card items, and only
                    // when the company saves card descriptions.
                    if (MasterData.company.getCcDescriptionSaveEnabled() &&
                        isCreditCardSource()) {
                        editAdditionalDescription.setVisibility(View.VISIBLE);
                    } else {
                        editAdditionalDescription.setVisibility(View.GONE);
                    }

                    setAttendeeView(categoryId);
                    // This result decides at the end whether the whole form is made read-only.
                    statusCategories = setChangeableStatusOfCategory(categoryId, categoryFilter);
                    updateAmountEnabledState();

                    // Failures here are logged rather than thrown, so the remaining fields still
                    // load.
                    try {
                        setCountrySpinner(categoryDbm);
                        setVatrateSpinner(categoryDbm);
                    } catch (Exception error) {
                        ErrorLogger.log(error, "Claim items add / edit set country and vat spinner error");
                    }
                }
            }
        }

        // Setting the position of the category based / non based on the category filter
        HashMap<String,String> categoriesPositionId = MasterData.getCategoriesPositionId();
        HashMap<String,String> categoriesPositionFilteredId = MasterData.getCategoriesFilteredPositionId();

        // Filtered and unfiltered categories use separate position maps. The category change
        // handler runs only when the id is found in the map that matches the current filter state.
        if (!boolCategoriesFiltered && categoriesPositionId != null) {
            if (categoriesPositionId.get(categoryId) != null) {
                int position = adapterCategorySpinner.getPosition(categoriesPositionId.get(categoryId));
                spinnerCategory.setSelection(position);
                categorySelectionChanged(instanceState.isSip());
            }
        } else if (boolCategoriesFiltered && (categoriesPositionFilteredId != null)) {
            if (categoriesPositionFilteredId.get(categoryId) != null) {
                int position = adapterCategorySpinner.getPosition(categoriesPositionFilteredId.get(categoryId));
                spinnerCategory.setSelection(position);
                categorySelectionChanged(instanceState.isSip());
            }
        }

        try {

            boolSpinnerVatrateStatus = true;
            // The country is selected only when its name is known. VAT rates are still loaded for
            // the country id even when the name lookup fails.
            if (claimItemDbm.getCountryId() != null &&
                MasterData.getCountriesIdName()!= null && arrAdapterCountry != null) {

                if (MasterData.getCountriesIdName().get(claimItemDbm.getCountryId()) != null) {
                    spinnerCountry.setSelection(
                            arrAdapterCountry.getPosition(
                                    MasterData.getCountriesIdName()
                                              .get(claimItemDbm.getCountryId())
                            )
                    );
                }

                loadSpinnerVatRate(claimItemDbm.getCountryId());
            }

            // A missing VAT amount shows zero rounded to two decimals.
            textVatAmount.setText(
                    (
                            claimItemDbm.getVatAmount() != null
                                ? claimItemDbm.getVatAmount()
                                : NumberHandlerDao.roundToTwoDigits(Double.valueOf(0d))
                    )
            );

            // A stored VAT rate takes precedence. VAT amount mode is switched on only when there
            // is no rate but a stored VAT amount exists.
            if (claimItemDbm.getVatRate() != null &&
                claimItemDbm.getVatRateId() != null && arrAdapterVatrate != null) {

                if (MasterData.getVatratesIdName().get(claimItemDbm.getVatRateId()) != null) {
                    // getPosition returns -1 for a name that is not in the adapter, so the first
                    // entry (position 0) is selected instead.
                    spinnerVatRate.setSelection((arrAdapterVatrate.getPosition(MasterData.getVatratesIdName().get(claimItemDbm.getVatRateId()))) == -1 ? 0 : arrAdapterVatrate.getPosition(MasterData.getVatratesIdName().get(claimItemDbm.getVatRateId())));
                    setVatRateChecked(true);
                    setRadioButtonVatRateOnState();

                    if (claimItemDbm.getAmount() != null) {
                        setVatAmount(claimItemDbm.getAmount().trim());
                    }
                }

            } else if (claimItemDbm.getVatAmount() != null){
                setVatAmountChecked(true);
                setRadioButtonVatAmountOnState();
            }

            setVatRateOnOffState(categoryDbm);

            // These flags are set only if nothing above in this try threw.
            boolSpinnerCategoryStatus = true;
            boolSpinnerCountryStatus = true;
            boolSpinnerCurrencyStatus = true;

        } catch (Exception error) {
            ErrorLogger.log(error, "Claim items add / edit set vat rate error");
        }

        // The stored values below are copied only into fields that the category step left visible.
        // A hidden field keeps whatever text it already had, so this block must run after the
        // category visibility has been applied.
        if ((editExtraDetail.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getExtraDetail() != null)) {
            editExtraDetail.setText(claimItemDbm.getExtraDetail());
        }

        if ((editAdditionalDescription.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getAdditionalDescription() != null)) {
            editAdditionalDescription.setText(claimItemDbm.getAdditionalDescription());
        }

        if ((editTextAmount.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getAmount() != null)) {
            // Double.valueOf throws NumberFormatException on a non-numeric stored amount, and this
            // line is outside any try, so the exception leaves setDetails.
            editTextAmount.setText(NumberHandlerDao.roundToTwoDigits(Double.valueOf(claimItemDbm.getAmount())));
        }

        if (linearLayoutTravel.getVisibility() == View.VISIBLE) {

            travel.copyClaimItemToTravelData(claimItemDbm);

            // Route verification is skipped for Sip or Cj items. The parse uses the travelDetails
            // field, not this local variable, which shadows it.
            if (MasterData.getCompany().getDistanceVerification() && !isSipOrCj()) {
                TravelDetails travelDetails = TravelDetailsParser.parseDestinations(this.travelDetails);

                if (travel.getTravelViaList() != null){
                    listViewTravelViaWrapper.setVisibility(View.VISIBLE);
                    listViewTravelVia.setVisibility(ListView.VISIBLE);
                }

                toggleMileageWarningIndicator(travelDetails.isRouteModified());
            }
        }

        // Spend units are cleared whenever the field is hidden or no value is stored.
        if ((editSpendUnits.getVisibility() == View.VISIBLE) &&
            (claimItemDbm.getNoOfSpentUnits() != null)) {
            editSpendUnits.setText(claimItemDbm.getNoOfSpentUnits());
        } else {
            editSpendUnits.setText("");
        }

        if (claimItemDbm.getDescription() != null) {
            editDescription.setText(claimItemDbm.getDescription());
        }

        setCurrencyAndFxRateBasedOnInternetConnection();

        CompanySettingsDao companySettingsDao = new CompanySettingsDao();

        // Client loader
        String clientId = null;
        // Client resolution order: the item, then the stored preference, then the company default,
        // and finally "-1".
        if (companySettingsDao.isCompanyClientEnabled()) {

            clientId = claimItemDbm.getClientId();
            if (clientId == null) {
                // fetch the default client from shared preference
                // if not available then check from database again
                // at last, if not availalbe anywhere, then set default as -1 (none)
                clientId = applicationSettingsSp.getClient();
                if (clientId == null) {
                    clientId = companySettingsDao.getDefaultClientId();
                    if (clientId == null) {
                        clientId = "-1";
                    }
                }
            }

            // An empty client id skips the selection entirely. Only a stored value can be empty
            // here, because the fallbacks end in "-1".
            if (!clientId.equals("")) {
                HashMap<String, String> clients = MasterData.getClientsNameId();
                if (clients.get(clientId) != null) {
                    spinnerClient.setSelection(adapterClient.getPosition(clients.get(clientId)));
                } else {
                    // Last option(last available) is the invalid client name
                    if (claimItemDbm.getInvalidClient()){
                        spinnerClient.setSelection(spinnerClient.getCount() - 1);
                    }
                }
            }

            String subClientId = claimItemDbm.getSubclientId();
            if (subClientId == null) {
                subClientId = applicationSettingsSp.getSubClient();
                if (subClientId == null) {
                    subClientId = companySettingsDao.getDefaultSubClientId();
                    if (subClientId == null) {
                        subClientId = "-1";
                    }
                }
            }

            if (!subClientId.equals("")) {
                HashMap<String, String> subClients = MasterData.getSubClientsNameId();
                // The sub client names come from the cache for the resolved client. With no cached
                // entry, the sub client spinner keeps its previous adapter.
                String[] arrayNames = MasterDataSecondaryCache.getSubClientNames(clientId);
                if (arrayNames != null) { // Cache
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ExpClaimItemsAddEditActivity.this, R.layout.list_item, arrayNames);
                    spinnerSubclient = (FormListRowSpinner) findViewById(R.id.spinner_subclient);
                    spinnerSubclient.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (subClients.get(subClientId) != null) {
                        spinnerSubclient.setSelection(adapter.getPosition(subClients.get(subClientId)));
                        // To hide the soft keyboard
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(spinnerSubclient.getWindowToken(), 0);
                    }
                }
            }
        }

        // Stay true unless a valid selection is found in the spinners
        boolean clientApproverInvalid = true;
        boolean accountsClerkInvalid = true;

        if (isLineItemApproveEnabled) { // Client approver

            // Show the line item approval views
            enableOrDisableLineItemViews(View.VISIBLE);

            // If line item is having client approval true and client cost center available then make it true
            if (claimItemDbm.getClientApprovalEnabled() != null &&
                Boolean.parseBoolean(claimItemDbm.getClientApprovalEnabled()) &&
                isClientCostCenterEnabled) {

                checkboxClientApproval.setChecked(true);
                enableOrDisableApproverAndAccountsPerson(true);

            } else {
                checkboxClientApproval.setChecked(false);
                enableOrDisableApproverAndAccountsPerson(isClientApprovalEnabled);
            }

            // Checking the client approver available or not
            // by using the value from claimItem
            String approverId = null;
            if (claimItemDbm.getApproverId() != null) {
                approverId = claimItemDbm.getApproverId();
            }

            if (approverId != null && !approverId.equals("") && MasterDataSecondaryCache.getClientApproverNames(clientId) != null) {
                List<String> clientApproverList = new ArrayList<String>(Arrays.asList(MasterDataSecondaryCache.getClientApproverNames(clientId)));
                if (clientApproverList.size() == 0 ||
                    !clientApproverList.contains(MasterData.getApproversIdName().get(approverId))) {
                    clientApproverList.clear(); // Clearing the client approver list if approver not found
                    if ( instanceState.getClaimDbm() != null &&
                         instanceState.getClaimDbm().getCostCenterId() != null) {
                        MasterDataSecondaryCache.getApproversNames(instanceState.getClaimDbm().getCostCenterId());
                    }
                }
            }

            // The approver list is rebuilt only when a refresh was requested or no adapter exists
            // yet. The client position falls back to 0 when there is no client id or the client
            // map is empty.
            if (companySettingsDao.isCompanyClientEnabled() && (wantClientApproverSpinnerRefresh || adapterClientApprovers == null)) { // company client enabled

                HashMap<String, String> clientsNameId = MasterData.getClientsNameId();
                setClientApprovers((clientId != null && clientsNameId != null && clientsNameId.size() > 0) ?
                        adapterClient.getPosition(clientsNameId.get(clientId)) : 0);
                wantClientApproverSpinnerRefresh = false;
            }

            if (approverId == null) {
                approverId = "-1";
            }

            if (!approverId.equals("")) {
                HashMap<String, String> approvers = MasterData.getClientApproversNameId();
                if (approvers.get(approverId) != null) {
                    String approvername = approvers.get(approverId);
                    if (adapterClientApprovers != null) {
                        int pos = adapterClientApprovers.getPosition(approvername);
                        spinnerClientApprovers.setSelection(pos); // client approvers spinner
                        // Position 0 is the "none" entry and -1 means not found, so only a later
                        // position counts as a valid approver.
                        if (pos > 0) {
                            clientApproverInvalid = false;
                        }
                    }

                } else {
                    // The approver is not in master data. With only the "none" entry present, that
                    // entry is selected. With more entries, position 0 is selected only if the id
                    // matches the cached id at index 0; otherwise the selection is left unchanged.
                    int noOfApprovers = spinnerClientApprovers.getCount();
                    if (noOfApprovers == 1) { // none only
                        spinnerClientApprovers.setSelection(0);
                    } else if (noOfApprovers > 0) {
                        if (approverId.equals(MasterDataSecondaryCache.getApproverNameId(0))) {
                            spinnerClientApprovers.setSelection(0);
                        }
                    }
                }
            }

            // Checking the accounts clerk which is available in current line item or not
            // by using the value from claimitem
            String accountsClerkId = null;
            if (claimItemDbm.getAccountsClerkId() != null) {
                accountsClerkId = claimItemDbm.getAccountsClerkId();
            }

            if (accountsClerkId != null && !accountsClerkId.equals("") && MasterDataSecondaryCache.getClientAccountsNames(clientId) != null) {

                // Checking whether the client accounts clerk available in the cache
                List<String> clientAccountsClerkList = new ArrayList<String>(Arrays.asList(MasterDataSecondaryCache.getClientAccountsNames(clientId)));
                if (clientAccountsClerkList.size() == 0 ||
                    !clientAccountsClerkList.contains(MasterData.getApproversIdName().get(approverId))) {
                    clientAccountsClerkList.clear(); // Clearing the client accounts clerk list
                    if ( instanceState.getClaimDbm() != null &&
                         instanceState.getClaimDbm().getCostCenterId() != null ) {
                        MasterDataSecondaryCache.getAccountsClerksNames(instanceState.getClaimDbm().getCostCenterId());
                    }
                }
            }

            // Besides the refresh flag and a missing adapter, the accounts clerk list is also
            // rebuilt whenever the item carries a non-empty clerk id.
            if (companySettingsDao.isCompanyClientEnabled() && (wantClientAccountsSpinnerRefresh ||
                    adapterClientAccountsClerk == null || (accountsClerkId != null && !accountsClerkId.equals("")))) { // company client enabled
                HashMap<String, String> clientsNameId = MasterData.getClientsNameId();
                int position = (clientId != null && clientsNameId != null && clientsNameId.size() > 0) ?
                        adapterClient.getPosition(clientsNameId.get(clientId)) : 0;
                // Whatever the flag held before, setClientAccountsClerk sees it as true, and it is
                // always false after the call returns.
                wantClientAccountsSpinnerRefresh = true;
                setClientAccountsClerk(position);
                wantClientAccountsSpinnerRefresh = false;
            }

            if (accountsClerkId == null) {
                accountsClerkId = "-1";
            }

            if (!accountsClerkId.equals("")) {
                HashMap<String, String> accountsClerks = MasterData.getClientAccountsClerkNameId();
                if (accountsClerks.get(accountsClerkId) != null && adapterClientAccountsClerk != null) {
                    String accountsclerkname = accountsClerks.get(accountsClerkId);
                    int position = adapterClientAccountsClerk.getPosition(accountsclerkname);
                    spinnerClientAccountsClerk.setSelection(position);
                    // As with approvers, position 0 is "none" and -1 is not found, so only a later
                    // position marks the clerk as valid.
                    if (position > 0) {
                        accountsClerkInvalid = false;
                    }
                } else {
                    int noofaccountsclerk = spinnerClientAccountsClerk.getCount();
                    if (noofaccountsclerk == 1) { // none only
                        spinnerClientAccountsClerk.setSelection(0);
                    } else if (noofaccountsclerk > 0) {
                        if (accountsClerkId.equals(MasterDataSecondaryCache.getAccountsClerkNameId(0))) {
                            spinnerClientAccountsClerk.setSelection(0);
                        }
                    }
                }
            }

            // Neither client approver nor accounts clerk selected: refresh both spinners later
            if (accountsClerkInvalid && clientApproverInvalid) {
                initialClientSelection = false;
                wantClientAccountsSpinnerRefresh = true;
                wantClientApproverSpinnerRefresh = true;
            }
        }

        //Vendor loader
        if (companySettingsDao.isCompanyVendorEnabled()) {

            // Vendor resolution follows the same chain as clients: the item, then the preference,
            // then the company default, then "-1".
            String vendorId = claimItemDbm.getVendorId();
            if (vendorId == null) {
                vendorId = applicationSettingsSp.getVendor();
                if (vendorId == null) {
                    vendorId = companySettingsDao.getDefaultVendorId();
                    if (vendorId == null) {
                        vendorId = "-1";
                    }
                }
            }

            if (!vendorId.equals("")) {
                HashMap<String, String> vendors = MasterData.getVendorsNameId();
                if (vendors.get(vendorId) != null) {
                    spinnerVendor.setSelection(adapterVendor.getPosition(vendors.get(vendorId)));
                }
            }

            // The sub vendor fallback chain runs only when the item itself stores a vendor id.
            // Otherwise subVendorId stays null and the sub vendor spinner is left untouched.
            String subVendorId = null;
            if (claimItemDbm.getVendorId() != null) {
                subVendorId = claimItemDbm.getSubVendorId();
                if (subVendorId == null) {
                    subVendorId = applicationSettingsSp.getSubVendor();
                    if (subVendorId == null) {
                        subVendorId = companySettingsDao.getDefaultSubVendorId();
                        if (subVendorId == null) {
                            subVendorId = "-1";
                        }
                    }
                }
            }

            if (subVendorId != null && !subVendorId.equals("")) {
                HashMap<String, String> vendors = MasterData.getSubVendorsNameId();
                String[] arrayNames = MasterDataSecondaryCache.getSubVendorNames(vendorId);
                if (arrayNames != null) { // Cache
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ExpClaimItemsAddEditActivity.this, R.layout.list_item, arrayNames);
                    spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_subvendor);
                    spinnerSubVendor.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (vendors.get(subVendorId) != null) {
                        spinnerSubVendor.setSelection(adapter.getPosition(vendors.get(subVendorId)));
                        // To hide soft keyboard
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(spinnerSubVendor.getWindowToken(), 0);
                    }
                }
            }
        }

        // Set the CO2 details
        co2Service.setDetails(claimItemDbm);

        // Adjust the per diem version for approver edit mode
        perDiemService.adjustVersionForApprover(false, categoryId, claimItemDbm);

        // Set the PerDiem Details
        perDiemService.setDetails(claimItemDbm);

        // When the caller has not already handled category selection, the change handler runs here
        // with false.
        if (!isCategorySelected) {
            categorySelectionChanged(false);
        }

        // Set the attendee details
        setAttendee();

        // Set the split details if has any
        setSplit();

        // To set the view based on retrieve data in edit mode of attendee
        if (claimItemDbm.getCategoryId() != null){
            setAttendeeView(claimItemDbm.getCategoryId());
        }

        initiateAttendeeView();

        expensesEntryStateLoader();

        // All inputs are disabled when the category check above returned true or the intent
        // carries a "readOnly" extra. Otherwise the form stays editable.
        if (!statusCategories && (getIntent() == null || getIntent().getStringExtra("readOnly") == null)) {
            if (getIntent() != null && getIntent().getStringExtra("readOnly") != null) {
                // Disable the action bar view
                navBarControl.enableActionButton(false);
            }
        } else {
            // Disable whole input fields (ReadOnly)
            disableAllViews();
        }
     }

    private void setSplit() {
        listSplit = getNonDeleteSplitPmFromDb();
        initiateSplitViewCount();
    }

    private List<SplitPm> getNonDeleteSplitPmFromDb() {
        SplitDao splitDao = new SplitDao();

        // An unsaved item has no pk, so it has no splits and null is returned.
        if (instanceState.hasSelectedClaimItemPk()) {
            return splitDao.getSplitPmNonDelete(instanceState.getSelectedClaimItemPk(), "1");
        } else {
            return null;
        }
    }

	private void setAttendee() {
		setArrayListOfAttendee();
		// No attendees shows an empty field rather than "0".
		if (listAttendee != null && listAttendee.size() > 0) {
			editNoOfAttendees.setText(String.valueOf(listAttendee.size()));
		} else {
			editNoOfAttendees.setText("");
		}
	}

	private void setArrayListOfAttendee() {
		listAttendee = getNonDeleteAttendeeFromDb();
	}

    private ArrayList<AttendeeDbm> getArrayListOfAttendee() {
        // Returns null, not an empty list, when there are no attendees.
        if (listAttendee == null || listAttendee.size() <= 0) {
            return null;
        }

        ArrayList<AttendeeDbm> array = new ArrayList<>();
        for (AttendeeDbm value : listAttendee) {
            if (value != null) {
                // Each attendee is copied into a new AttendeeDbm, so changes to the returned list
                // do not touch listAttendee. Null entries are dropped.
                array.add(new AttendeeDbm(value.getRowId(), value.getName(), value.getJobTitle(), value.getNotes(),
                        value.getClaimItemPk(), value.getType(), value.getAttendeeId(), value.getDeletion()));
            }
        }
        return array;

    }

    private List<SplitPm> getArrayListOfSplit() {
        // Returns null, not an empty list, when there are no splits.
        if (listSplit == null || listSplit.size() <= 0) {
            return null;
        }

        SplitDao splitDao = new SplitDao();
        return splitDao.getArrayListOfSplit(listSplit);

    }

    /**
     * Null for an unsaved item. Only attendees not marked deleted are returned.
     */
    private ArrayList<AttendeeDbm> getNonDeleteAttendeeFromDb() {
        return instanceState.hasSelectedClaimItemPk() ? attendeeDbDao.getArrListOfNonDeleteAttendee(instanceState.getSelectedClaimItemPk(), "1") : null;
    }

    /**
     * Unlike getNonDeleteAttendeeFromDb, this does not filter out deleted attendees.
     */
    private ArrayList<AttendeeDbm> getAttendeeFromDb() {
        return instanceState.hasSelectedClaimItemPk() ? attendeeDbDao.getArrListOfAttendee(instanceState.getSelectedClaimItemPk(), "1") : null;
    }

    private List<ClaimItemDbm> getSplitFromDb() {
        return instanceState.hasSelectedClaimItemPk() ? new ClaimItemDao().getSplitClaimItems(instanceState.getSelectedClaimItemPk(), "1") : null;
    }

    /**
     * A null categoryId leaves the spinner as it is. Returns false in every case.
     */
    private boolean setChangeableStatusOfCategory(String categoryId, ICategoryFilter categoryFilter) {
		if (categoryId != null) {
            setCategorySpinnerWithFilteredCategories(categoryFilter);
			spinnerCategory.setEnabled(true);
			spinnerCategory.setClickable(true);
			editTextAmount.setFocusableInTouchMode(true);
			spinnerCategory.setAdapter(adapterCategorySpinner);
		}
		return false;
	}

	/**
	 * Formats in the default locale's medium style. A null date gives "".
	 */
	protected String dateToDisplayString(Date date) {
		if (date != null) {
			DateFormat dformat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String dateString = dformat.format(date);
			return dateString;
		}
		return "";
	}

	private void updateDisplay(boolean isCalledFromAutoVision) {

		try {

			// When called from auto vision, the date, mileage and per diem refresh is skipped, and
			// only the amount lock state is recomputed.
			if (!isCalledFromAutoVision) {


				ciDatePicker.setDate(getExpenseDate());

				mileage.fetchMileageRates(getSelectedCategoryId(), instanceState.getSelectedClaimPk(),  ExpClaimItemsAddEditActivity.this,
						getExpenseDate());
				// The mileage amount is recomputed from the units with the card-source and
				// negative-category state.
				mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
				// Per diem follows the new date only for a per diem category.
				if(perDiemService.isPerDiemCategory(getSelectedCategoryId(), false))
					perDiemService.expenseDateChanged(getExpenseDate());

			}

			updateAmountEnabledState();

		} catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit update display error");
		}

		// For a new item the FX rate is always reloaded. For a saved item it is reloaded unless
		// boolDateStatus is set, and the flag is cleared right after, so it skips only this one
		// call.
		if ((instanceState.hasSelectedClaimItemPk() && !boolDateStatus) || !instanceState.hasSelectedClaimItemPk()) {
			callFxRate();
		}
		boolDateStatus = false;
	}

	private void callFxRate() {
		// The FX row is looked up again each time, so this works even before the field has been
		// assigned elsewhere.
		editTextFxRate = (FormListRowEditText) findViewById(R.id.edit_fxrate);

		// A hidden FX row means no rate is needed, so no request is made.
		if (editTextFxRate.getVisibility() == View.VISIBLE) {
			LoadAsyncFxRate loadAsyncFxRate = new LoadAsyncFxRate(
					spinnerCurrency.getSelectedItemPosition(),
					getWindow(), () -> ExpClaimItemsAddEditActivity.this, ExpClaimItemsAddEditActivity.this::getApplicationContext);
			loadAsyncFxRate.execute();
		}
	}

	private void setReceiptsView(ClaimItemDbm claimItemDbm) {

		claimItemLevelReceipt = companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel();

		if (claimItemLevelReceipt) {
			setReceiptsAttachmentOfClaimItem(claimItemDbm);
		}
	}

	private void setReceiptsAttachmentOfClaimItem(ClaimItemDbm claimItemDbmInEdit) {

        if (claimItemDbmInEdit != null && claimItemDbmInEdit.getRowId() != null) {

            // Receipts are loaded only if the item's receipts flag is "1" (case-insensitive), its
            // attachment flag is true, or the intent carries a matched card receipt pk.
            if (("1").equalsIgnoreCase(claimItemDbmInEdit.getReceipts())
                    || (claimItemDbmInEdit.getHasAttachment() != null && claimItemDbmInEdit.getHasAttachment())
                    || IntentKeys.CC_MATCHED_RECEIPT_PK.hasValue(this.getIntent())) {

                ReceiptDbDao receiptDbDao = new ReceiptDbDao();
                List<ReceiptDbm> receiptListOfClaimItem = receiptDbDao.getReceipts("claimitempk",
                        instanceState.getSelectedClaimItemPk(), null, null, null, null, null, null);

                // The matched card receipt is added first, before the item's stored receipts,
                // whether or not any stored receipts exist.
                receiptCoordinatorService.addCcMatchedReceipt(this.getIntent(), this.routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM);
                if (receiptListOfClaimItem != null && receiptListOfClaimItem.size() > 0) {
                    receiptCoordinatorService.addAllReceipt(receiptListOfClaimItem, this.routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM);
                } else {
                    // With no local receipts, the company id from settings is used, falling back
                    // to the claim owner id.
                    String companyPk = null;

                    if (companySettingsDao.getCompanyId() != null) {
                        companyPk = companySettingsDao.getCompanyId();
                    } else if (instanceState.hasClaimDbm() && instanceState.getClaimDbm().getOwnerId() != null) {
                        companyPk = instanceState.getClaimDbm().getOwnerId();
                    }

                    String claimItemId = claimItemDbmInEdit.getClaimItemId();
                    Log.d("Claim Item Edit", "\nOw: " + companyPk + "\nClaimId: " + claimItemId);


                    String receiptsPath = null;
                    if (companyPk != null && claimItemId != null) {
                        // For a company pk P and item id I, the path is "P/CI/I/". If either part
                        // is null, the path stays null.
                        receiptsPath = companyPk + "/CI/" + claimItemId + "/";

                    }

                    // The path is kept so that FetchReceiptsPermissionsGranted can run the same
                    // fetch after a later storage grant.
                    receiptPathInAmazonS3 = receiptsPath;
                    if (PermissionsUtil.canWriteClaimItemReceiptsToLocalStorage(this, getApplicationContext())) {
                        LoadFetchApprovalsReceiptsFromAmazonS3 receiptsFromAmazonS3 = new LoadFetchApprovalsReceiptsFromAmazonS3(receiptsPath);
                        receiptsFromAmazonS3.execute();
                    }

                }
            }
        }
    }

    /**
     * Uses the path stored by setReceiptsAttachmentOfClaimItem, which may be null.
     */
    private void FetchReceiptsPermissionsGranted() {
        LoadFetchApprovalsReceiptsFromAmazonS3 receiptsFromAmazonS3 = new LoadFetchApprovalsReceiptsFromAmazonS3(receiptPathInAmazonS3);
        receiptsFromAmazonS3.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 20: storage permission for loading claim item receipts, 24: storage permission for the receipt full view
        if (requestCode == PermissionsUtil.localStorageClaimItemReceiptsCode ||
                requestCode == ClaimItemReceiptCoordinatorService.PDF_RECEIPT_VIEW_PERMISSION_REQUEST_CODE) {

            if(grantResults != null){
                // Every result must be granted. An empty grantResults array means the request was
                // cancelled.
                boolean isAllPermissionsGranted = grantResults.length > 0;
                for (int code :
                        grantResults) {
                    if(code!= PackageManager.PERMISSION_GRANTED){
                        isAllPermissionsGranted = false;
                        break;
                    }
                }
                if(isAllPermissionsGranted){
                    // A grant for code 24 opens the full view. It also retries the receipt fetch
                    // if an earlier code 20 request was denied.
                    if(requestCode == ClaimItemReceiptCoordinatorService.PDF_RECEIPT_VIEW_PERMISSION_REQUEST_CODE)
                        receiptCoordinatorService.showReceiptFullViewModal();

                    if (loadReceiptsPermissionsDenied || requestCode == PermissionsUtil.localStorageClaimItemReceiptsCode) {
                        loadReceiptsPermissionsDenied = false;
                        FetchReceiptsPermissionsGranted();
                    }
                } else{
                    // A denial for code 24 is ignored. Only code 20 records the denial and tells
                    // the user.
                    if (requestCode == PermissionsUtil.localStorageClaimItemReceiptsCode) {
                        loadReceiptsPermissionsDenied = true;

                        String message = new CustomLabelService().applyLabels(SubApp.getApp().getString(R.string.exp_ci_receipt_permission_denied_message));
                        AlertDialogUtil.showDialog(ExpClaimItemsAddEditActivity.this, message, null);
                    }
                }
            }
        }

    }

    /**
     * Ask activity to save instance upon kill keeping original data.
     *
     * @param savedInstanceState Current state of activity elements.
     */
    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {

        // A failure part way through is logged, and the keys already put are still saved.
        try {
            super.onSaveInstanceState(savedInstanceState);

            savedInstanceState.putString("date", ciDatePicker.getDateText());
            savedInstanceState.putString("amount", editTextAmount.getText());
            savedInstanceState.putString("fxrate", editTextFxRate.getText());
            savedInstanceState.putString("mileageunits", editMileageunits.getText());
            savedInstanceState.putString("description", editDescription.getText());
            savedInstanceState.putString("extraDetail", editExtraDetail.getText());
            savedInstanceState.putString("additionalDescription", editAdditionalDescription.getText());

            if (editNoOfAttendees.getText() != null) {
                savedInstanceState.putString("noOfAttendees", editNoOfAttendees.getText());
            }

            if (editSpendUnits.getText() != null) {
                savedInstanceState.putString("noOfSpendUnits", editSpendUnits.getText());
            }

            if (MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("currencyid", MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()));
            }

            // Stored even when receiptId is null.
            savedInstanceState.putString("receipts", receiptId);

            if (getSelectedCategoryId() != null) {
                savedInstanceState.putString("categoryid", getSelectedCategoryId());
            }

            // A hidden or unresolved spinner is saved as "", not left out, so each of these four
            // keys is always present when the method completes.
            if (spinnerClient.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("clientid", MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("clientid", "");
            }

            if (spinnerSubclient.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("subclientid", MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("subclientid", "");
            }

            if (spinnerVendor.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("vendorid", MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("vendorid", "");
            }

            if (spinnerSubVendor.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("subVendorid", MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("subVendorid", "");
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit save instance state error");
        }

    }

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
        // The opening flags are reset on every return to the screen, before master data is parsed.
        isOpeningSplit = false;
        isOpeningAttendee = false;
        instanceState.setOpeningReceipts(false);
        try {
			// A missing master data file is only printed, and the resume continues.
			parseLocalMasterData();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		super.onResume();

	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus change, when the views have been laid out.
        if (firstRender) {
            firstRender = false;
            travel.setViaViewHightBasedOnChildren();
        }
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
		// Cancelled before super.onDestroy so the snapshot task does not outlive the activity.
		cancelAsyncTasks();
		super.onDestroy();
	}

	private void cancelAsyncTasks(){
		if(asyncGetMapSnapshot != null) {
			asyncGetMapSnapshot.cancel(true);
		}
	}

    /**
     * The Activity has detected the user's press of the back key.
     */
    @Override
    public void onBackPressed() {
        if (handleBackPressOnNavigationDrawer()) {

            // A read-only screen never prompts to save. In auto vision mode, back is consumed here
            // and does nothing.
            if(getIntent() != null &&  getIntent().getStringExtra("readOnly")!= null){
                if(!instanceState.isAcr())
                    super.onBackPressed();
               return;
            }


            // Unsaved edits on an editable item, or any item opened from the dashboard, go through
            // the leave-without-save path instead of closing directly.
            if ((isDirty() && !isReadOnly) || isFromDashboardClaimItem) {
                handleLeavingScreenNoSave(null);
            } else {
                saveInProgressEdit.setActivityMetaDataChangedResult();

                // In auto vision mode with a registered back target, navigation is handed to
                // autoVisionService instead of the default back.
                if(instanceState.isAcr() && AutoVisionService.getOnBackActivityClass() != null) {
                    if(instanceState.isAcr())
                        autoVisionService.onBackPressed();
                } else {

                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean isCreditCardSource() {
        // A null source, or exactly "WEB", "SMS" or "OFF" (case-sensitive), is not card-sourced.
        // Any other source counts as a card source.
        return instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getSource() != null &&
                !instanceState.getClaimItemDbmInEdit().getSource().equals("WEB") &&
                !instanceState.getClaimItemDbmInEdit().getSource().equals("SMS") &&
                !instanceState.getClaimItemDbmInEdit().getSource().equals("OFF");
    }

    private void updateAmountEnabledState() {
        String categoryId = getSelectedCategoryId();

        // The amount is locked when mileage or per diem computes it for the chosen category, when
        // the screen is read-only, or when the item comes from a card.
        if ((mileage.isMileageEnabled() && (categoryId != null && mileage.isMileageCategory(categoryId))) ||
                (perDiemService.isPerDiemEnabled() && (categoryId != null &&
                        perDiemService.isPerDiemCategory(categoryId, false))) || isReadOnly
                || isCreditCardSource()) {
            editTextAmount.setEnabled(false);
        } else {
            editTextAmount.setEnabled(true);
            editTextAmount.setFocusableInTouchMode(true);
        }
    }

    private void disableFieldsForCreditCard(){
        ciDatePicker.setEnabled(false);
        editTextAmount.setEnabled(false);
        spinnerCurrency.setEnabled(false);

        // The description is locked for card items only when the company enables saving the card
        // description.
        if(MasterData.company.getCcDescriptionSaveEnabled()){
            editDescription.setEnabled(false);
		}
	}

	/**
	 * Only the date picker stays enabled. The attendee and split buttons end up hidden.
	 */
	private void allowDateEdit(){

		editTextAmount.setEnabled(false);
		editMileageunits.setEnabled(false);
		editDescription.setEnabled(false);

		spinnerCategory.setEnabled(false);
		spinnerCurrency.setEnabled(false);

		spinnerClient.setEnabled(false);
		checkboxClientApproval.setEnabled(false);
		spinnerSubclient.setEnabled(false);

		spinnerClientApprovers.setEnabled(false);
		spinnerClientAccountsClerk.setEnabled(false);

		spinnerVendor.setEnabled(false);
		spinnerSubVendor.setEnabled(false);
		spinnerCountry.setEnabled(false);

		vatLayout.setEnabled(false);
		spinnerVatRate.setEnabled(false);

		editSpendUnits.setEnabled(false);

		ciDatePicker.setEnabled(true);

		vatRadio.setEnabled(false);
		textVatAmount.setEnabled(false);

		buttonAddSplit.setLabelText("View Split(s)");
		buttonAddAttendee.setVisibility(View.VISIBLE);
		buttonAddAttendee.setLabelText("View Attendee(s)");
		buttonAddAttendee.setText("");
		spinnerMileageRate.setEnabled(false);

		linearLayoutTravel.setEnabled(false);
		buttonViewMap.setVisibility(View.GONE);
		editTravelFrom.setEnabled(false);
		editTravelTo.setEnabled(false);
		travelReturn.setEnabled(false);
		editExtraDetail.setEnabled(false);
		editAdditionalDescription.setEnabled(false);


		buttonAddAttendee.setVisibility(View.GONE);
		buttonAddSplit.setVisibility(View.GONE);
	}

    /**
     * Puts the form into view-only mode: sets isReadOnly and disables every input. Split and
     * attendee buttons stay usable but are relabelled as view actions, and the map and per diem
     * calculate buttons are hidden.
     */
    private void disableAllViews() {
        isReadOnly = true;
        editTextAmount.setEnabled(false);
        editMileageunits.setEnabled(false);
        editDescription.setEnabled(false);
        spinnerCategory.setEnabled(false);
        spinnerCurrency.setEnabled(false);
        spinnerClient.setEnabled(false);
        checkboxClientApproval.setEnabled(false);
        spinnerSubclient.setEnabled(false);
        spinnerClientApprovers.setEnabled(false);
        spinnerClientAccountsClerk.setEnabled(false);
        spinnerVendor.setEnabled(false);
        spinnerSubVendor.setEnabled(false);
        spinnerCountry.setEnabled(false);
        spinnerCo2Vehicle.setEnabled(false);
        editSpendUnits.setEnabled(false);
        ciDatePicker.setEnabled(false);
        buttonAddSplit.setLabelText("View Split(s)");
        buttonAddAttendee.setVisibility(View.VISIBLE);
        buttonAddAttendee.setLabelText("View Attendee(s)");
        buttonAddAttendee.setText("");
        spinnerMileageRate.setEnabled(false);
        linearLayoutTravel.setEnabled(false);
        buttonViewMap.setVisibility(View.GONE);

        this.editTravelFrom.setEnabled(false);
        this.editTravelTo.setEnabled(false);
        this.travelReturn.setEnabled(false);
        editExtraDetail.setEnabled(false);
        editAdditionalDescription.setEnabled(false);
        editTextPerDiemUnits.setEnabled(false);
        spinnerPerDiemRate.setEnabled(false);
        spinnerCountryVisited.setEnabled(false);
        perDiemV3Start.setEnabled(false);
        perDiemV3End.setEnabled(false);
        perDiemV3Breakfast.setEnabled(false);
        perDiemV3Lunch.setEnabled(false);
        perDiemV3Dinner.setEnabled(false);
        perDiemV3CalculateButton.setEnabled(false);
        perDiemV3CalculateButton.setVisibility(View.GONE);

        spinnerMileageOffsetType.setEnabled(false);
        toggleVatView(false);
    }

    /**
     * A null result shows a message only when there is no connection; otherwise it is ignored. On
     * a failed result the rate list is cleared before the adapter is rebuilt, so the spinner shows
     * no stale rates.
     */
    @Override
    public void onMileageRatesLoaded(ListMileageRateWsm rWsm) {

        if (rWsm != null) {
            if (rWsm.isSuccess()) {
                mileage.setMileageRates(rWsm.getMileageRateWsmList());
            } else {
                mileage.setMileageRates(null);

                AlertDialog.Builder builder = AlertDialogUtil.build(this);
                builder.setCancelable(false);
                builder.setMessage(rWsm.getMessage());
                builder.show();
            }

            ArrayAdapter<MileageRateWsm> cRateAdapter = new ArrayAdapter<MileageRateWsm>(this, R.layout.list_item, mileage.getMileageRates());
            spinnerMileageRate.setAdapter(cRateAdapter);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            MileageRateWsm mileageRate = mileage.getSelectedMileageRate();
            boolean found = false;
            // Restores the previously chosen rate by matching its id in the new list. If it is no
            // longer there, the selection is dropped rather than kept pointing at a rate the
            // spinner cannot show.
            if (mileageRate != null && mileage.getMileageRates() != null && mileage.getMileageRates().size() > 0){
                for (int i = 0; i < mileage.getMileageRates().size(); i++) {
                    if (mileage.getMileageRates().get(i).getMileageRateId().equals(mileageRate.getMileageRateId())) {
                        spinnerMileageRate.setSelection(i);
                        found = true;
                        // A null disableEdit flag counts as editable; only an explicit true locks
                        // the mileage fields.
                        if (mileage.getMileageRates().get(i).getDisableEdit() != null && mileage.getMileageRates().get(i).getDisableEdit()) {
                            setMileageRelatedFieldsEnabled(false);
                        } else {
                            setMileageRelatedFieldsEnabled(true);
                        }
                        break;
                    }
                }

                if (!found)
                    mileage.setSelectedMileageRate(null);
            } else {
                mileage.setSelectedMileageRate(null);
            }


            // Recomputes the amount after every rate refresh, whether or not the old selection
            // survived.
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
        } else {
            if (!checkInternetConnection()) {
                AlertDialog.Builder builder = AlertDialogUtil.build(this);
                builder.setMessage(new CustomLabelService().applyStringLabel("mileagerate.rate",
                        new CustomLabelService().applyStringLabel("mileagerate.title",
                                SubApp.getApp().getString(R.string.error_fetch_mileagerate_no_internet))));
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }
    }

    /**
     * True only when mileage inputs are enabled and the selected category has its
     * travel-and-mileage flag set; a missing category or a null flag gives false.
     */
    private boolean shouldShowMapOnDestClick() {
        boolean shouldShowMapOnDestClick = false;
        if (isMileageInputsEnabled) {
            Category category = getSelectedCategory();
            if(category != null && category.getTravelandMileage() != null) {
                shouldShowMapOnDestClick = category.getTravelandMileage();
            }
        }
        return shouldShowMapOnDestClick;
    }

    private void assignTravelHandlers() {

        // Later code reads units and vias from the current distance without null checks, so an
        // empty one is created: 0.0 units and an empty via list.
        if (this.travel.getCurrentMileageDistance() == null) {
            this.travel.setCurrentMileageDistance(new MileageDistance());
            this.travel.getCurrentMileageDistance().setNumberofMileageUnits(0.0);
            this.travel.getCurrentMileageDistance().setTravelVia(new ArrayList<>());
        }

        if (MasterDataSecondaryCache.isDistanceVerification()) {
            // Prepare the adapter
            if (this.travel.getAdapterTravelVia() == null) {
                this.travel.setAdapterTravelVia(new ViaListAdapter(ExpClaimItemsAddEditActivity.this, R.layout.via_list_item, travel.getTravelViaList()));
                this.listViewTravelVia.setAdapter(this.travel.getAdapterTravelVia());
                this.travel.setViaListView(listViewTravelVia);
            }
        } else {
            this.listViewTravelVia.setVisibility(View.GONE);
            this.buttonViewMap.setVisibility(View.GONE);
        }

        if (this.travelTextChangedListener == null) {
            this.travelTextChangedListener = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fields filled in while loading must not mark from/to as changed for CO2, or
                    // an untouched item would look edited.
                    if (!loading) {
                        co2Service.setFromToChanged();
                    }
                }
            };
        }

        // This value is captured once for the read-only state. The click listener below asks again
        // at click time, because the category can change after this runs.
        final boolean shouldShowMapOnDestClick = shouldShowMapOnDestClick();
        final View.OnClickListener mapshowListener = (v) -> {
            if (shouldShowMapOnDestClick()) {
                showMap();
            }
        };

        if (this.editTravelFrom != null) {

            // When destinations are picked on the map, the text fields are read-only and a click
            // opens the map instead.
            this.editTravelFrom.setReadonly(shouldShowMapOnDestClick);
            if (MasterDataSecondaryCache.isDistanceVerification()) {
                // Gaining focus snapshots the current value; losing focus compares against it.
                // Vias and travel details are cleared only if the text really changed.
                this.editTravelFrom.setOnFocusChangeListener((view, hasFocus) -> {
                    if (shouldShowMapOnDestClick()) {
                        return;
                    }

                    // Here from/to changes go straight to CO2 handling, with no snapshot and no
                    // via clearing.
                    if(isSipOrCj()) {
                        co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                    } else {
                        String value = ((TextView) view).getText().toString();
                        if (hasFocus) {
                            warnDestinationChanges();
                            destinationStateService.setFrom(value);

                        } else {
                            try {
                                travel.beginUpdate();
                                // have the destination changed?
                                if (destinationStateService.isFromChanged(value)) {
                                    clearTravelDetailsAndVias();
                                }
                                destinationStateService.clearState();
                            } finally {
                                // In a finally block so an update started by beginUpdate is always
                                // closed, even if clearing the vias throws.
                                travel.endUpdate(true);

                                co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                            }
                        }
                    }

                });
                this.editTravelFrom.addTextChangedListener(this.travelTextChangedListener);
            }
            this.editTravelFrom.setOnClickListener(mapshowListener);
        }

        if (this.editTravelTo != null) {

            this.editTravelTo.setReadonly(shouldShowMapOnDestClick);

            if (MasterDataSecondaryCache.isDistanceVerification()) {
                this.editTravelTo.setOnFocusChangeListener((view, hasFocus) -> {
                    if (shouldShowMapOnDestClick()) {
                        return;
                    }

                    if(isSipOrCj()) {
                        co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                    } else {
                        String value = ((TextView) view).getText().toString();
                        if (hasFocus) {
                            warnDestinationChanges();
                            destinationStateService.setTo(value);
                        } else {
                            try {
                                travel.beginUpdate();
                                if (destinationStateService.isToChanged(value)) {
                                    clearTravelDetailsAndVias();
                                }
                                destinationStateService.clearState();
                            } finally {
                                travel.endUpdate(true);

                                co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                            }
                        }
                    }
                });
                this.editTravelTo.addTextChangedListener(this.travelTextChangedListener);
            }
            this.editTravelTo.setOnClickListener(mapshowListener);
        }

        if (this.showMapClickListener == null) {

            this.showMapClickListener = v -> showMap();
        }

        if (this.buttonViewMap != null) {

            this.buttonViewMap.setOnClickListener(this.showMapClickListener);
        }
        if (this.travelReturnCheckedListener == null) {
            // Keeps the offset type in step with the return box: checking it turns a single-trip
            // offset into a return-trip one, and unchecking does the reverse. setSelection uses
            // the enum ordinal, so the spinner items must follow the OffsetMileageTypes order.
            this.travelReturnCheckedListener = (buttonView, isChecked) -> {
                // Sync offset on return trip

                OffsetMileageTypes offsetMileageType = getOffsetMileageType();
                if(offsetMileageType != OffsetMileageTypes.NO_OFFSET) {
                    if(isChecked && offsetMileageType == OffsetMileageTypes.SINGLE_TRIP) {
                        spinnerMileageOffsetType.setSelection(OffsetMileageTypes.RETURN_TRIP.ordinal());
                    } else if(!isChecked && offsetMileageType == OffsetMileageTypes.RETURN_TRIP) {
                        spinnerMileageOffsetType.setSelection(OffsetMileageTypes.SINGLE_TRIP.ordinal());
                    }
                }

                // With distance verification, the stored one-way or return figure is shown, so
                // toggling never compounds rounding.
                if (MasterDataSecondaryCache.isDistanceVerification()) {
                    if (isChecked) {
                        travel.updateMileageOnView(travel.getCurrentMileageDistance()
                                .getReturnMileage());
                    } else {
                        travel.updateMileageOnView(travel.getCurrentMileageDistance()
                                .getNumberofMileageUnits());
                    }

                } else {
                    // Without verification, typed units are doubled or halved instead; an empty
                    // field is left alone. Unparseable text counts as 0.0.
                    if (!getEditTextMileageUnits().getText().trim().equals("")) {

                        Double mileageUnits =
                                NumberHandlerDao.safeMoneyStringToDouble(
                                        getEditTextMileageUnits().getText().toString(), 0.0);

                        String newUnits = null;

                        // Example: 12.5 checked gives "25.00", and unchecking then gives "12.50".
                        if (isChecked) {
                            newUnits = NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(
                                    (double) mileageUnits * 2);
                        }
                        else {
                            newUnits = NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(
                                    (double) mileageUnits / 2);
                        }

                        getEditTextMileageUnits().setText(newUnits);
                        mileage.updateMileageAmount(
                                getEditTextAmount(), newUnits,
                                getSelectedCategoryId(),
                                isCreditCardSource(), isNegativeCategory()
                        );
                    }
                }




                // Runs on every toggle, after the units have been updated.
                co2Service.handleReturnCHange();

            };
        }

        if (this.travelReturn != null) {
            this.travelReturn.setOnCheckedChangeListener(travelReturnCheckedListener);
        }
    }

    /**
     * Stale vias from an earlier from/to must not be sent to the map. They are cleared first if
     * either endpoint differs from the focus snapshot.
     */
    private void showMap() {

        // have the destination change the via need to be cleared and
        // destination need to be reset?
        if (this.destinationStateService.isFromChanged(this.editTravelFrom.getText())
                || this.destinationStateService.isToChanged(this.editTravelTo.getText())) {
            clearTravelDetailsAndVias();
            this.destinationStateService.clearState();
        }

        if (this.checkInternetConnection()) {
            Intent travelMapIntent =
                    new Intent(getApplicationContext(), TravelMapActivity.class);
            // 12 is the request code for the travel map; the result handling must check for the
            // same number.
            populateIntentWithTravelInformation(travelMapIntent);
            // 12: travel map request code
            startActivityForResult(travelMapIntent, FROM_MAP);
        } else {
            // show no Internet connection
            showNoInternetConnectionMessage();
        }
    }

    // helper method to clear out the travel and details
    private void clearTravelDetailsAndVias() {
        // clear the travel details
        travelDetails = "[]";
        travel.clearVia();
        toggleMileageWarningIndicator(false);
    }

    // Method to warn that destination has changed
    private void warnDestinationChanges() {
        // isTravelAndMileage
        final boolean isTravelAndMileage = hashMapCategoryTravelAndMileage.get(strCategoryId) != null
                && Boolean.parseBoolean(hashMapCategoryTravelAndMileage.get(strCategoryId));
        if (isTravelAndMileage) {
            if (!editTravelFrom.getText().isEmpty()
                    && !editTravelTo.getText().isEmpty()) {
                ToastUtil.showToastWarning(this, SubApp.getApp().getString(R.string.travel_destination_warning), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * called when Asyncronous operation is complete
     */
    @Override
    public void onAsyncDistanceComplete(MileageDistance mileageDistance) {

        // Cleared first so the distance counts as settled whatever the outcome below.
        this.travel.setDistanceChanged(false);

        // verify the mileage
        if (mileageDistance.getNumberofMileageUnits() != null &&
                (mileageDistance.getErrors() == null || !mileageDistance.isMilageUnitsNull())) {

            bingMapsMileageUnits = mileageDistance.getNumberofMileageUnits();

            // The via list is copied, so later edits to the live list do not change the stored
            // distance.
            travel.updateCurrentMileageDistance(
                    mileageDistance.getTravelFrom(), mileageDistance.getTravelTo(),
                    new ArrayList<>(travel.getTravelViaList()), mileageDistance.getClaimId(),
                    mileageDistance.getNumberofMileageUnits()
            );
            //update amount
            if (travel.getIsReturnJourney()) {
                travel.updateMileageOnView(mileageDistance.getReturnMileage());
            } else {
                travel.updateMileageOnView(mileageDistance.getNumberofMileageUnits());
            }
        } else {
            travel.updateMileageOnView(0.0);
            travel.setDistanceCheckFailed(true);
        }

        // Errors are shown even when the distance was accepted above.
        if (mileageDistance.getErrors() != null) {
            // display the errors you got back...
            travel.displayDistanceCalculationError(mileageDistance);
        }

    }

    /** Interface implementation for the IMileageActivity **/


    @Override
    public FormListRowAutoComplete getEditTravelFrom() {
        return this.editTravelFrom;
    }

    @Override
    public FormListRowAutoComplete getEditTravelTo() {
        return this.editTravelTo;
    }

    @Override
    public String getTravelDetails() {
        return this.travelDetails;
    }

    @Override
    public void setTravelDetails(String details) {
        this.travelDetails = details;
    }

    @Override
    public FormListRowEditText getEditTextMileageUnits() {
        return this.editMileageunits;
    }

    @Override
    public Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    @Override
    public MileageService getMileageService() {
        return this.mileage;
    }

    @Override
    public FormListRowEditText getEditTextAmount() {
        return this.editTextAmount;
    }

    @Override
    public FormListRowCheckbox getCheckBoxTravelReturn() {
        return this.travelReturn;
    }

    @Override
    public ListView getListViewTravelVia() {
        return this.listViewTravelVia;
    }

    /**
     * Forwards to the activity so the service can be reached through the interface.
     */
    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name);
    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean isMileageCategory() {
        return this.mileage.isMileageCategory(getSelectedCategoryId());
    }

    @Override
    public boolean isNegativeCategory() {
        // New DAO objects on each call; the negate flag is looked up for whatever category is
        // selected at call time.
        CategoryDao categoryDao = new CategoryDao();
        CategoryDaoEi categoryDaoHeaders = new CategoryDaoEi();
        boolean isNegativeCategory = false;
        isNegativeCategory = categoryDao.getBoolCategoryHeader(getSelectedCategoryId(), categoryDaoHeaders.getNegateCategory(), false);
        return isNegativeCategory;
    }

    // region CO2
    public LinearLayout getCo2Layout() {
        return co2Layout;
    }

    public FormListRowSpinner getCo2VehicleSpinner() {
        return spinnerCo2Vehicle;
    }

    public FormListRowEditText getCo2DistanceText() {
        return editCo2Distance;
    }

    public FormListRowEditText getCo2KgText() {
        return editCo2Kg;
    }

    @Override
    public CO2Service getCo2Service() {
        return co2Service;
    }

    // endregion

    public FormListRowDatePicker getCiDatePicker() {
        return ciDatePicker;
    }

    /** Interface implementation for the IPerDiemActivity **/
    /** Per Diem **/
    @Override
    public void onPerDiemRatesLoaded(ListPerDiemRateWsm perDiemRates) {
        // A null result is dropped silently, with no connection message as in the mileage case.
        if(perDiemRates == null) {
            return;
        }

        if (perDiemRates.isSuccess()) {
            this.perDiemService.setPerDiemRates(perDiemRates.getPerDiemRateWsmList());
        } else {
            this.perDiemService.setPerDiemRates(null);

            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setCancelable(false);
            builder.setMessage(perDiemRates.getMessage());
            builder.show();
        }

        perDiemSpinnerAdapterRefresh();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.spinnerPerDiemRate.getWindowToken(), 0);

        // When editing an existing item, its stored per diem code and rate are restored, but only
        // if the filtered rate list has entries. parseDouble throws on a null or non-numeric
        // stored rate.
        if (instanceState.hasClaimItemDbm() && perDiemService.getPerDiemRatesFiltered() != null && perDiemService.getPerDiemRatesFiltered().size() > 0) {
            this.perDiemService.setSpinner(instanceState.getClaimItemDbmInEdit().getPerDiemCode(), Double.parseDouble(instanceState.getClaimItemDbmInEdit().getPerDiemRate()));
        }
        else {
            this.perDiemService.setSelectedPerDiemRate(null);
        }

        // Units text that cannot be parsed goes through the safe converter; initialState is passed
        // on with it.
        this.perDiemService.updatePerDiemAmount(ConversionUtil.safeStringToDouble(editTextPerDiemUnits.getText()), initialState);
    }

    @Override
    public void perDiemSpinnerAdapterRefresh() {
        // A null filtered list leaves the current adapter in place. An empty list installs the
        // adapter but disables the spinner.
        if (perDiemService.getPerDiemRatesFiltered() != null) {
            ArrayAdapter adapter = new ArrayAdapter(ExpClaimItemsAddEditActivity.this,
                    R.layout.list_item, perDiemService.getPerDiemRatesFiltered());
            spinnerPerDiemRate.setAdapter(adapter);
            spinnerPerDiemRate.setEnabled(adapter.getCount() > 0);
        }
    }

    @Override
    public void reloadFxRate(String newPositionCurrenciesIdName) {
        // A null or empty id does nothing. An id missing from the currency adapter gives position
        // -1 from ArrayAdapter.getPosition.
        if (newPositionCurrenciesIdName == null || newPositionCurrenciesIdName.isEmpty()) return;
        int result = adapterCurrency.getPosition(MasterData.getCurrenciesNameId().get(newPositionCurrenciesIdName));
        // The rate is only fetched while the FX rate field is shown.
        if (editTextFxRate.getVisibility() == View.VISIBLE) {
            new LoadAsyncFxRate(result, getWindow(), ()->{ return this; }, this::getApplicationContext).execute();
        }
    }

    @Override
    public void clearFxRate() {
        // Resets the field to the text "0.00" rather than clearing it.
        editTextFxRate.setText("0.00");
    }

    @Override
    public void onUpdatePerDiemAmount(String amount) {
        // The amount is always written, even while loading. VAT is recalculated only after
        // loading, with the VAT row visible and isVatAmountChecked() false.
        editTextAmount.setText(amount);
        if(!loading){
            if(linearLayoutVatrateView.getVisibility() == View.VISIBLE && !isVatAmountChecked()) {
                textVatAmount.setText(calculateVatAmount(amount));
            }
        }
    }

    @Override
    public FormListRowEditText getPerDiemUnitsEditText() {
        return editTextPerDiemUnits;
    }

    @Override
    public FormListRowSpinner getPerDiemRateSpinner() {
        return spinnerPerDiemRate;
    }

    @Override
    public FormListRowSpinner getPerDiemCountryVisitedSpinner() {
        return spinnerCountryVisited;
    }

    /**
     * Any failure reading the date is logged and gives null, so callers must handle a null date.
     */
    @Override
    public Date getExpenseDate() {
        try {
            return ciDatePicker.getDate();
        } catch (Throwable e) {
            ErrorLogger.log(e, "Claim items add / edit set detail date parse error");
        }
        return null;
    }

    /**
     * Returns -1 when the selected position has no id or the id is not a valid long.
     */
    @Override
    public long getCountryVisitedId() {
        long perDiemCountryVisitedId;
        try {
            perDiemCountryVisitedId = Long.parseLong(MasterDataSecondaryCache.getCountryNameId(spinnerCountryVisited.getSelectedItemPosition()));
        } catch (Exception e) {
            perDiemCountryVisitedId = -1;
        }
        return perDiemCountryVisitedId;
    }

    private void setOnPerDiemRateSelection() {
        spinnerPerDiemRate.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                perDiemService.rateSelectionChanged(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Clearing the selection reports -1 as the rate id.
                perDiemService.rateSelectionChanged(-1);
            }
        });
    }

    /**
     * Only per diem V2 or V3 uses the country-visited spinner.
     */
    private void loadSpinnerCountryVisited() {
        if (!perDiemService.isPerDiemEnabled()) {
            return;
        }
        if (!perDiemService.isPerDiemV2() && !perDiemService.isPerDiemV3()) {
            return;
        }
        if (MasterData.getCountryNames() != null) {
            ArrayAdapter adapter = new ArrayAdapter(ExpClaimItemsAddEditActivity.this,
                    R.layout.list_item, MasterData.getCountryNames());
            // An empty or missing country list disables the spinner and tints its background. No
            // adapter is set.
            if (adapter.getCount() > 0) {
                spinnerCountryVisited.setAdapter(adapter);
            } else {
                spinnerCountryVisited.setEnabled(false);
                spinnerCountryVisited.setBackgroundColor(Color.parseColor("#ebfdff"));
            }
        } else {
            spinnerCountryVisited.setEnabled(false);
            spinnerCountryVisited.setBackgroundColor(Color.parseColor("#ebfdff"));
        }
    }

    /**
     * Choices come straight from the OffsetMileageTypes enum, in declaration order.
     */
    private void loadSpinnerOffsetMileageType() {
        ArrayAdapter adapter = new ArrayAdapter(ExpClaimItemsAddEditActivity.this,
                R.layout.list_item, OffsetMileageTypes.values());
        spinnerMileageOffsetType.setAdapter(adapter);
        // Read-only forms get a disabled spinner and no listener, so the amount is never
        // recalculated from here.
        if (isReadOnly) {
            spinnerMileageOffsetType.setEnabled(false);
        } else {
            spinnerMileageOffsetType.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Any selection change recalculates the mileage amount from the current units,
                    // category, card source and sign.
                    mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Clearing the selection recalculates in the same way.
                    mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
                }
            });
        }
    }

    /**
     * The listener is attached only for per diem V2 or V3, matching loadSpinnerCountryVisited.
     */
    private void setOnCountryVisitedSelection() {
        if (!perDiemService.isPerDiemEnabled()) {
            return;
        }
        if (!perDiemService.isPerDiemV2() && !perDiemService.isPerDiemV3()) {
            return;
        }
        spinnerCountryVisited.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    perDiemService.countryVisitedSelectionChanged(Long.parseLong(MasterDataSecondaryCache.getCountryNameId(position)));
                } catch (Exception e) {
                    // A position without a parseable country id is reported as -1.
                    perDiemService.countryVisitedSelectionChanged(-1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                perDiemService.countryVisitedSelectionChanged(-1);
            }
        });
    }

    @Override
    public void onCalculateV3Result(PerDiemFormWsm perDiemFormModel) {//result from per diem V3 calculation
        perDiemService.onCalculateV3Result(perDiemFormModel);
    }

    public LinearLayout getLinearLayoutPerDiemV1() {
        return linearLayoutPerDiemV1;
    }

    public LinearLayout getLinearLayoutPerDiemV2() {
        return linearLayoutPerDiemV2;
    }

    public FormListRowSpinner getSpinnerCountry() {
        return spinnerCountry;
    }

    public LinearLayout getLinearLayoutVatrateView() {
        return linearLayoutVatrateView;
    }

    public FormListRowEditText getEditTextFxRate() {
        return editTextFxRate;
    }

    public FormListRowSpinner getSpinnerCurrency() {
        return spinnerCurrency;
    }

    public LinearLayout getPerdiemV3Layout() {
        return perdiemv3Layout;
    }

    public FormListRowSpinner getSpinnerPerDiemRate() {
        return spinnerPerDiemRate;
    }

    public FormListRowDatePicker getPerDiemV3StartDateTime() {
        return perDiemV3Start;
    }

    public FormListRowDatePicker getPerDiemV3EndDateTime() {
        return perDiemV3End;
    }

    public FormListRowEditText getPerDiemV3Breakfast() {
        return perDiemV3Breakfast;
    }

    public FormListRowEditText getPerDiemV3Lunch() {
        return perDiemV3Lunch;
    }

    public FormListRowEditText getPerDiemV3Dinner() {
        return perDiemV3Dinner;
    }

    public ArrayAdapter<String> getAdapterCurrency() {
        return adapterCurrency;
    }

    public boolean isBoolFromCategorySet() {
        return boolFromCategorySet;
    }

    public void setBoolFromCategorySet(boolean boolFromCategorySet) {
        this.boolFromCategorySet = boolFromCategorySet;
    }

    /**
     * Request code 5 identifies this result when the claims list returns.
     */
    public void getClaimHeaderDetailsForClaimItem() {
        Intent i = new Intent(getApplicationContext(), ExpClaimsListActivity.class);
        i.putExtra("isClaimantJourney", instanceState.isClaimantJourney());
        startActivityForResult(i, CLAIMANT_JOURNEY);
    }

    private void handleLeavingScreenNoSave(MenuNavigationToken token) {
        // Read-only forms and forms with no changes leave at once without a prompt.
        if (isDirty() && !isReadOnly) {
            AlertDialog.Builder alert = AlertDialogUtil.build(this);

            // find if there are any receipts we need to delete prior
            List localReceipts = new ArrayList<>();
            for (Receipt receipt : receiptCoordinatorService.getAttachedReceipts()) {
                // Only receipts with a stored row and a row id but no guid are collected. Ones
                // without a receipt record, with a guid, or without a row id are left alone.
                if (receipt.getReceiptDbm() == null || receipt.getReceiptDbm().getGuid() != null || receipt.getReceiptDbm().getRowId() == null) continue;
                localReceipts.add(receipt.getReceiptDbm());
            }
            boolean thereAreLocalReceipts = !localReceipts.isEmpty();

            String alertMessage = dataLostAlertMessage;
            // Save-in-progress edits, and ACR items with no selected claim item pk, always get the
            // relabelled data-loss message. The new-receipts message is used only when neither
            // applies and local receipts exist.
            if (instanceState.isSip() || (instanceState.isAcr() && !instanceState.hasSelectedClaimItemPk())) {
                // manually create message for relabel
                alertMessage = new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.data_loss_sip_edit));
            } else if (thereAreLocalReceipts) {
                alertMessage = dataLostAndNewReceiptsAlertMessage;
            }

            alert.setMessage(alertMessage);
            alert.setPositiveButton("OK", (dialog, which) -> {
                if (thereAreLocalReceipts) {
                    // Exiting runs in the completion callback, so navigation waits until all
                    // collected local receipts have been deleted.
                    new AsyncDeleteAllLocalReceipts(() -> this, localReceipts.size(), localReceipts, () -> {
                        exitAfterWarningAlreadyShown(instanceState.isClaimantJourney(), this, token);
                    }).execute();
                } else {
                    exitAfterWarningAlreadyShown(instanceState.isClaimantJourney(), this, token);
                }
            });
            // Cancelling only closes the dialog. The user stays on the form and nothing is
            // deleted.
            alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            alert.create().show();
        } else {
            exitAfterWarningAlreadyShown(instanceState.isClaimantJourney(), this, token);
        }
    }

    private void exitAfterWarningAlreadyShown(Boolean isClaimantJourney, BaseActivity baseActivity, MenuNavigationToken token) {
        // In both journeys a pending navigation token takes priority over the default exit.
        if (isClaimantJourney) {
            MemoryUtil.clearMemory();
            if (token != null) {
                token.resumeNavigation();
            } else if (!instanceState.isClaimAttached()) {
                BackUtil.backToHome(baseActivity);
            } else {
                Intent i = new Intent(ExpClaimItemsAddEditActivity.this.getApplicationContext(), ExpClaimClaimItemsListActivity.class);
                i.putExtra("strSelectedClaimPk", instanceState.getSelectedClaimPk());
                startActivity(i);
                finish();
            }
        } else {
            // The result is set before finishing or resuming, so the caller sees it whichever way
            // the screen closes.
            saveInProgressEdit.setActivityMetaDataChangedResult();
            if (token != null) {
                token.resumeNavigation();
            } else {
                finish();
            }
        }
    }

    public ClaimItemFormWsm getClaimItemFromForm() {
        Long claimPkId = getClaimId();

        ClaimItemDbm claimItem = getClaimItem();

        // Attendees and split items are updated before conversion, so the form model is built from
        // the lists as they stand after those updates.
        updateAttendees();
        updateSplitClaimItems();

        ClaimItemFormWsm result = ClaimItemConverterService.convertDbmToForm(claimPkId, claimItem, listAttendee, listSplit);
        return result;
    }

    /**
     * Takes in a model that was converted from save in progress or a section
     * and fills the UI
     */
    public void applyClaimItemToForm(ClaimItemFormWsm claimItemFormModel) {
        // A null model leaves the form untouched.
        if (claimItemFormModel == null) return;
        try {
            ClaimItemDbm dbm = ClaimItemConverterService.convertFormToDbm(claimItemFormModel);

            if (!instanceState.isSip()) {
                // Save-in-progress models keep their date as given. Only other models get today's
                // date filled in when it is missing.
                setDefaultExpenseDate(dbm);
            }

            // Both refresh flags are set before setDetails, so they are already true while details
            // are applied.
            setClientApprovalSpinnerRefresh(true);

            // this will set the detail as well
            setDetails(dbm, true);

            if (instanceState.isSip()) {
                // if it is a new item, update subclient based on client selected in form
                if (dbm.getClaimItemId() == null) {
                    setSubClient(spinnerClient.getSelectedItemPosition());
                }

                // set listeners again
                setOnClientSelection();
                setOnVendorSelection();
            }

            // This sets intSpinnerCurrency to 0 and the status to true. The save-in-progress reset
            // below must come after it, or those values win.
            applyCurrencyAndFxRate(dbm);

            // reset the currency spinner state for save in progress
            if (instanceState.isSip()) {
                intSpinnerCurrency = 1;
                boolSpinnerCurrencyStatus = false;
            }

            replaceAttendees(dbm.getAttendees());

            // Each split is converted against the parent amount, so the amount must be parsed
            // before the splits are built.
            replaceSplitItems(dbm.getSplitItems(), ConversionUtil.toDouble(dbm.getAmount()));

            // clear and reset the travel fields
            co2Service.setTravelFrom("");
            co2Service.setTravelTo("");
            co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit applying save in progress to form error");
            finish();
        }
    }

    private void setDefaultExpenseDate(ClaimItemDbm dbm) {
        // a missing expense date defaults to today
        if (dbm.getExpenseDate() == null) {
            try {
                // Locale.US keeps the English month abbreviation whatever the device locale. The
                // digits 00:00:00 are not pattern letters, so they come out literally as a
                // midnight time.
                dbm.setExpenseDate(new SimpleDateFormat("MMM dd, yyyy 00:00:00", Locale.US).format(new java.util.Date()));
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit default expense date to today date error");
            }
        }
    }

    /**
     * Approver and accounts refresh flags always change together.
     */
    private void setClientApprovalSpinnerRefresh(boolean boolNewVal) {
        wantClientApproverSpinnerRefresh = boolNewVal;
        wantClientAccountsSpinnerRefresh = boolNewVal;
    }

    private void applyCurrencyAndFxRate(ClaimItemDbm dbm) {
        // These values are set before the edit-mode currency and FX rate are applied.
        intSpinnerCurrency = 0;
        boolSpinnerCurrencyStatus = true;
        setCurrencyAndFxRateInEditClaimItem(dbm);
    }

    /**
     * The existing list instance is reused and cleared in place. Attendees must not be null.
     */
    private void replaceAttendees(List<AttendeeDbm> attendees) {
        if (listAttendee == null) {
            listAttendee = new ArrayList<>();
        } else {
            listAttendee.clear();
        }

        listAttendee.addAll(attendees);
        initiateAttendeeView();
    }

    /**
     * Reuses and clears the existing split list. The incoming list must not be null.
     */
    private void replaceSplitItems(List<ClaimItemDbm> newSplitClaimItems, Double parentAmount) {
        if (listSplit == null) {
            listSplit = new ArrayList<>();
        } else {
            listSplit.clear();
        }

        // parent amount used for splits
        for (ClaimItemDbm dbm : newSplitClaimItems) {
            listSplit.add(SplitClaimItemConverterService.convertDbmToPm(dbm, parentAmount));
        }
        initiateSplitViewCount();
    }

    public Client getSelectedClient() {
        // Treats the spinner position as an index into MasterData.getClients(). Gives null when
        // nothing is selected or the cache holds no id for that position.
        return spinnerClient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()) != null ? MasterData.getClients().get(spinnerClient.getSelectedItemPosition()) : null;
    }

    public Client getSelectedSubClient() {
        Client client = getSelectedClient();
        // Gives null when there is no client, the client has no subclients, or no subclient is
        // selected.
        if (client == null || client.getSubClients() == null || client.getSubClients().size() <= 0 || spinnerSubclient.getSelectedItemPosition() < 0) {
            return null;
        }
        return client.getSubClients().get(spinnerSubclient.getSelectedItemPosition());
    }

    public Vendor getSelectedVendor() {
        return spinnerVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()) != null ? MasterData.getVendors().get(spinnerVendor.getSelectedItemPosition()) : null;
    }

    public Vendor getSelectedSubVendor() {
        Vendor vendor = getSelectedVendor();
        // Gives null when there is no vendor, the vendor has no subvendors, or either spinner has
        // no selection.
        if (vendor == null || vendor.getSubVendors() == null || vendor.getSubVendors().size() <= 0 || spinnerVendor.getSelectedItemPosition() < 0 || spinnerSubVendor.getSelectedItemPosition() < 0 || vendor.getSubVendors().size() <= 0) {
            return null;
        }
        return vendor.getSubVendors().get(spinnerSubVendor.getSelectedItemPosition());
    }

    public boolean isAmountViewVisible() {
        return editTextAmount.getVisibility() == View.VISIBLE;
    }

    public boolean isMileageUnitsVisible() {
        return linearLayoutMileageUnitsView.getVisibility() == View.VISIBLE;
    }

    public boolean isMileageRateSpinnerVisible() {
        return spinnerMileageRate.getVisibility() == View.VISIBLE;
    }

    public String getAmountText() {
        return editTextAmount.getText();
    }

    public String getMileageUnitsText() {
        // Gives null, not empty text, while the mileage units row is hidden.
        if (isMileageUnitsVisible()) return editMileageunits.getText();
        return null;
    }

    public TravelService getTravel() {
        return travel;
    }

    public MileageService getMileage() {
        return mileage;
    }

    public boolean isTravelVisible() {
        return linearLayoutTravel.getVisibility() == View.VISIBLE;
    }

    public FormListRowSpinner getSpinnerMileageRate() {
        return spinnerMileageRate;
    }

    /**
     * A helper method to find whether perUnit editText is visible to the user.
     *
     * @return true if perUnit is visible, otherwise false.
     */
    public boolean isPerUnitVisible(){
        // Only VISIBLE counts. Both INVISIBLE and GONE return false.
        return(editSpendUnits.getVisibility() == View.VISIBLE);
    }

    /**
     * returns corresponding {@link OffsetMileageTypes} based on position of
     * the spinnerMileageOffsetType
     */
    public OffsetMileageTypes getOffsetMileageType() {
        // Spinner positions follow the order of OffsetMileageTypes.values(). For example, position
        // 2 returns values()[2].
        int mileageOffSetItemPosition = spinnerMileageOffsetType.getSelectedItemPosition();
        // Position zero, a negative position, or a position past the last enum constant all give
        // NO_OFFSET.
        if(mileageOffSetItemPosition > 0 && mileageOffSetItemPosition < OffsetMileageTypes.values().length) {
            return OffsetMileageTypes.values()[mileageOffSetItemPosition];
        }else {
            return OffsetMileageTypes.NO_OFFSET;
        }
    }

    /**
     * set editTextTotal after mileageCalculation
     *
     * @param value which is to be set to the total after mileageCalculation
     */
    public void setTotalUnitsAfterMileageOffset(String value) {
        afterMileageOffsetTotal.setText(value);
    }

    /**
     * a method to return layoutMileageOffset's View
     * @return View that represent layoutMileageOffset
     */
    public LinearLayout getLayoutOffsetMileage(){
        return layoutOffsetMileage;
    }

    /**
     * a method to get perUnit
     * @return the text of the perUnit field
     */
    public String getSpendUnitsText() {
        return editSpendUnits.getText();
    }

    /**
     * helper method to focus cursor on perUnit
     */
    public void focusSpendUnitsText(){
        editSpendUnits.requestTextFocus();
    }

    /**
     * a method to get PerDiemService
     * @return perDiemService
     */
    public PerDiemService getPerDiemService() {
        return perDiemService;
    }

    public FormListRowEditText getEditTextDescription()
    {
        return  editDescription;
    }

    public Long getAttendeeOption() {
        return attendeeOption;
    }

    /**
     * @return the extraAttendeeDetails true if edit text to enter Attendee details visible or
     * false otherwise
     */
    public Boolean getExtraAttendeeDetails() {
        return extraAttendeeDetails;
    }

    public String getEditTextNoOfAttendeesValue() {
        return editNoOfAttendees.getText();
    }

    /**
     * @return the listAttendee is list that contain all Attendees
     */
    public List<AttendeeDbm> getListAttendee() {
        return listAttendee;
    }

    public void setSpendLimitExceedFlag(int spendLimitExceedFlag) {
        this.spendLimitExceedFlag = spendLimitExceedFlag;
    }

    public boolean isExtraDetailVisible() {
        return editExtraDetail.getVisibility() == View.VISIBLE;
    }

    public String getExtraDetailValue() {
        return editExtraDetail.getText();
    }

    public String getVatAmountValue() {
        return textVatAmount.getText();
    }

    public boolean isVatLayoutVisible() {
        return linearLayoutVatrateView.getVisibility() == View.VISIBLE;
    }

    public void setSipOnCategorySelection() {
        setOnCategorySelection(true);
    }

    public void setInitialClientSelection(Boolean initialClientSelection) {
        this.initialClientSelection = initialClientSelection;
    }

    @Override
    public LinearLayout getGetViewTravelViaWrapper() {
        return listViewTravelViaWrapper;
    }

    /**
     * Enables or disables the mileage related fields. The mileage units stay locked when the
     * selected category is a travel and mileage category and the company locks distance verification.
     */
    private void setMileageRelatedFieldsEnabled(boolean enable) {
        // Map values are strings read with Boolean.parseBoolean. A category missing from the map,
        // or holding any text other than "true" in any case, counts as not matching.
        boolean isTravelAndMileageCategory = hashMapCategoryTravelAndMileage.get(strCategoryId) != null
                && Boolean.parseBoolean(hashMapCategoryTravelAndMileage.get(strCategoryId));
        boolean isTravelCategory = hashMapCategoryTravel.get(strCategoryId) != null
                && Boolean.parseBoolean(hashMapCategoryTravel.get(strCategoryId));
        spinnerCategory.setEnabled(enable);
        ciDatePicker.setEnabled(enable);
        // Units stay locked only when all three conditions hold, whatever value enable has. The
        // other mileage fields always follow enable.
        if (isTravelAndMileageCategory && isTravelCategory && isCompanyLockDistanceVerificationEnabled) {
            editMileageunits.setEnabled(false);
        } else {
            editMileageunits.setEnabled(enable);
        }
        spinnerMileageOffsetType.setEnabled(enable);
        spinnerMileageRate.setEnabled(enable);
    }

    public boolean isLineItemApproverVisible() {
        return spinnerClientApprovers.getVisibility() == View.VISIBLE;
    }

    public boolean isLineItemAccountsVisible() {
        return spinnerClientAccountsClerk.getVisibility() == View.VISIBLE;
    }

    private void populateIntentWithTravelInformation(Intent intent) {
        // From and to are sent trimmed of surrounding whitespace.
        intent.putExtra("from", editTravelFrom.getText().trim());
        intent.putExtra("to", editTravelTo.getText().trim());
        intent.putExtra("travelDetails", travelDetails);
        intent.putExtra("claimItemDirty", isDirty());
    }

    private Long getClaimId() {
        // Returns null when no claim is held or it has no id. The id is kept as a string, so a
        // non-numeric value throws NumberFormatException.
        return instanceState.hasClaimDbm() && instanceState.getClaimDbm().getClaimId() != null
                ? Long.valueOf(Long.parseLong(instanceState.getClaimDbm().getClaimId())) : null;
    }

    /**
     * To set edit text values using
     */
    private void setMileageUnitDistanceLabel(FormListRowEditText textView, String value) {
        // For example, value "Miles" gives "No. of Miles", "Offset Miles" and "Total Miles".
        textView.setText(String.format("No. of %s", value));
        mileageOffset.setText(String.format("Offset %s", value));
        afterMileageOffsetTotal.setText(String.format("Total %s", value));
    }

    public void showNoInternetConnectionMessage(){
        AlertDialog.Builder dialog  = AlertDialogUtil.build(this);
        // Not cancelable, so only the OK button closes it.
        dialog.setCancelable(false);
        dialog.setMessage(SubApp.getApp().getString(R.string.alert_dialog_box_no_internet_connection));
        dialog.setPositiveButton("OK", (dialog1, which) -> {
            // on pressing ok, do nothing and close the dialog
        });
        dialog.show();
    }

    /**
     * Method to save credit card item to api
     * @param view
     */
    private void saveCreditCardItem(View view){

        // Nothing is built or sent when the VAT amount fails validation.
        if(validation.validateVatAmount(this)) {
            ClaimItemFormWsm claimItemForm = this.getClaimItemFromForm();

            // The id taken from the form wins. The loaded credit card item's id is used only when
            // the form has none.
            if(claimItemForm.getCreditCardItemId() == null){
                claimItemForm.setCreditCardItemId(this.creditCardItem.getCreditCardItemId());
            }

            // Approver and accounts clerk are always cleared on a credit card item save.
            claimItemForm.setUserByAccountsClerk(null);
            claimItemForm.setUserByApprover(null);

            claimItemForm.setReceipts(new ArrayList<>());
            final List<ReceiptDbm> localReceiptDbms = new ArrayList<>();

            List<Receipt> receipts = receiptCoordinatorService.getAttachedReceipts();

            // Every attached receipt is re-pointed at the credit card item's row before the save
            // request is built.
            for(int i=0;i < receipts.size();i++){
                receipts.get(i).getReceiptDbm().setClaimItemPk(creditCardItem.getRowId());

                // Local receipts are not sent with the form. They are uploaded after the server
                // returns a claim item id.
                if(receipts.get(i).getReceiptDbm().getResourceRootType().equals(ReceiptSourceType.LOCAL)){
                    localReceiptDbms.add(receipts.get(i).getReceiptDbm());
                }else {
                    if (receipts.get(i).getReceiptDbm().getReceiptPath().contains("/U/")) {
                        Receipt receipt = receipts.get(i);
                        //map each receipt's receiptDbm into the ClaimItemFormWsm object
                        ReceiptModelWsm receiptModelWsm = new ReceiptModelWsm();
                        // Each receipt sent with the form is marked neither deleted nor moved, and
                        // carries only its name and guid.
                        receiptModelWsm.setDeleted(false);
                        receiptModelWsm.setMoved(false);
                        receiptModelWsm.setFileName(receipt.getReceiptDbm().getReceiptName());
                        receiptModelWsm.setGuid(receipt.getReceiptDbm().getGuid());
                        claimItemForm.getReceipts().add(receiptModelWsm);
                    }
                }
            }

            // handle attempting to save any updated splits for the claim item
            handleSplit(creditCardItem, this.listSplit);

            // True only when an existing claim item is loaded and at least one receipt is
            // attached.
            claimItemForm.setHasClaimItemAttachment(instanceState.hasClaimItemDbm() && !receipts.isEmpty());

            new AsyncRequestForResponse<>(
                    () -> this,
                    new AsyncTaskDelegate<String, SaveResultDTO>() {

                        @Override
                        public void onAsyncTaskFail(String result) {
                            ToastUtil.showToast(ExpClaimItemsAddEditActivity.this/**activity*/,  ExpClaimItemsAddEditActivity.this.getResources().getString(R.string.credit_card_item_save_error) /**content*/, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onAsyncTaskSuccess(SaveResultDTO resultDto) {
                            if (resultDto.isOk()) {

                                // Without a returned claim item id, local receipts are not
                                // uploaded and success is reported straight away.
                                if(resultDto.getClaimItemId() != null) {
                                    // Holds the credit card item's local row id, not the id
                                    // returned by the server.
                                    longClaimItemInsertedId = Long.parseLong(creditCardItem.getRowId());

                                    if(localReceiptDbms.size() > 0) {
                                        // The upload uses the server's claim item id. Success is
                                        // reported from its callback, and the return stops it from
                                        // being reported a second time.
                                        new AsyncLoadLocalReceiptsCC(dbms -> handleSaveCcSuccess(), resultDto.getClaimItemId())
                                                .execute(localReceiptDbms.toArray(new ReceiptDbm[0]));
                                        return;
                                    }
                                }

                                handleSaveCcSuccess();
                            } else {
                                ToastUtil.showToast(ExpClaimItemsAddEditActivity.this/**activity*/,  ExpClaimItemsAddEditActivity.this.getResources().getString(R.string.credit_card_item_save_error) /**content*/, Toast.LENGTH_LONG);
                            }
                        }
                    },
                    WbxWebServiceType.CREDIT_CARD_ITEM_SAVE, new TypeToken<SaveResultDTO>(){}
            ).execute(claimItemForm);
        }
    }

    private void handleSaveCcSuccess(){
        ToastUtil.showToast(ExpClaimItemsAddEditActivity.this/**activity*/, getResources().getString(R.string.credit_card_item_save_success)/**content*/, Toast.LENGTH_LONG);

        // After a successful save the user is sent to the credit card items list.
        Activity activity = getActivity();
        Intent intent = new Intent(activity, CreditCardItemsListActivity.class);
        activity.startActivity(intent);
    }

    private void toggleMileageWarningIndicator(boolean hasDeviation){

        // No indicator is shown when the units field is missing or hidden, or when the company's
        // distance calculation type is true.
        if(this.editMileageunits == null || this.linearLayoutMileageUnitsView == null || this.linearLayoutMileageUnitsView.getVisibility() == View.GONE || MasterData.getCompany().getDistanceCalculationType()) {
            return;
        }

        // Slot 2 is the right-hand drawable, in the left, top, right, bottom order also used by
        // setCompoundDrawablesWithIntrinsicBounds below.
        boolean hasWarningIndicator = this.editMileageunits.getEditTextCompoundDrawables()[2] != null;

        // Does nothing when the icon already matches the deviation state, so the listener is not
        // replaced on every call.
        if ((hasWarningIndicator && hasDeviation) || (!hasWarningIndicator && !hasDeviation))
            return;


        if(hasDeviation) {

            this.editMileageunits.setCompoundDrawablesWithIntrinsicBounds(null, null, SubApp.getApp().getDrawable(R.drawable.exclamation), null);
            this.editMileageunits.setOnEditTextTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The icon sits in the right padding, between the field's right edge and that
                    // edge plus its total right padding. Raw screen X is compared against this
                    // range.
                    int drawableStartEdge =
                            this.editMileageunits.getEditTextRight()
                                    + this.editMileageunits.getEditTextTotalPaddingRight();

                    if (this.editMileageunits.getEditTextRight() <= event.getRawX() && event.getRawX() <= drawableStartEdge) {
                        ToastUtil.showToastTop(this, this.routeDeviatesMessage, Toast.LENGTH_LONG);
                        // Consuming the touch stops the field from also handling a tap on the
                        // icon. Touches elsewhere return false and pass through.
                        return true;
                    }
                }
                return false;
            });

        } else {
            this.editMileageunits.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            // The touch listener is removed together with the icon, so taps no longer show the
            // deviation message.
            this.editMileageunits.setOnEditTextTouchListener(null);
        }

    }

    private void toggleVatView(boolean enable) {
        vatLayout.setEnabled(enable);
        vatRadio.setEnabled(enable);
    }

    private void resetVatRateAndAmount() {
        //We set it to 0 to indicate the default value
        spinnerVatRate.setSelection(0);
        // Pairs with selection 0 so that rate and amount both show the default.
        textVatAmount.setText("0.00");
    }

    private void receiptsAvailable(boolean available)
    {
        checkboxReceipt.setChecked(available);
    }

    private void importToTheClaim(View view){
        // With a claim attached this is a plain save. Otherwise the item must pass import
        // validation first.
        if(this.instanceState.isClaimAttached()) {
            updateCorporateCardPrefference();
            this.saveToReceipts(view);
        } else {
            if(this.saveInProgressEdit.importToClaimValidation()) {
                updateCorporateCardPrefference();

                // With no receipt guid, the receipt held in memory is stored locally and uploaded
                // before the import. Importing happens only in the upload callback.
                if(this.saveInProgressEdit.getReceiptGuid() == null) {
                    ReceiptDbm prepopulateForAddEditThenToReceiptsReceiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
                    if (prepopulateForAddEditThenToReceiptsReceiptDbm != null) {
                        // The row id comes from the local insert and is set before the receipt is
                        // uploaded.
                        prepopulateForAddEditThenToReceiptsReceiptDbm.setRowId(Long.toString(new ReceiptDbDao().createReceipt(prepopulateForAddEditThenToReceiptsReceiptDbm)));

                        // the uploaded receipt carries the selected payment method and the predicted currency
                        prepopulateForAddEditThenToReceiptsReceiptDbm.setPaymentMethod(this.isCorporateCardChecked() ? "CREDIT_CARD" : "CASH");
                        prepopulateForAddEditThenToReceiptsReceiptDbm.setAcrCurrency(predictedCurrencyId);

                        new AsyncLoadOneReceiptToAmazon(() -> this, (receiptDbm) -> {
                            // The uploaded receipt replaces the in-memory one so the import that
                            // follows uses it.
                            MemoryUtil.add(JourneyKeyEnum.RECEIPT_DBM.getKey(), receiptDbm);
                            this.saveInProgressEdit.importToClaim(true, this.isCorporateCardChecked());

                        }, this, true).execute(prepopulateForAddEditThenToReceiptsReceiptDbm);
                    }
                } else {
                    this.saveInProgressEdit.importToClaim(true, this.isCorporateCardChecked());
                }
            } else {
                toast(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_import_to_claim_error)));
            }
        }
    }

    private void updateCorporateCardPrefference() {
        // The preference is written only while the checkbox is shown. A failed save is only
        // logged, and the flow continues.
        if(this.isCorporateCardCheckbox.getVisibility() == View.VISIBLE) {
            try {
                PairingCredentialsUtil.updateIsCorporateCardDefaultForPairingRecord(pairingCredential, this.isCorporateCardCheckbox.isChecked());
            } catch (DevicePairingSaveFailedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        isCorporateCardCheckbox = new FormListRowCheckbox(this);

        // Menu order: import to claim first, then save to receipts. The second label depends on
        // whether the item is in progress.
        navBarControl.addMenuItem(new CustomLabelService().applyStringLabel("claim.title", SubApp.getApp().getString(R.string.SIP_CREATE_CI_TITLE)), this::importToTheClaim);
        navBarControl.addMenuItem(new CustomLabelService().applyStringLabel("claim.receipts", this.instanceState.isSip() ?
                SubApp.getApp().getString(R.string.claimitem_addedit_save_sip_receipt) :
                SubApp.getApp().getString(R.string.claimitem_addedit_add_receipt)), this::saveToReceipts);
        configureActionButton(this.isCorporateCardChecked(), false);

        if(this.getIntent() != null){

            // The flag is only ever set to true here. It stays false when the extra is absent.
            if(this.getIntent().getBooleanExtra("isFromDashboardReceiptItem", false))
            {
                this.isFromDashboardReceiptItem=this.getIntent().getBooleanExtra("isFromDashboardReceiptItem", false);
            }

        }

        // In-progress items and items opened from a dashboard receipt highlight Receipts. All
        // others highlight Claims.
        if( this.instanceState.isSip() || this.isFromDashboardReceiptItem) {
            this.navBarControl.setHighlightedButton(NavBarButtonBarItem.RECEIPTS);
        } else {
            this.navBarControl.setHighlightedButton(NavBarButtonBarItem.CLAIMS);
        }
    }

    /**
     * Picks one of three modes. With a claim attached, confirm saves to receipts and both the menu
     * and the action button are disabled. In credit card mode, confirm saves the credit card item
     * and the menu is disabled. Otherwise either confirm saves to receipts or, when
     * applyConfirmAsActionButton is false, confirm has no handler and the menu is enabled instead.
     */
    public void configureActionButton(boolean applyConfirmAsActionButton, boolean canDisplayCreditCardSubmitButton) {

        if(this.instanceState.isClaimAttached()) {

            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::saveToReceipts);

            //only allow saving to the claim
            navBarControl.enableMenu(false);
            navBarControl.enableActionButton(false);
        }
        else if(canDisplayCreditCardSubmitButton) {
            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::saveCreditCardItem);

            navBarControl.enableMenu(false);
        } else {
            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, applyConfirmAsActionButton ? this::saveToReceipts : null);
            navBarControl.enableMenu(!applyConfirmAsActionButton);
        }
    }

    private void saveToReceipts(View view){
        // The corporate card preference is written and focus cleared before the save click runs.
        this.updateCorporateCardPrefference();
        this.clearCurrentFocus();


        this.imageButtonSaveClick();
    }

    @Override
    public ClaimItemStateService getInstanceState() {
        return instanceState;
    }

    public ReceiptDbm getReceiptDbm() {
        return receiptDbm;
    }

    public void setReceiptDbm(ReceiptDbm receiptDbm) {
        this.receiptDbm = receiptDbm;
    }

    public ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> getReceiptCoordinatorService() {
        return receiptCoordinatorService;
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
        // SIP items get the approver, VAT and attendee rules even before attachment, because the
        // early return below would otherwise leave them with no rules at all.
        if(instanceState.isSip()) {
            registerValidationForProjectApprover();
            registerValidationForVatAmount();
            registerValidationForAttendees();
        }
        // The corporate card checkbox is read once, here, so ticking or clearing it later does not
        // change which rules were registered. It must already exist when this runs.
        if(instanceState.isSip() || instanceState.isAcr() || isCorporateCardChecked() || routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM) {
            // receipt workflow items get the full validation only once attached to a claim
            if(!instanceState.isClaimAttached()) {
                return;
            }
        }
        validStateNotifier.registerView(spinnerCategory, v-> hasSpinnerSelection((FormListRowCategory) v),  "The category is mandatory");
        validStateNotifier.registerView(ciDatePicker, v->((FormListRowDatePicker)v).isSet(),  "The date is mandatory");
        // A hidden amount row with visible mileage units passes, leaving the mileage units and
        // mileage rate rules below to do the check.
        validStateNotifier.registerView(editTextAmount,  v-> {
            if(!isAmountViewVisible() && isMileageUnitsVisible()) {
                return true;
            }
            return hasText((FormListRowEditText)v);
        },  "The amount is mandatory");
        validStateNotifier.registerView(editDescription, v-> hasText((FormListRowEditText)v),  "The description is mandatory");
        validStateNotifier.registerView(editExtraDetail, v-> !isExtraDetailVisible() || hasText((FormListRowEditText)v),  "Extra detail is mandatory");
        validStateNotifier.registerView(spinnerClient, v-> hasSpinnerSelection((FormListRowSpinner) v),  "The client is mandatory");
        validStateNotifier.registerView(spinnerSubclient, v-> hasSpinnerSelection((FormListRowSpinner) v), "The sub client is mandatory");
        validStateNotifier.registerView(spinnerVendor, v-> hasSpinnerSelection((FormListRowSpinner) v),  "The vendor is mandatory");
        validStateNotifier.registerView(spinnerSubVendor, v-> hasSpinnerSelection((FormListRowSpinner) v), "The sub vendor is mandatory");

        validStateNotifier.registerView(editTravelFrom, v-> !isTravelVisible() || hasText((FormListRowEditText)v),  "From is mandatory");
        validStateNotifier.registerView(editTravelTo, v-> !isTravelVisible() || hasText((FormListRowEditText)v),  "To is mandatory");
        validStateNotifier.registerView(editMileageunits, v-> !isMileageUnitsVisible() || hasNumber((FormListRowEditText)v),  "The mileage units is mandatory");
        validStateNotifier.registerView(spinnerMileageRate, v-> !isMileageUnitsVisible() || hasSpinnerSelection((FormListRowSpinner) v),  "The mileage rate is mandatory");
        // The rate is required only while the V1 per diem layout is visible and the per diem
        // service is not V3. In every other case the row passes.
        validStateNotifier.registerView(spinnerPerDiemRate, v -> {
            if (getLinearLayoutPerDiemV1().getVisibility() == View.VISIBLE) {
                if(getPerDiemService().isPerDiemV3()){
                    return true;
                } else {
                    return hasSpinnerSelection((FormListRowSpinner) v);
                }
            }
            else return true;
        },  "The per diem rate is mandatory");
        validStateNotifier.registerView(editSpendUnits, v-> !isPerUnitVisible() || hasText((FormListRowEditText) v), "The spend units is mandatory.");
        // Same condition as the per diem rate. The value must also parse to a number above zero,
        // not just be non-empty.
        validStateNotifier.registerView(editTextPerDiemUnits, v -> {
            if (getLinearLayoutPerDiemV1().getVisibility() == View.VISIBLE) {
                if(getPerDiemService().isPerDiemV3()){
                    return true;
                } else {
                    return hasNumber((FormListRowEditText) v);
                }
            }
            else return true;
        },  "The per diem units is mandatory");
        registerValidationForProjectApprover();
        registerValidationForVatAmount();
        registerValidationForAttendees();
        // co2Service is used each time validation runs, not at registration, so it must be
        // non-null by then.
        validStateNotifier.registerView(spinnerCo2Vehicle, v-> !co2Service.isCo2Car() || hasSpinnerSelection((FormListRowSpinner) v),  "The vehicle is mandatory");
    }

    private void registerValidationForProjectApprover() {
        validStateNotifier.registerView(spinnerClientApprovers, v-> !isLineItemApproverVisible() || hasSpinnerSelection((FormListRowSpinner) v),  "The approver is mandatory");
        validStateNotifier.registerView(spinnerClientAccountsClerk, v-> !isLineItemAccountsVisible() || hasSpinnerSelection((FormListRowSpinner) v),  "The accounts clerk is mandatory");
    }

    private void registerValidationForVatAmount() {
        // The message is built once, at registration, from the custom label for "vatrate.title". A
        // label change made later is not picked up by this rule.
        validStateNotifier.registerView(textVatAmount, v-> validation.validateVatAmount(this),  new CustomLabelService().applyStringLabel("vatrate.title", SubApp.getApp().getString(R.string.validation_vat_out_of_range)));
    }

    private void registerValidationForAttendees() {
        // Visibility is checked when the rule runs, so attendees are required only while the row
        // is shown.
        validStateNotifier.registerView(editNoOfAttendees, v-> editNoOfAttendees.getVisibility() != View.VISIBLE || hasText((FormListRowEditText)v),  new CustomLabelService().applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.no_of_attendee_alert)));
    }

    /**
     * Unlike hasNumber, nothing is trimmed, so text made only of spaces counts as present.
     */
    private boolean hasText(FormListRowEditText edit) {
        String editValue = edit.getText();
        return editValue != null && editValue.length() > 0;
    }

    /**
     * Trims the text and parses it with 0.00 as the fallback. Anything not above zero fails: "0"
     * and "-3" return false, "12.5" returns true.
     */
    private boolean hasNumber(FormListRowEditText edit) {
        String editValue = edit.getText();
        if (editValue != null && editValue.length() > 0) {
            double numberValue = NumberHandlerDao.safeMoneyStringToDouble(editValue.trim(), 0.00);
            if(numberValue > 0.00) {
                return true;
            }
        }
        return false;
    }

    /**
     * A spinner that is not visible always counts as selected. Only a visible spinner with a
     * position below zero fails.
     */
    private boolean hasSpinnerSelection(FormListRowSpinner spinner) {
        if(spinner.getVisibility() == View.VISIBLE) {
            int position = spinner.getSelectedItemPosition();
            if (position < 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isCorporateCardChecked() {
        return isCorporateCardCheckbox.isChecked();
    }

    public void backToHomeFromReceiptWorkflow(Activity activity) {
        // SIP items return to the receipts list and all others go home. NEW_TASK with CLEAR_TASK
        // empties the back stack, so Back cannot reopen this form.
        Intent intent = instanceState.isSip() ? new Intent(activity, ReceiptsActivity1.class) : new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This extra is set for both destinations.
        intent.putExtra("receiptSavedForCC", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The spinner is set only when the currency of the stored "countryCode" country is among the
     * possible currencies. Otherwise the selection and predictedCurrencyId are left unchanged.
     */
    public void setCurrencyFromPossibleCurrencies(List<PossibleCurrency> possibleCurrencies) {
        String countryISOCode = MemoryUtil.get("countryCode", String.class);
        if(countryISOCode != null && !countryISOCode.isEmpty()) {
            Long countryID = MasterData.getCountriesByISOCode().get(countryISOCode).getId();
            if (countryID != null) {
                Country recordCountry = MasterData.getCountriesById().get(countryID);
                if (recordCountry != null) {
                    Long currencyID = recordCountry.getCurrencyId();
                    if (currencyID != null) {
                        Currency recordCurrency = MasterData.getCurrenciesById().get(currencyID);
                        if (recordCurrency != null) {
                            String countryCurrencyISOCode = recordCurrency.getCurrencyCode();
                            for (PossibleCurrency possibleCurrency : possibleCurrencies) {
                                // The first match sets the spinner and refreshes the FX rate, and
                                // the loop stops. Codes are compared without regard to case.
                                if (possibleCurrency.getCurrencyCode().equalsIgnoreCase(countryCurrencyISOCode)) {
                                    HashMap<String,String> masterSpinnerCurrencyNameId = MasterData.getCurrenciesNameId();
                                    predictedCurrencyId = currencyID;
                                    // The name map is keyed by the currency id as a string. The
                                    // adapter is then searched by that name to find the position.
                                    spinnerCurrency.setSelection(adapterCurrency.getPosition(masterSpinnerCurrencyNameId.get(predictedCurrencyId.toString())));
                                    callFxRate();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * categoryId is unboxed by Long.toString, so it must not be null. An id with no name in the
     * map leaves the category unchanged.
     */
    public void setCategoryFromPrediction(Long categoryId){
        HashMap<String, String> masterSpinnerCategoryPosId = MasterData.getCategoriesPositionId();
        String categoryName = masterSpinnerCategoryPosId.get(Long.toString(categoryId));
        if(categoryName != null && !categoryName.isEmpty()){
            int categorySpinnerPosition = adapterCategorySpinner.getPosition(categoryName);
            this.spinnerCategory.setSelection(categorySpinnerPosition);
        }
    }

    private void onCategoryPolicyClick(){
        LayoutInflater inflaterCategoryPolicy = this.getLayoutInflater();
        View categoryPolicyWindow = inflaterCategoryPolicy.inflate(R.layout.category_policy_window,null);
        ImageView categoryPolicyWindowCloseBtn = (ImageView) categoryPolicyWindow.findViewById(R.id.category_policy_close_btn);

        TextView categoryPolicyText = (TextView) categoryPolicyWindow.findViewById(R.id.category_policy_text);
        Category selectedCategoryItem = (Category) spinnerCategory.getSelectedItem();

        // The dialog is shown first and filled in afterwards. The policy text is set only when
        // both the text view and the close button were found in the layout.
        AlertDialogUtil.showWindowDialog(categoryPolicyWindow, this, categoryPolicyWindowCloseBtn);

        if(categoryPolicyText != null && categoryPolicyWindowCloseBtn != null){
            categoryPolicyText.setText(selectedCategoryItem.getPolicy());
        }
    }

    public ValidStateNotifier getValidStateNotifier(){
        return this.validStateNotifier;
    }

    public Activity getActivity(){
        return this;
    }

    /**
     * This screen always reports false.
     */
    public boolean isApprover(){
        return false;
    }

    /**
     * Downloads the receipts for the selected claim item while a non-cancelable progress dialog
     * shows fetchReceiptMessage.
     */
    private class LoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String, String, Void> {

        private final ProgressDialog dialog = AlertDialogUtil.CreateProgressDialog(ExpClaimItemsAddEditActivity.this);
        private String strReceiptPathInAmazonS3 = null;
        boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;

        public LoadFetchApprovalsReceiptsFromAmazonS3(String strReceiptPathInAmazonS3) {
            this.strReceiptPathInAmazonS3 = strReceiptPathInAmazonS3;
        }

        @Override
        protected void onPreExecute() {
            // Keeps the screen on so the device does not sleep during the download. onPostExecute
            // clears the flag.
            ExpClaimItemsAddEditActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.dialog.setMessage(fetchReceiptMessage);
            this.dialog.setCancelable(false);
            // A failure to show the dialog is logged, and the fetch still goes ahead.
            try {
                this.dialog.show();
            }
            catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit fetch show dialog box error");
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();
                boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil.fetchReceiptsServer(strReceiptPathInAmazonS3, instanceState.getSelectedClaimItemPk(), "ClaimItem", "1");
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit fetch receipts error");
                boolFetchApprovalsReceiptsFromAmazonS3 = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // The screen flag is cleared whether or not the fetch succeeded.
            ExpClaimItemsAddEditActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Dismiss the progress dialogue box after the work is done
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                }
                catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit fetch dismiss dialog box error");
                }
            }
            // Only after a successful fetch are the receipts read back from the local database by
            // claim item pk, handed to the coordinator, and the form state reloaded. On failure
            // nothing is added and no message is shown.
            if (boolFetchApprovalsReceiptsFromAmazonS3) {
                ReceiptDbDao receiptDbDao = new ReceiptDbDao();
                List<ReceiptDbm> r = receiptDbDao.getReceipts("claimitempk",instanceState.getSelectedClaimItemPk(),
                        null, null, null, null, null, null );
                ExpClaimItemsAddEditActivity.this.receiptCoordinatorService.addAllReceipt(r);
                expensesEntryStateLoader();
            }
        }
    }
}
