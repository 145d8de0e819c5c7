package com.tellatec.WebexpensesUI3;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.core.widget.NestedScrollView;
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
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncGetMapSnapshot;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.VehicleSizeAndFuel;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemAddEditValidationService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.DestinationStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ValidStateNotifier;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.vision.AutoVisionService;
import java.util.HashMap;
import java.util.List;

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
    private int intEntryCount;
    private int intCurrentCount;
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

    private boolean initialState;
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
    private boolean isCompanyLockDistanceVerificationEnabled;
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


}
