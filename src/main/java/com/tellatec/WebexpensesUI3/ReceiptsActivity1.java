/*
 * Lists the user's receipts and lets them add new ones from the camera or the gallery, turning
 * each picked image into a local JPEG file plus a ReceiptDbm row that is then handed to a
 * background upload task. When the activity is opened to attach receipts (intent extra "check"
 * equal to 1) it returns the chosen ReceiptDbm through MemoryUtil under "receipt_selected" and a
 * result code, and may first merge a draft claim item after the user resolves field conflicts in a
 * popup. Otherwise the user can select receipts to import into a claim, swipe to delete them, or
 * open one for viewing or editing. The public receiptList and modelsCheckBoxStatus fields are
 * parallel lists: the selection flag at index i belongs to the receipt at index i, and every
 * append here adds to both. The merge flow runs onAttachClicked, then the conflict fetch, then the
 * popup sets draftClaimItemMergeAction, and then attachReceiptToClaimItem reads that action.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.DraftConflictListAdapter;
import com.tellatec.WebexpensesUI3.customListAdapter.ReceiptListAdapter;
import com.tellatec.WebexpensesUI3.db.ClaimItemDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncFetchDraftClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncFetchDraftClaimItemConflicts;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadOneReceiptToAmazon;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncOfDeleteReceiptAmazon;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncErrorCallback;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncPostExecuteCallback;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.CategoryDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DraftClaimItemMergeException;
import com.tellatec.WebexpensesUI3.rewrite.models.DraftClaimItemConflict;
import com.tellatec.WebexpensesUI3.rewrite.models.DraftClaimItemMergeAction;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.DraftClaimItemMergeService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptImportService;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptMetaDataService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.CameraUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.SyncManagerUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The OnReceiptListener callback is onReceiptClick, which opens the tapped receipt by its position
 * in receiptList.
 */
public class ReceiptsActivity1 extends BaseActivity implements ReceiptListAdapter.OnReceiptListener {

    RecyclerView receiptsRecyclerView;
    /**
     * Row id from the "rowId" extra in attach mode; a gallery pick that matches a stored receipt
     * is returned only when that receipt's row id equals this value.
     */
    String claimOrItemRowId;
    String receiptLabel;
    ReceiptListAdapter receiptListAdapter;
    /**
     * Receipts shown by the adapter; deleteReceipt swaps in a new list instance, and setView then
     * rebuilds the adapter so it points at the current one.
     */
    public List<Receipt> receiptList;
    /**
     * Selection flags in the same order as receiptList; getSelectedReceipts and
     * blockImportButtonForCCSource map each flag back to a receipt by its index.
     */
    public List<Model> modelsCheckBoxStatus;

    /**
     * True only when the intent extra "check" is 1; it hides select-all, disables swiping, and
     * makes camera and gallery results go back to the caller instead of into the list.
     */
    public boolean isFromExpense;
    private TextView receipts_nolisttext;
    /**
     * File the camera writes into, made by getOutputMediaFile; its absolute path is copied into
     * imagePath before the camera starts.
     */
    private File image;
    /**
     * MediaStore columns read from a picked image; only the DATA column is read, to get the file
     * path.
     */
    private String[] projection = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.ORIENTATION
    };
    /**
     * Path of the image being processed. In the gallery handler, null means the result still has
     * to be copied out of its content URI, and a set path means the local file is ready to be
     * stored.
     */
    private String imagePath;
    /**
     * Shared with other code through the public field; this class never calls it.
     */
    public ReceiptMetaDataService receiptMetaDataService = new ReceiptMetaDataService();

    private static final int REQUEST_TO_UPDATE_RECEIPT_METADATA = 200;
    private static final int RESULT_TO_RECEIPT_UPDATED_CLAIM_ITEM = 202;
    /**
     * Time in milliseconds when the camera was launched, used to look up MediaStore rows added
     * after it.
     */
    private Long dateImageAdded;
    private static final int REQUEST_TO_GALLERY = 102, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100, RESULT_TO_RECEIPT = 11;
    /**
     * File name of the last camera image, set as a side effect of getOutputMediaFile and saved
     * with imagePath in preferences.
     */
    private String imageName;
    private boolean fromDashboard = false;

    /**
     * Claim item passed in as "ClaimItem"; it is the merge target when a draft claim item is
     * combined with it.
     */
    private ClaimItemFormWsm claimItemFormWsm;
    private boolean isClaimantJourney = false;

    private ClaimItemDbAdapter mClaimItemDbHelper;
    public final static int SELECT_PICTURE = 1;
    /**
     * Chooses the gallery (true) or the camera (false), both in clickCameraOrGallery and again
     * after a permission grant.
     */
    private boolean galleryPermissionCheck = false;
    /**
     * Set while a content-URI image is copied locally and handleResultFromGallery calls itself, so
     * the nested call takes the local-file branch and does not copy again.
     */
    private boolean isCloudImage = false;
    /**
     * Extra "CLAIM_ITEM_ADD_GALLERY": the activity opens straight into the gallery picker and
     * finishes once the pick is stored or when the result has no data.
     */
    private boolean isCIAddGallery = false;
    private FragmentManager fragmentManager;
    private ReceiptActivity_RepositoryFragment repositoryFragment;

    /**
     * Paths already attached to the caller's item; picking one of them shows attachedAlert instead
     * of returning it.
     */
    List<String> imageCheckList = new ArrayList<>();

    private String conflictDescription;
    private String conflictClaimItemButton;
    private String conflictReceiptButton;
    private String conflictClaimItemHeader;
    private String conflictReceiptHeader;
    private String receiptAlreadyAttachedMessage;
    private String cannotAttachReceiptMessage;
    private RoutePathEnum routePathEnum;
    /**
     * UNDEFINED means the user has made no usable choice, and closing the conflict popup then does
     * nothing; MERGE and RECEIPT_OVERWRITES_TARGET make attachReceiptToClaimItem fetch and merge
     * the draft.
     */
    private DraftClaimItemMergeAction draftClaimItemMergeAction = DraftClaimItemMergeAction.UNDEFINED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isCIAddGallery must be read before setIntentExtras, because that method launches the
        // gallery picker at once when the flag is set.
        super.onCreate(savedInstanceState);
        isCIAddGallery = getIntent().getBooleanExtra("CLAIM_ITEM_ADD_GALLERY", false);
        routePathEnum = RoutePathEnum.fromIntent(getIntent());
        setIntentExtras();

        setContentView(R.layout.receipts_main1);
        applyCustomLabel();

        mClaimItemDbHelper = new ClaimItemDbAdapter(this);
        // The adapter opened here stays open until onDestroy closes it; populateView reopens it if
        // it has been set to null.
        mClaimItemDbHelper.open();

        populateView();

        // onPostResume also calls sync, so on a fresh start sync runs twice: once here and once
        // after the first resume.
        sync();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, including the return from the camera, the gallery or the image
        // viewer.
        sync();
    }

    @Override
    protected void onDestroy() {
        if (mClaimItemDbHelper != null) {
            mClaimItemDbHelper.close();
            // Set to null so a later populateView opens a new adapter instead of using a closed
            // one.
            mClaimItemDbHelper = null;
        }
        super.onDestroy();
    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();
        // Nested calls apply two label keys to one string: the inner call applies "claim.title"
        // and the outer call applies "claim.receipts" to what the inner call returned.
        conflictDescription = customLabelService.applyStringLabel("claim.receipts",
                customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.conflicts_description)));
        conflictClaimItemHeader = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.conflicts_claimitem_header));
        conflictReceiptHeader = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.conflicts_receipt_header));
        conflictClaimItemButton = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.conflicts_claimitem_button));
        conflictReceiptButton = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.conflicts_receipt_button));
        // Here the order is reversed: "claim.receipts" is applied first, then "claim.title".
        receiptAlreadyAttachedMessage = customLabelService.applyStringLabel("claim.title",
                customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.rec_already_attached_select_another)));
        receiptLabel = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.rec_refreshing_receipts));
        cannotAttachReceiptMessage = customLabelService.applyStringLabel("claim.title",
                customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.rec_attached_cannot_attach))
        );
    }

    private void setIntentExtras() {
        Intent intent = getIntent();
        // With no intent, every flag keeps its default and the activity runs in list mode.
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("receiptsFromDashboard")) {
            fromDashboard = getIntent().getBooleanExtra("receiptsFromDashboard", false);
        }

        // -1 is the default when "check" is absent, so only an explicit 1 turns on attach mode.
        int value = intent.getIntExtra("check", -1);
        if (value == 1) {
            isFromExpense = true;
            // getStringArrayListExtra returns null when "imagelist" is absent, which is why every
            // later use of imageCheckList checks it for null.
            imageCheckList = intent.getStringArrayListExtra("imagelist");
            claimOrItemRowId = intent.getStringExtra("rowId");
        }
        if (isCIAddGallery) {
            galleryPermissionCheck = true;
            // Starts the picker during onCreate, before the layout is set; the result arrives
            // later under REQUEST_TO_GALLERY.
            clickCameraOrGallery();
        }

        claimItemFormWsm = intent.getParcelableExtra("ClaimItem");
        isClaimantJourney = intent.getBooleanExtra("isClaimantJourney", false);
    }

    private void setSelectAllVisibility() {
        RelativeLayout selectAllRL = findViewById(R.id.receipt_check_and_select);
        // Select-all is shown only in list mode and only when there is at least one receipt.
        if (isFromExpense || (this.receiptList == null || this.receiptList.size() == 0)) {
            selectAllRL.setVisibility(View.GONE);
        } else {
            selectAllRL.setVisibility(View.VISIBLE);
        }
    }

    private void populateView() {
        if (mClaimItemDbHelper == null) {
            mClaimItemDbHelper = new ClaimItemDbAdapter(this);
            mClaimItemDbHelper.open();
        }

        if (!isFromExpense) {
            // The select-all listener is installed only in list mode; in attach mode the row is
            // hidden and has no handler.
            findViewById(R.id.receipt_select_all_checkbox).setOnClickListener((View v) -> {
                //If everything is selected the clicking on the checkbox unselects all items
                boolean areAllSelected = true;
                // One pass both selects every unchecked model and finds out whether all of them
                // were already checked. Example: flags [true, false, true] become [true, true,
                // true] with areAllSelected false, so the box ends up checked. Flags [true, true,
                // true] leave areAllSelected true, and the second loop clears all of them.
                for (Model model : modelsCheckBoxStatus) {
                    if (!model.isSelected()) {
                        //Set to true, the unselected items to batch process
                        model.setSelected(true);
                        //At least one item is unselected
                        areAllSelected = false;
                    }
                }
                //Case when everything was selected
                if (areAllSelected) {
                    for (Model model : modelsCheckBoxStatus) {
                        model.setSelected(false);
                    }
                }
                CheckBox selectAllCheckBox = findViewById(R.id.receipt_select_all_checkbox);
                // With an empty model list areAllSelected stays true, so nothing changes and the
                // box is set unchecked.
                selectAllCheckBox.setChecked(!areAllSelected);

                receiptListAdapter.notifyDataSetChanged();
                // The import button depends on both the selection and the payment methods of the
                // selected receipts, so it is recomputed after each toggle.
                handleImportButtonEnabledState(blockImportButtonForCCSource(receiptList, modelsCheckBoxStatus));
            });
        }

        fragmentManager = getSupportFragmentManager();
        // In claim-item gallery mode refresh is false, so an existing fragment instance is kept
        // instead of replaced.
        setUpRepositoryFragment(!isCIAddGallery);
    }

    public void updateSelectAllCheckBox(List<Model> modelsCheckBoxStatus) {
        // An empty list leaves the box unchecked. Otherwise it is checked only if no model is
        // unselected, and the loop stops at the first unselected one.
        boolean isAllSelected = false;
        if (modelsCheckBoxStatus.size() > 0) {
            isAllSelected = true;
            for (Model modelInd : modelsCheckBoxStatus) {
                if (!modelInd.isSelected()) {
                    isAllSelected = false;
                    break;
                }
            }
        }
        CheckBox selectAllCheckBox = findViewById(R.id.receipt_select_all_checkbox);
        selectAllCheckBox.setChecked(isAllSelected);
    }

    private boolean allowClaimCreateFromReceipt() {
        // A null company or a null AttachmentsAtClaimItem flag counts as false. This flag gates
        // both importing from receipts and the draft-merge flow.
        return MasterData.getCompany() != null &&
                MasterData.company.getAttachmentsAtClaimItem() != null &&
                MasterData.company.getAttachmentsAtClaimItem();
    }

    private ArrayList<String> getReceiptGuidList() {
        ArrayList<String> receiptGuidList = new ArrayList<>();

        // GUIDs come back in the order of the selection flags, which matches the order of
        // receiptList.
        for (Receipt selectedReceipt : getSelectedReceipts()) {
            receiptGuidList.add(selectedReceipt.getGuid());
        }
        return receiptGuidList;
    }

    private void activatePageWithReceiptGuids(Class cls, ArrayList<String> receiptGuidList) {
        // A null receiptList passes this check; only a list that exists and is empty stops here
        // without a message.
        if (receiptList != null && receiptList.size() == 0) {
            return;
        }

        if (receiptGuidList.size() > 0) {
            // The import screen opens only with a connection; with no selection the user gets an
            // alert instead.
            if (BaseActivity.checkInternetConnection()) {
                ReceiptImportService.showImportActivity(this, receiptGuidList, false);
            } else {
                displayAlertForAbsenceOfInternetConnection();
            }
        } else {
            displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_no_selection), false, null);
        }
    }

    public void setReceiptsRecyclerView(RecyclerView receiptsRecyclerView) {
        this.receiptsRecyclerView = receiptsRecyclerView;
    }

    /**
     * Needs receiptsRecyclerView and receipts_nolisttext to be set through their setters first,
     * because this method dereferences both.
     */
    public void setView() {
        //Initialise the list if it is null
        if (receiptList == null) {
            receiptList = new ArrayList<>();
        }

        // A new adapter on each call keeps the RecyclerView bound to the current receiptList
        // instance after a list swap.
        receiptListAdapter = new ReceiptListAdapter(receiptList, this, this);
        receiptListAdapter.setReceiptList(receiptList);
        receiptsRecyclerView.setHasFixedSize(true);
        receiptsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        receiptsRecyclerView.setAdapter(receiptListAdapter);
        RecyclerViewUtil.addDivider(this, receiptsRecyclerView);
        RecyclerViewUtil.addFooter(this, receiptsRecyclerView);

        setReceiptListCount(receiptList.size());

        setSelectAllVisibility();
        receiptsRecyclerView.setVisibility(View.VISIBLE);

        // The null check here can never match, because receiptList was set to a new list at the
        // top when it was null.
        if (receiptList == null || receiptList.size() == 0) {
            receipts_nolisttext.setVisibility(View.VISIBLE);
            if (isFromExpense) {
                // Only attach mode replaces the empty-list text; list mode keeps the text from the
                // layout.
                receipts_nolisttext.setText(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.no_receipt_to_attach_msg)));
            }
            applyCustomLabel();
        } else {
            Log.d("Receipts", "total images are " + receiptList.size());
            receipts_nolisttext.setVisibility(View.GONE);
        }
    }

    private void setUpRepositoryFragment(boolean refresh) {
        // An existing fragment is reused only when refresh is false.
        if (repositoryFragment == null || refresh) {
            repositoryFragment = new ReceiptActivity_RepositoryFragment();
        }

        Set<String> receiptGUIDs = null;
        // Receipt GUIDs the caller has already attached are passed to the fragment as a set; the
        // set is null when the extra is absent.
        if (getIntent().hasExtra("attached_receipt_guids")) {
            List<String> receiptGUIDList = getIntent().getStringArrayListExtra("attached_receipt_guids");
            receiptGUIDs = new HashSet<>(receiptGUIDList);
        }

        getIntent().getStringArrayListExtra("imagelist");
        // The fragment gets a supplier that returns this activity, plus the refresh flag and the
        // attached GUIDs, before it is placed in the receipts_list_fragment container.
        repositoryFragment.init(() -> {
            return this;
        }, refresh, receiptGUIDs);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.receipts_list_fragment, repositoryFragment);
        ft.commit();
    }

    public void attachedAlert() {
        AlertDialog.Builder alert = AlertDialogUtil.build(this);
        alert.setMessage(cannotAttachReceiptMessage);
        // OK only dismisses the dialog; the activity stays open so another image can be picked.
        alert.setPositiveButton("OK", (dialog, whichButton) -> {

        });
        alert.show();
    }

    private void clickCameraOrGallery() {
        String state = Environment.getExternalStorageState();
        // Both camera and gallery require external storage in the MEDIA_MOUNTED state; any other
        // state is shown in a cancelable dialog and nothing is launched.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("External Storage (SD Card) required.\n\nCurrent state: " + state)
                    .setCancelable(true).create();
            dialog.show();
        } else {
            try {
                // When canUseCamera returns false nothing is launched here; the answer comes back
                // to onRequestPermissionsResult under cameraRequestCode, which reads
                // galleryPermissionCheck to choose the action.
                if (PermissionsUtil.canUseCamera(this, getApplicationContext())) {
                    if (galleryPermissionCheck) {
                        Intent intents = new Intent(Intent.ACTION_GET_CONTENT,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Multiple selection can make the result carry ClipData instead of a
                        // single URI; handleResultFromGallery handles both.
                        intents.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        // The request code tells onActivityResult whether the pick is for a claim
                        // item (REQUEST_TO_GALLERY) or for this list (SELECT_PICTURE).
                        startActivityForResult(intents, isCIAddGallery ? REQUEST_TO_GALLERY : SELECT_PICTURE);
                    } else {
                        cameraCaptureWithoutPermissionCheck();
                    }
                }
            } catch (Throwable t) {
                ErrorLogger.log(t, "Receipts activity click camera error");
                toast(SubApp.getApp().getString(R.string.rec_device_not_support_for_image_capture));
            }
        }
    }

    private void cameraCaptureWithoutPermissionCheck() {
        try {
            // getOutputMediaFile is called twice, and each call sets imageName again; the second
            // call's file and name are the ones used. If it returns null, the previous image and
            // path are kept.
            if (getOutputMediaFile() != null) {
                this.image = getOutputMediaFile();
            }
            if (this.image != null) {
                this.imagePath = this.image.getAbsolutePath();
            }
            // The path and name go to preferences before the camera starts, so
            // handleResultFromCamera can restore them when imagePath comes back empty.
            savePreferences();
            // Recorded just before launch so the MediaStore lookup in handleResultFromCamera can
            // limit itself to rows added after this moment.
            dateImageAdded = System.currentTimeMillis();
            startActivityForResult(CameraUtil.getCameraIntent(this, image), CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (Throwable t) {
            ErrorLogger.log(t, "Receipts activity camera capture without permission error");
            toast(SubApp.getApp().getString(R.string.rec_device_not_support_for_image_capture));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the camera permission request code is handled; results for any other code are
        // ignored.
        switch (requestCode) {
            case PermissionsUtil.cameraRequestCode:
                // Every requested permission must be granted. An empty result array means the
                // request was cancelled.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                // If the single or multiple requests is granted show camera
                if (granted && !galleryPermissionCheck) {
                    cameraCaptureWithoutPermissionCheck();
                } else if (granted && galleryPermissionCheck) {
                    // After a grant, the gallery opens with ACTION_PICK under the same request
                    // code as clickCameraOrGallery, without the multiple-selection extra.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), isCIAddGallery ? REQUEST_TO_GALLERY : SELECT_PICTURE);
                }
                break;
        }
    }

    /**
     * Returns null when storage is not mounted or the directory cannot be created, and sets
     * imageName as a side effect. Names follow IMG_yyyyMMdd_HHmmss.jpg, which resolves to the
     * second, so two calls in the same second produce the same name.
     */
    private File getOutputMediaFile() {
        File mediaFile = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = new File(ReceiptUtil.getDirectoryPath(false));
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("Receipts", "Failed to create directory");
                    return null;
                }
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            this.imageName = "IMG_" + timeStamp + ".jpg";
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + this.imageName);
        }
        return mediaFile;
    }

    private List<Receipt> getSelectedReceipts() {
        List<Receipt> receiptDbmModels = new ArrayList<>();
        // Each selected flag is mapped to the receipt at the same index, found with indexOf on the
        // model list.
        for (Model model : modelsCheckBoxStatus) {
            if (model.isSelected()) {
                receiptDbmModels.add(receiptList.get(modelsCheckBoxStatus.indexOf(model)));
            }
        }
        return receiptDbmModels;
    }

    private void onAttachClicked() {
        // When opened from the dashboard, the attach action does nothing.
        if (fromDashboard) {
            return;
        }
        List<String> receiptGuids = getReceiptGuidList();
        if (receiptGuids.size() == 0) {
            displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_no_selection), false, null);
        } else if (allowMergeFromReceipt()) {
            // Conflicts are fetched only for a single receipt. With several receipts the action is
            // TARGET_UNCHANGED, so attachReceiptToClaimItem skips the draft fetch and returns the
            // plain result.
            if(receiptGuids.size() == 1) {
                new AsyncFetchDraftClaimItemConflicts(
                        this,
                        receiptGuids.get(0),
                        claimItemFormWsm,
                        wsm -> draftClaimItemConflictsComplete(wsm),
                        () -> handleConflictsError())
                        .execute();
            } else {
                draftClaimItemMergeAction = DraftClaimItemMergeAction.TARGET_UNCHANGED;
                attachReceiptToClaimItem();
            }
        } else {
            // Without merge support (claimant journey, or the company flag off) the action is
            // reset to UNDEFINED, so the plain result is returned.
            draftClaimItemMergeAction = DraftClaimItemMergeAction.UNDEFINED;
            attachReceiptToClaimItem();
        }
    }

    private boolean allowMergeFromReceipt() {
        // Merging is allowed only outside the claimant journey and only when the company allows
        // attachments at claim item.
        return !isClaimantJourney && allowClaimCreateFromReceipt();
    }

    private void draftClaimItemConflictsComplete(ListDTOWsm<DraftClaimItemConflict> workSchedConflictsListDTOWsm) {
        // A null wrapper, a null list or an empty list all count as no conflicts and lead straight
        // to a MERGE.
        if(workSchedConflictsListDTOWsm != null &&
                workSchedConflictsListDTOWsm.getList() != null &&
                workSchedConflictsListDTOWsm.getList().size() > 0
        ) {
            showDraftClaimItemConflicts(workSchedConflictsListDTOWsm.getList());
        } else {
            // No Conflicts present, user preference unused
            draftClaimItemMergeAction = DraftClaimItemMergeAction.MERGE;
            attachReceiptToClaimItem();
        }
    }

    private void handleConflictsError() {
        // The dialog is posted to the UI thread whatever thread the error callback runs on.
        // Nothing is attached afterwards, and the user can tap attach again.
        runOnUiThread(() -> {
            CustomLabelService customLabelService = new CustomLabelService();
            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setCancelable(false);
            builder.setMessage(customLabelService.applyLabels(SubApp.getApp().getString(R.string.conflicts_failed_to_retrieve)));
            builder.setPositiveButton("OK",
                    (dialogInterface, differentNumber) -> {});
            builder.show();
        });
    }

    private void conflictPopupClosed() {
        // Every dismissal comes here, including the close button. Because
        // showDraftClaimItemConflicts resets the action to UNDEFINED first, closing without a
        // choice, or choosing while offline, attaches nothing.
        if(!draftClaimItemMergeAction.equals(DraftClaimItemMergeAction.UNDEFINED)) {
            attachReceiptToClaimItem();
        }
    }

    private Point getPopupDimension(int wPercent, int hPercent) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The percentages are divided as doubles because 80/100 in integer math would be 0.
        // Example: a 1080 by 1920 display with 80 and 75 gives 864 by 1440.
        int width = (int) (displayMetrics.widthPixels * (wPercent/100.0));
        int height = (int) (displayMetrics.heightPixels * (hPercent/100.0));
        return new Point(width, height);
    }

    private void showDraftClaimItemConflicts(List<DraftClaimItemConflict> conflicts) {
        // Clears any earlier choice so that a dismissal with no new choice does not reuse it.
        draftClaimItemMergeAction = DraftClaimItemMergeAction.UNDEFINED;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupRootView = inflater.inflate(R.layout.draft_conflict_popup, null);
        // Conflicts where both sides are empty are removed before display, so the popup can show
        // fewer rows than were fetched.
        List<DraftClaimItemConflict> filteredConflicts = filterConflictList(conflicts);
        ListView conflictsList = popupRootView.findViewById(R.id.conflict_list);
        conflictsList.setAdapter(
                new DraftConflictListAdapter(this, filteredConflicts));

        Point p = getPopupDimension(80, 75);
        PopupWindow conflictsPopupWindow =
                new PopupWindow(popupRootView, p.x, p.y, true);
        conflictsPopupWindow.setOnDismissListener(() -> conflictPopupClosed());

        TextView titleTxt = popupRootView.findViewById(R.id.title);
        titleTxt.setText(SubApp.getApp().getString(R.string.conflicts_title));
        TextView descriptionText = popupRootView.findViewById(R.id.description);
        descriptionText.setText(conflictDescription);
        TextView claimHeader = popupRootView.findViewById(R.id.claim_item_header);
        claimHeader.setText(conflictClaimItemHeader);
        TextView receiptHeader = popupRootView.findViewById(R.id.receipt_header);
        receiptHeader.setText(conflictReceiptHeader);

        // Close button
        ImageView closeButton = popupRootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> {
            conflictsPopupWindow.dismiss();
        });

        // Use ClaimItem
        TextView leftButton = popupRootView.findViewById(R.id.use_claim_item_button);
        leftButton.setText(conflictClaimItemButton);
        // "Use claim item" leaves the claim item as it is (TARGET_UNCHANGED), so after the
        // dismissal the receipt is returned without a draft merge.
        leftButton.setOnClickListener(v -> {
            if (!BaseActivity.checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                //the user is expected to do a retry, so reset
                draftClaimItemMergeAction = DraftClaimItemMergeAction.UNDEFINED;
            } else {
                draftClaimItemMergeAction = DraftClaimItemMergeAction.TARGET_UNCHANGED;
            }

            conflictsPopupWindow.dismiss();
        });

        // Use Receipt
        TextView rightButton = popupRootView.findViewById(R.id.use_receipt_button);
        rightButton.setText(conflictReceiptButton);
        // "Use receipt" chooses RECEIPT_OVERWRITES_TARGET, which makes attachReceiptToClaimItem
        // fetch the draft and merge it over claimItemFormWsm.
        rightButton.setOnClickListener(v -> {
            if (!BaseActivity.checkInternetConnection()) {
                displayAlertForAbsenceOfInternetConnection();
                //the user is expected to do a retry, so reset
                draftClaimItemMergeAction = DraftClaimItemMergeAction.UNDEFINED;
            } else {
                draftClaimItemMergeAction = DraftClaimItemMergeAction.RECEIPT_OVERWRITES_TARGET;
            }

            conflictsPopupWindow.dismiss();
        });

        conflictsPopupWindow.setElevation(30f);

        // Centred over the activity's content root with no offset.
        conflictsPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    // Skips conflicts where both values are missing or empty
    private List<DraftClaimItemConflict> filterConflictList(List<DraftClaimItemConflict> conflicts) {
        List<DraftClaimItemConflict> filteredList = new ArrayList<>();
        for(DraftClaimItemConflict conflict : conflicts) {
            // Example: a draft value of "" and a target value of null is skipped; a draft value of
            // "" and a target value of "12.50" is kept.
            if((conflict.getDraftValue() == null || conflict.getDraftValue().isEmpty())
            && (conflict.getTargetValue() == null || conflict.getTargetValue().isEmpty())) {
                continue;
            }

            filteredList.add(conflict);
        }

        return filteredList;
    }

    private boolean isClaimItemUpdatedFromDraft() {
        // Only these two actions change the claim item; UNDEFINED and TARGET_UNCHANGED return the
        // plain RESULT_TO_RECEIPT.
        return draftClaimItemMergeAction.equals(DraftClaimItemMergeAction.MERGE) ||
                draftClaimItemMergeAction.equals(DraftClaimItemMergeAction.RECEIPT_OVERWRITES_TARGET);
    }

    private void getDraftClaimItem(
            String receiptGUID,
            IAsyncPostExecuteCallback<ClaimItemFormWsm> asyncPostExecuteCallback,
            IAsyncErrorCallback asyncErrorCallback
    ) {
        // The supplier that returns this activity is passed to the task; the result or the error
        // comes back through the two callbacks.
        new AsyncFetchDraftClaimItem(
                receiptGUID,
                asyncPostExecuteCallback,
                asyncErrorCallback,
                () -> {
                    return this;
        }).execute();
    }

    private void attachReceiptToClaimItem() {
        List<Receipt> selectedReceipt = getSelectedReceipts();
        List<ReceiptDbm> selectedReceiptDbm = new ArrayList<>();

        for (Receipt receipt : selectedReceipt) {
                selectedReceiptDbm.add(receipt.getReceiptDbm());
        }
        if (selectedReceipt.size() > 0) {

            // The selected rows are stored for the caller before any result is set, both on the
            // plain path and on the merge path.
            MemoryUtil.add("receipt_selected", selectedReceiptDbm);

            if(allowMergeFromReceipt() && isClaimItemUpdatedFromDraft()) {
                // Only the first selected receipt's draft is fetched. The merge actions are set
                // only on the single-receipt conflict path, so there is exactly one receipt here.
                getDraftClaimItem(
                        selectedReceipt.get(0).getGuid(),
                        draftClaimItemWsm -> {
                            try {
                                // When there is no draft, the plain result is returned and the
                                // claim item is left unchanged.
                                if(draftClaimItemWsm == null) {
                                    setResult(RESULT_TO_RECEIPT, new Intent());
                                    finish();
                                    return;
                                }
                                ClaimItemFormWsm updatedClaimItemWsm = new DraftClaimItemMergeService().handleMerge(
                                        draftClaimItemMergeAction,
                                        draftClaimItemWsm,
                                        claimItemFormWsm);
                                Intent intent  = new Intent();
                                intent.putExtra("UpdatedClaimItem", updatedClaimItemWsm);
                                // The merged claim item goes back in the "UpdatedClaimItem" extra
                                // under result code 202.
                                setResult(RESULT_TO_RECEIPT_UPDATED_CLAIM_ITEM, intent);
                                finish();
                            } catch(DraftClaimItemMergeException e) {
                                ErrorLogger.log(e,"Draft claim item merging error");
                                // If the merge fails, or the fetch fails in the callback below,
                                // the activity stays open and shows the same retrieval error.
                                showReceiptSaveInProgressDataError();
                            }
                        },
                        () -> {
                            showReceiptSaveInProgressDataError();
                        });
            } else {
                setResult(RESULT_TO_RECEIPT, new Intent());
                finish();
            }
        } else {
            displayAlertDialogOk(SubApp.getApp().getString(R.string.exp_ci_list_no_selection), false, null);
        }
    }

    private void showReceiptSaveInProgressDataError() {
        displayAlertDialogOk(new CustomLabelService().applyLabels(SubApp.getApp().getString(R.string.conflicts_failed_to_retrieve)), false, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case SELECT_PICTURE:
                //onActivityResult when a selection from gallery happens.
                imagePath = null;
                isCloudImage = false;
                handleResultFromGallery(resultCode, intent);
                break;
            case REQUEST_TO_UPDATE_RECEIPT_METADATA:
                // The image viewer leaves the updated receipts in MemoryUtil. When they are there,
                // receiptList is rebuilt from them in place; the selection flags are not touched.
                List<ReceiptDbm> allCloudReceiptList = MemoryUtil.get(JourneyKeyEnum.UPDATED_RECEIPTS.getKey(),
                        new ArrayList<ReceiptDbm>().getClass());
                if (allCloudReceiptList != null) {
                    receiptList.clear();
                    for (ReceiptDbm dbm : allCloudReceiptList) {
                        receiptList.add(new Receipt(dbm));
                    }
                }
                try {
                    // Any failure here, such as no fragment in the container or a fragment that is
                    // not a FragmentRefresh, is caught, and a new repository fragment is set up
                    // instead.
                    FragmentRefresh filterFragmentRefresher = (FragmentRefresh) getSupportFragmentManager().findFragmentById(R.id.receipts_list_fragment);
                    filterFragmentRefresher.RefreshImages();
                } catch (Exception e) {
                    setUpRepositoryFragment(!isCIAddGallery);
                }
                break;
            case REQUEST_TO_GALLERY:
                //onActivityResult when a selection from gallery in Claim Item Activity happens.
                imagePath = null;
                isCloudImage = false;
                // The request code itself is passed where the result code is expected.
                // handleResultFromGallery accepts REQUEST_TO_GALLERY whatever the result, and the
                // same value selects its claim-item ending, which stores the pick in MemoryUtil
                // and finishes.
                handleResultFromGallery(requestCode, intent);
                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE: {
                handleResultFromCamera(resultCode);
                break;
            }
            case 10:
            case RESULT_TO_RECEIPT:
                // For these two codes the navigation drawer profile image is refreshed and the
                // drawer is closed.
                handleProfileImageNavDrawer();
                slideDrawer(false);
                break;

        }
    }

    /**
     * Expected to be implemented by the fragment in the receipts_list_fragment container; the
     * boolean it returns is not read here.
     */
    public interface FragmentRefresh {
        boolean RefreshImages();
    }


    private void handleResultFromCamera(int resultCode) {
        // Any result other than RESULT_OK, such as a cancelled capture, adds nothing, and the file
        // path stays in preferences.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("Receipts", "Camera to Receipts result ");
            Long dateTimeTaken = System.currentTimeMillis();
            // An empty path means the in-memory state was lost after the camera was launched, so
            // the path and name saved by savePreferences are read back.
            if (this.imagePath == null || this.imagePath.equals("")) {
                restorePreferences();
            }
            this.toast(SubApp.getApp().getString(R.string.rec_image_saved));
            ReceiptDbm receiptDbm = null;
            long id = 0;
            int orientation = ReceiptBitMapDao.getImageOrientation(imagePath);
            Log.d("Receipts", "orientation from exif " + orientation);
            Cursor imageCursor = null;

            // -1 from the EXIF reader means no orientation was found, which triggers the
            // MediaStore fallback below.
            if (orientation == -1.0f) {
                long filesize = new File(imagePath).length();
                if (dateImageAdded != null && dateImageAdded != 0) {
                    String[] proj = {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.ORIENTATION,
                            MediaStore.Images.Media.SIZE};

                    // date_added is stored in seconds, so the launch time is divided by 1000 and
                    // one second is taken off as a margin. Example: 5,000,500 ms gives rows added
                    // at or after second 4,999, newest first.
                    imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            proj, "date_added>=?", new String[]{String.valueOf((dateImageAdded / 1000) - 1)}, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
                }

                if (imageCursor != null && dateImageAdded != 0) {
                    if (imageCursor.getCount() != 0) {
                        while (imageCursor.moveToNext()) {
                            // Column indexes follow proj: 0 is the id, 1 the orientation, 2 the
                            // size. A row whose size equals the captured file's length is taken as
                            // the same photo; its orientation is used and its MediaStore row is
                            // deleted.
                            if (imageCursor.getLong(2) == filesize) {
                                orientation = imageCursor.getInt(1);
                                Log.d("Receipts", "orientation from experiment " + orientation);
                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + imageCursor.getInt(0), null);
                                Log.d("Receipts", "imageId from experiment " + imageCursor.getInt(0));
                            }
                        }
                    }
                }
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
            // When neither source gives an orientation, 0 is used and the image is not rotated.
            if (orientation == -1) {
                Log.d("Receipts", "orientation from nothing 0.0");
                orientation = 0;
            }
            Bitmap bitmap = ReceiptBitMapDao.getbitmapGeneral(imagePath);
            Matrix matrix = new Matrix();
            if (orientation != 0) {
                matrix.preRotate(orientation);
            }

            Bitmap rotatedBitmap = null;
            if (bitmap != null) {
                // The rotation is applied to the pixels and written back over the same file at
                // JPEG quality 100, and the orientation used is also stored on the row.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            OutputStream output = null;
            if (rotatedBitmap != null) {
                try {
                    output = new FileOutputStream(new File(imagePath));
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    ErrorLogger.log(e, "Receipts activity capture image compress error");
                }
            }

            try {
                // The row is created only when thumbnail bytes can be made; otherwise receiptDbm
                // stays null and id stays 0.
                byte[] bytesas = ReceiptBitMapDao.getbitmapByte(imagePath, Constants.THUMBNAIL_SIZE);
                if (bytesas != null) {
                    Log.d("Receipts", "Inserting into rec db.." + imagePath);
                    receiptDbm = new ReceiptDbm();
                    receiptDbm.setReceiptPath(imagePath);
                    receiptDbm.setReceiptName(imageName);
                    receiptDbm.setReceiptDateTaken(String.valueOf(dateTimeTaken));
                    receiptDbm.setReceiptImage(bytesas);
                    receiptDbm.setReceiptType(ReceiptSourceType.LOCAL);
                    receiptDbm.setReceiptOrientation(orientation);
                    receiptDbm.setResourceRootType(ReceiptSourceType.LOCAL);
                    receiptDbm.setPaymentMethod(PaymentMethod.CASH.name());
                    // This second call overwrites the date set a few lines above with the current
                    // time.
                    receiptDbm.setReceiptDateTaken(String.valueOf(new Date().getTime()));
                    receiptDbm.setGalleryImage(false);
                    // createReceipt returns the new row id, which is also copied onto the object
                    // so later updates can find the row by id.
                    id = new ReceiptDbDao().createReceipt(receiptDbm);
                    receiptDbm.setRowId(Long.toString(id));
                }
            } catch (Throwable t) {
                ErrorLogger.log(t, "Receipts activity create receipt error");
            }

            // Registers the file with the media scanner so it shows up in the system gallery; the
            // callback only logs.
            scanMediaFile(this, imagePath);

            if (isFromExpense) {
                setResultBackToExpenses(id, receiptDbm);
            } else {
                // In list mode the new receipt is appended to both parallel lists before the
                // upload starts.
                receiptList.add(new Receipt(receiptDbm));
                setSelectAllVisibility();
                getReceipts_nolisttext().setVisibility(View.GONE);
                modelsCheckBoxStatus.add(new Model());
                receiptListAdapter.notifyDataSetChanged();

                uploadReceiptToAmazon(receiptDbm);
            }
        }
    }

    private void scanMediaFile(Context context, String image) {
        // The scan callback may run after imagePath has changed, so its first log line can show a
        // later path than the one scanned.
        MediaScannerConnection.scanFile(context,
                new String[]{image}, null,
                (String s, Uri uri) -> {
                    Log.d("Receipts", "scanned image path " + imagePath);
                    Log.d("Receipts", "Scanned " + s + ":");
                    Log.d("Receipts", "-> uri=" + uri);
                }
        );
    }

    private void handleResultFromGallery(int requestCode, Intent data) {
        // The first parameter is compared with Activity.RESULT_OK or with REQUEST_TO_GALLERY.
        // SELECT_PICTURE passes the real result code, and the claim-item case passes 102, which
        // always passes this check.
        if (requestCode == Activity.RESULT_OK || requestCode == REQUEST_TO_GALLERY) {
            ReceiptDbm receiptDbm2 = null;

            // A usable result has either a single URI or ClipData; anything else finishes the
            // activity in claim-item gallery mode, or shows a toast in the other modes.
            boolean goodToGo = (data != null && (data.getData() != null || data.getClipData() != null));
            if (!goodToGo) {
                if (isCIAddGallery) {
                    finish();
                } else {
                    toast("Missing data. Please select another image");
                }
                return;
            }

            if (imagePath == null && data.getClipData() == null && data.getData() == null) {
                Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    if (isCIAddGallery) {
                        finish();
                    } else {
                        toast("Missing data. Please select another image");
                    }
                    return;
                }
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                imagePath = cursor.getString(columnIndex);
                cursor.close();
            }

            // This branch runs on the nested call, after the content has been copied to imagePath;
            // the first call for a URI takes the isCloudImage branch further down.
            if (imagePath != null) {
                OutputStream out = null;
                InputStream inputStream = null;
                File tmpFolderFile = new File(imagePath);

                if (imagePath == null || !tmpFolderFile.exists()) {
                    toast("This image has been deleted from the folder. Please select another image");
                    return;
                }

                try {
                    byte[] bytes = ReceiptBitMapDao.getbitmapByte(imagePath, Constants.THUMBNAIL_SIZE);
                    if (bytes != null) {
                        ReceiptDbDao rDbHelp = new ReceiptDbDao();
                        // Receipts are matched by their stored file path, so a file that is
                        // already recorded is never inserted a second time.
                        ReceiptDbm selectedreceiptDbm = rDbHelp.getAReceipt("receiptpath", imagePath);
                        String clOrclItemRowId;
                        // For an existing receipt: if its row id equals claimOrItemRowId, it is
                        // returned unless its path is already in imageCheckList. If the row id
                        // differs, the user is alerted. If the row id is empty, it is returned
                        // only in attach mode and only when it is not already listed. Every case
                        // returns before the path is reset.
                        if (selectedreceiptDbm != null) {
                            clOrclItemRowId = selectedreceiptDbm.getRowId();
                            if (clOrclItemRowId != null && !clOrclItemRowId.equals("")) {
                                if (clOrclItemRowId.equals(claimOrItemRowId)) {
                                    if (imageCheckList != null && !imageCheckList.isEmpty() && imageCheckList.contains(imagePath)) {
                                        attachedAlert();
                                    } else {
                                        setResultBackToExpenses(null, selectedreceiptDbm);
                                    }
                                } else {
                                    attachedAlert();
                                }
                            } else {
                                if (isFromExpense) {
                                    if (imageCheckList != null && !imageCheckList.isEmpty() && imageCheckList.contains(imagePath)) {
                                        attachedAlert();
                                    } else {
                                        setResultBackToExpenses(null, selectedreceiptDbm);
                                    }
                                } else {
                                    attachedAlert();
                                }
                            }
                            return;
                        } else {
                            File externalStoragePublicDirectoryImageFolder = new File(ReceiptUtil.getDirectoryPath(false));
                            Boolean isFolderCreated = externalStoragePublicDirectoryImageFolder.exists();
                            // check is need to create sub-directory
                            if (!isFolderCreated) {
                                isFolderCreated = externalStoragePublicDirectoryImageFolder.mkdirs();
                            }
                            if (isFolderCreated) {
                                // The copy keeps the source file name but goes into the receipts
                                // directory, so a source already in that directory is written over
                                // itself.
                                File savedImagePath = new File(externalStoragePublicDirectoryImageFolder.getPath() + File.separator + tmpFolderFile.getName());
                                Bitmap bitmap = ReceiptBitMapDao.getbitmapGeneral(imagePath);
                                int orientation = ReceiptBitMapDao.getImageOrientation(imagePath);
                                Matrix matrix = new Matrix();
                                if (orientation != 0) {
                                    matrix.preRotate(orientation);
                                }

                                Bitmap rotatedBitmap = null;
                                if (bitmap != null) {
                                    rotatedBitmap =
                                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }

                                out = new FileOutputStream(savedImagePath);
                                if (rotatedBitmap != null) {
                                    // Decoded images are rotated and saved at JPEG quality 90.
                                    // When decoding fails, the file is copied byte for byte.
                                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                    out.close();
                                    rotatedBitmap.recycle();
                                } else {
                                    // Copy the original file unchanged
                                    inputStream = new FileInputStream(imagePath);
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = inputStream.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                    }
                                    inputStream.close();
                                    out.flush();
                                    out.close();
                                }

                                Log.d("Receipts", "Inserting into rec db.." + savedImagePath.getPath());
                                // The orientation stored on the row is read back from the copy,
                                // not taken from the source.
                                int receiptOrientation = ReceiptBitMapDao.getImageOrientation(savedImagePath.getPath());
                                receiptDbm2 = new ReceiptDbm();
                                receiptDbm2.setReceiptPath(savedImagePath.getPath());
                                receiptDbm2.setReceiptName(tmpFolderFile.getName());
                                receiptDbm2.setReceiptDateTaken(String.valueOf(new Date(tmpFolderFile.lastModified())));
                                receiptDbm2.setReceiptImage(bytes);
                                receiptDbm2.setReceiptType(ReceiptSourceType.LOCAL);
                                receiptDbm2.setReceiptOrientation(receiptOrientation);
                                receiptDbm2.setResourceRootType(ReceiptSourceType.LOCAL);
                                receiptDbm2.setPaymentMethod(PaymentMethod.CASH.name());
                                // As in the camera path, this call replaces the file date set
                                // above with the current time.
                                receiptDbm2.setReceiptDateTaken(String.valueOf(new Date().getTime()));
                                receiptDbm2.setGalleryImage(true);
                                long newrowid = rDbHelp.createReceipt(receiptDbm2);
                                clOrclItemRowId = Long.toString(newrowid);
                                receiptDbm2.setRowId(clOrclItemRowId);

                                // In claim-item gallery mode the row is stored in MemoryUtil under
                                // its source path, that path is recorded as a gallery pick, and
                                // the activity finishes with REQUEST_TO_GALLERY as its result
                                // code.
                                if (requestCode == REQUEST_TO_GALLERY) {
                                    MemoryUtil.add(this.imagePath, receiptDbm2);
                                    MemoryUtil.addGallery(this.imagePath);
                                    setResult(REQUEST_TO_GALLERY);
                                    finish();
                                } else {
                                    if (isFromExpense) {
                                        if (imageCheckList != null && !imageCheckList.isEmpty() && imageCheckList.contains(imagePath)) {
                                            attachedAlert();
                                        } else {
                                            setResultBackToExpenses(null, receiptDbm2);
                                        }
                                    } else {
                                        receiptList.add(new Receipt(receiptDbm2));
                                        setSelectAllVisibility();
                                        getReceipts_nolisttext().setVisibility(View.GONE);
                                        modelsCheckBoxStatus.add(new Model());
                                        receiptListAdapter.notifyDataSetChanged();

                                        uploadReceiptToAmazon(receiptDbm2);
                                    }
                                }
                            } else {
                                ErrorLogger.log(new Exception("Unable to create directory for attach from gallery"), "Receipts activity create from galleryreceipt error");
                                toast("There was a problem creating the intermediary directory.");
                                return;
                            }
                        }
                    } else {
                        toast("The selected image is corrupted. Please select another image");
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t, "Receipts activity create from galleryreceipt error");
                    // Closes whichever stream the failed step left open before reporting the image
                    // as corrupted; the early return skips the path reset below.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            ErrorLogger.log(e, "Receipts activity close input stream");
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            ErrorLogger.log(e, "Receipts activity close output stream");
                        }
                    }
                    toast("The selected image is corrupted. Please select another image");
                    return;
                }
                // Resets both fields so the next ClipData item, or the next pick, starts again
                // from its URI.
                this.imagePath = null;
                this.isCloudImage = false;
            } else if (!isCloudImage) {
                // Set before the nested call so that call does not take this branch again; the
                // reset above clears it once that call finishes.
                isCloudImage = true;

                // For a single selected item
                if (data.getData() != null) {
                    InputStream inputStream = null;

                    Uri imageUri = data.getData();
                    try {
                        inputStream = getContentResolver().openInputStream(imageUri);
                        if (inputStream != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // The decoded content is written to a new local JPEG, and the method
                            // calls itself to store that file as a receipt.
                            imagePath = saveToInternalStorage(bitmap);

                            //Process the image received from cloud after storing it locally
                            handleResultFromGallery(requestCode, data);
                        }
                    } catch (IOException e) {
                        ErrorLogger.log(e, "Receipt Activity - Creating bitmap from cloud image error");
                    }
                }
                // For multiple selected items
                else if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount(); //evaluate the count before the for loop --- otherwise, the count is evaluated every loop.
                    InputStream inputStream;

                    // Each item is copied and processed in turn. The nested call clears imagePath
                    // and isCloudImage when it finishes, so every item goes through the same path.
                    for (int i = 0; i < count; i++) {
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        try {
                            inputStream = getContentResolver().openInputStream(imageUri);
                            if (inputStream != null) {
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                imagePath = saveToInternalStorage(bitmap);

                                //Process the image received from cloud after storing it locally
                                handleResultFromGallery(requestCode, data);
                            }
                        } catch (IOException e) {
                            ErrorLogger.log(e, "Receipt Activity - Creating bitmap from cloud image error");
                        }
                    }
                } else {
                    this.toast("The selected image cannot be downloaded. Please select another image");
                }
            }
        }
    }

    private void uploadReceiptToAmazon(ReceiptDbm aReceiptDbm) {
        // A null row, for example from a camera capture whose thumbnail failed, is not uploaded.
        if (aReceiptDbm == null) {
            return;
        }

        // The task passes back the uploaded row, or null on failure; the original row is kept so
        // the failure case can still update it.
        IAsyncPostExecuteCallback<ReceiptDbm> callback = (ReceiptDbm value) -> {
            receiptUploadComplete(value, aReceiptDbm);
        };

        new AsyncLoadOneReceiptToAmazon(
                () -> {
                    return this;
                },
                callback,
                this,
                false).execute(aReceiptDbm);
    }

    private void receiptUploadComplete(ReceiptDbm result, ReceiptDbm inputReceiptDbm) {
        if(receiptList == null) {
            receiptList = new ArrayList<>();
        }

        boolean isUploaded = result != null;
        // On success the returned row is stored as not a draft. On failure the local row gets a
        // random GUID and is marked as a draft, so it still has an identifier without the upload.
        if (isUploaded) {
            result.setDraft(false);
            updateReceipt(result);
        } else {
            inputReceiptDbm.setGuid(UUID.randomUUID().toString());
            inputReceiptDbm.setDraft(true);
            updateReceipt(inputReceiptDbm);
        }

        setSelectAllVisibility();
        getReceipts_nolisttext().setVisibility(View.GONE);
        // Refreshes the list, since the upload may have changed the receipt's state.
        receiptListAdapter.notifyDataSetChanged();
    }

    private void updateReceipt(ReceiptDbm receiptDbm) {
        ReceiptDbDao receiptDbDao = new ReceiptDbDao();
        // The update targets the row whose id is set on the object, so the row must already have
        // an id from createReceipt.
        receiptDbDao.manipulateReceipt(receiptDbm, receiptDbm.getRowId(), CrudOperation.UPDATE, null, null, null, null);
    }

    private void setResultBackToExpenses() {
        // Returns a new ReceiptDbm that carries only the current imagePath and imageName.
        setResultBackToExpenses(null, null);
    }

    /**
     * The name is filled from the last captured name and the path from imagePath, each only when
     * it is missing.
     */
    private void setResultBackToExpenses(Long id, ReceiptDbm rdbm) {
        Intent returnIntent = new Intent();
        List<ReceiptDbm> list = new ArrayList<>();
        if (rdbm == null) {
            rdbm = new ReceiptDbm();
        }
        // A non-null id marks a new camera capture. It sets the row id and also makes the
        // "auto_edit" extra true.
        if (id != null) {
            rdbm.setRowId(String.valueOf(id));
        }
        if (rdbm.getReceiptPath() == null || rdbm.getReceiptPath().isEmpty()) {
            rdbm.setReceiptPath(imagePath);
        }
        if (rdbm.getReceiptName() == null || rdbm.getReceiptName().isEmpty()) {
            rdbm.setReceiptName(imageName);
        }
        // A missing description defaults to the receipt name. It is set on the returned object,
        // and the stored row is updated using a ReceiptDbm that carries just that description.
        if (rdbm.getReceiptDescription() == null) {
            ReceiptDbm updaterDbm = new ReceiptDbm();
            updaterDbm.setReceiptDescription(rdbm.getReceiptName());
            rdbm.setReceiptDescription(rdbm.getReceiptName());
            ReceiptDbDao receiptDbDao = new ReceiptDbDao();
            receiptDbDao.manipulateReceipt(updaterDbm, rdbm.getRowId(), CrudOperation.UPDATE, null, null, null, null);
        }
        list.add(rdbm);
        // The caller reads the single-element list from MemoryUtil under "receipt_selected", the
        // same key used by attachReceiptToClaimItem.
        MemoryUtil.add("receipt_selected", list);
        returnIntent.putExtra("auto_edit", id != null);
        this.setResult(RESULT_TO_RECEIPT, returnIntent);
        this.finish();
    }

    public void showFullCloudImage(int position) {
        // In list mode, when SaveInProgressEditService.canSip() is true, the receipt opens in the
        // in-progress editor; otherwise the full-image viewer opens.
        if (!isFromExpense && SaveInProgressEditService.canSip()) {
            receiptsRecyclerView.setOnClickListener(null);
            SaveInProgressEditService.showSipEditor(this, receiptList.get(position).getReceiptDbm(), receiptList.get(position).getLastModified());
        } else {
            Intent viewer = new Intent(getApplicationContext(), FullImageOfBitmapActivity.class);
            viewer.putExtra("position", position);
            viewer.putExtra("receiptsFromDashboard", fromDashboard);
            // The whole list goes to the viewer through MemoryUtil, and the viewer's result under
            // REQUEST_TO_UPDATE_RECEIPT_METADATA rebuilds receiptList.
            MemoryUtil.add("cloud_receipts", receiptList);
            startActivityForResult(viewer, REQUEST_TO_UPDATE_RECEIPT_METADATA);
        }
    }

    private ClaimDbm getClaimFromLocalDb(final String claimRowId) {
        ClaimDbm aClaimDbm = null;
        if (claimRowId != null) {
            ClaimDao claimDao = new ClaimDao();
            aClaimDbm = claimDao.getAClaimFromLocalDb(claimRowId);
        }
        return aClaimDbm;
    }

    private ClaimItemDbm getClaimItemFromLocalDb(final String claimItemRowId) {
        ClaimItemDbm aClaimItemDbm = null;
        if (claimItemRowId != null) {
            ClaimItemDao claimItemDao = new ClaimItemDao();
            aClaimItemDbm = claimItemDao.getAClaimItemFromLocalDb(claimItemRowId);
        }
        return aClaimItemDbm;
    }

    private void savePreferences() {
        // getPreferences is private to this activity; these values let a camera capture survive
        // the activity being recreated.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putString("imagepath", imagePath);
        editor.putString("imagename", imageName);
        editor.apply();
    }

    private void restorePreferences() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Missing keys come back as empty strings, not null.
        this.imagePath = preferences.getString("imagepath", "");
        this.imageName = preferences.getString("imagename", "");
    }

    public void handleImportButtonEnabledState(boolean shouldBlockImport) {
        // In attach mode, or when the company flag is off, the floating button is left as it is.
        if(isFromExpense) {
            return;
        }
        if (allowClaimCreateFromReceipt()) {
            boolean isEnabledFloatingBtn = false;
            // The button is enabled when at least one receipt is selected and the block flag is
            // false; a null or empty model list disables it.
            if(this.modelsCheckBoxStatus != null && this.modelsCheckBoxStatus.size() > 0){
                for (Model currentModel : modelsCheckBoxStatus) {
                    if (currentModel.isSelected()) {
                        isEnabledFloatingBtn = true;
                        break;
                    }
                }
                if(shouldBlockImport){
                    isEnabledFloatingBtn = false;
                }
            }

            //Setup the navigation floating button
            navBarControl.enableFloatingButton(isEnabledFloatingBtn);
        }
    }

    final void displayAlertDialogOk(String message, Boolean isCancelRequired, final IAsyncPostExecuteCallback callback) {
        // A null message shows nothing, and the callback is not run.
        if (message != null) {
            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("OK", (dialogInterface, differentNumber) -> {
                // The callback runs only on OK and receives null; Cancel only closes the dialog.
                if (callback != null) {
                    callback.run(null);
                }
            });
            if (isCancelRequired) {
                builder.setNegativeButton("Cancel", (dialogInterface, differentNumber) -> {

                });
            }
            try {
                builder.show();
            } catch (Exception e) {
                ErrorLogger.log(e, "Receipts activity show alert dialog box error");
            }
        }
    }

    @Override
    public void toast(String message) {
        ToastUtil.showToast(this, message, 0);
    }

    public TextView getReceipts_nolisttext() {
        return receipts_nolisttext;
    }

    public void setReceipts_nolisttext(TextView receipts_nolisttext) {
        this.receipts_nolisttext = receipts_nolisttext;
    }


    public void sync() {
        // The Handler binds to the calling thread's looper, which is the UI thread in onCreate and
        // onPostResume.
        Handler syncStepsHandler = new Handler();
        SyncManagerUtil.sync(this, syncStepsHandler);
    }

    /**
     * Returns true (block) unless at least one selected receipt has payment method CASH, compared
     * without case. No selection also returns true. Example: flags [false, true] with methods
     * [CASH, other] give true; flags [true, true] give false.
     */
    public static boolean blockImportButtonForCCSource(List<Receipt> receiptsList, List<Model> models) {
        boolean cashTypeReceiptFound = false;
        List<Receipt> receiptList = receiptsList;
        List<Model> modelsCheckBoxStatus = models;
        for (Model model : modelsCheckBoxStatus) {
            if (model.isSelected()) {
                int index = modelsCheckBoxStatus.indexOf(model);
                if (receiptList.get(index).getReceiptDbm().getPaymentMethod().equalsIgnoreCase(PaymentMethod.CASH.toString())) {
                    cashTypeReceiptFound = true;
                    break;
                }
            }
        }
        return !cashTypeReceiptFound;
    }


    /**
     * Writes to the same directory the camera uses, with a name taken from the current
     * millisecond. The bitmap is recycled afterwards, so the caller must not use it again.
     * Failures are only logged, and the path is returned even if nothing was written.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        FileOutputStream fos = null;
        File directory = new File(ReceiptUtil.getDirectoryPath(false));
        boolean success = true;

        try {
            if (!directory.exists()) {
                success = directory.mkdirs();
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt Activity - failed to create dir");
        }

        // The write is still attempted when the directory could not be created.
        if (!success) {
            ErrorLogger.log("Receipt Activity -  dir does not exist");
        }

        File file = new File(directory.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            fos = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bitmapImage.recycle();
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt Activity - Saving to Internal storage from cloud error");
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    ErrorLogger.log(e, "Receipt Activity - Error flush/closing FileOutputStream");
                }
            }
        }

        return file.getAbsolutePath();
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();

        // Attach mode shows only a confirm button. List mode gets a floating create-claim-item
        // button plus an add button whose menu offers camera and gallery.
        if(isFromExpense) {
            //This will cause the Attach button to appear
            navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM,
                    view -> { attachReceiptClick(view); });
        }
        else {
            navBarControl.configureFloatingButton(SubApp.getApp().getString(R.string.SIP_CREATE_CI_TITLE),
                    view -> { importToClaimClick(view); });
            navBarControl.configureActionButton(NavBarActionButtonType.ADD, null);
            navBarControl.enableActionButton(true);
            navBarControl.addMenuItem(
                    SubApp.getApp().getString(R.string.camera_txt),
                    view -> { addFromCameraClick(view); });
            navBarControl.addMenuItem(
                    SubApp.getApp().getString(R.string.gallery_txt),
                    view -> { addFromGalleryClick(view); });
            navBarControl.enableMenu(true);
        }
    }

    /**
     * The action button is enabled only when at least one item is checked.
     */
    public void enableActionButton(List<Model> modelsCheckBoxStatus) {
        // An empty list leaves the button disabled.
        boolean shouldEnableActionButton = false;
        for (Model currentModel : modelsCheckBoxStatus) {
            if (currentModel.isSelected()) {
                shouldEnableActionButton = true;
                break;
            }
        }
        navBarControl.enableActionButton(shouldEnableActionButton);
    }

    private void addFromGalleryClick(View v) {
        // The flag is set before the shared launcher because a later permission grant reads it
        // again to choose between gallery and camera.
        galleryPermissionCheck = true;
        clickCameraOrGallery();
    }

    private void addFromCameraClick(View v) {
        galleryPermissionCheck = false;
        clickCameraOrGallery();
    }

    private void attachReceiptClick(View v) {
        // The connection is checked first, because attaching can fetch conflicts and a draft claim
        // item from the network.
        if (!checkInternetConnection()) {
            displayAlertForAbsenceOfInternetConnection();
        } else {
            onAttachClicked();
        }
    }

    private void importToClaimClick(View v) {
        activatePageWithReceiptGuids(
                ExpClaimAddEditActivity.class,
                getReceiptGuidList());
    }

    @Override
    public void finish() {
        // Cancels the repository fragment's loading before the activity goes away.
        if (repositoryFragment != null) {
            repositoryFragment.cancelAsyncLoad();
        }
        super.finish();
    }

    /**
     * Returns a new ClaimDbm that carries only a display name, or null when there is no id or no
     * row. The name is the claim name followed by the claim number in brackets, or by "(Draft)".
     * Example: name "Travel" with number "42" gives "Travel(42)"; with no number it gives
     * "Travel(Draft)".
     */
    public ClaimDbm getClaimDetails(String strClaimId) {
        if(strClaimId != null) {
            ClaimDbm claimDbm = getClaimFromLocalDb(strClaimId);
            if(claimDbm != null) {
                ClaimDbm model = new ClaimDbm();

                String claimName = "";
                //---- Assigning Claim Name ------------//
                if(claimDbm.getName() != null &&  claimDbm.getName().trim().length() >0) {
                    claimName += claimDbm.getName();
                }
                if(claimDbm.getClaimNumber() != null &&  claimDbm.getClaimNumber().trim().length() >0) {
                    claimName = claimName+ "("+claimDbm.getClaimNumber()+")";
                } else {
                    claimName += "(Draft)";
                }
                if(claimName.trim().length() > 0) {
                    model.setName(claimName);
                }
                return model;
            }
        }
        return null;
    }

    /**
     * Builds a display model in which claimPk holds the claim's display name and categoryId holds
     * the category header name, not the ids.
     */
    public ClaimItemDbm getClaimItemDetails(String strClaimItemId){
        if(strClaimItemId!= null) {
            ClaimItemDbm claimItemDbm = getClaimItemFromLocalDb(strClaimItemId);
            if(claimItemDbm != null) {
                ClaimItemDbm model = new ClaimItemDbm();
                if(claimItemDbm.getClaimPk() != null) {
                    ClaimDbm claimDbm = getClaimDetails(claimItemDbm.getClaimPk());
                    if(claimDbm != null && claimDbm.getName() != null) {
                        model.setClaimPk(claimDbm.getName());
                    }
                }
                if(claimItemDbm.getCategoryId() != null) {
                    CategoryDao categoryDao = new CategoryDao();
                    String strHeaderName = categoryDao.getStrCategoryHeader(
                            claimItemDbm.getCategoryId(), new CategoryDaoEi().getName());
                    if(strHeaderName != null) {
                        model.setCategoryId(strHeaderName);
                    }
                }
                if(claimItemDbm.getDescription()!= null) {
                    model.setDescription( claimItemDbm.getDescription());
                }
                return model;
            }
        }
        return null;
    }

    @Override
    public void onReceiptClick(int position) {
        showFullCloudImage(position);
    }

    public void configureSwipe(RecyclerView recyclerView) {
        new SwipeHelper(this, recyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4), 12) {
            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                // Swiping is off in attach mode, so receipts can be deleted only from the list.
                return !ReceiptsActivity1.this.isFromExpense;
            }

            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> underlayButtons, List<SwipeButton> swipeButtons) {

                //Adding the delete button
                swipeButtons.add(
                        new SwipeButton(ReceiptsActivity1.this, R.drawable.ic_delete, Color.parseColor("#FF595A"),
                                position -> ReceiptsActivity1.this.deleteReceipt(position)));
            }
        };
    }

    private void deleteReceipt(int adapterPosition) {
        // Deleting needs a connection because the receipt is removed through an async network
        // task.
        if (!checkInternetConnection()) {
            displayAlertForAbsenceOfInternetConnection();
            return;
        }

        CustomLabelService customLabelService = new CustomLabelService();
        List<Receipt> selectedReceiptsToDeleteList = new ArrayList<>();
        // Only the swiped receipt is deleted, found by its adapter position.
        selectedReceiptsToDeleteList.add(receiptListAdapter.get(adapterPosition));

        if (selectedReceiptsToDeleteList.size() > 0) {
            // The confirmation text depends on whether in-progress editing is available; the
            // delete starts only after the user taps OK.
            String deleteConfirmDescription = customLabelService.applyStringLabel(
                    "claim.receipts",
                    SubApp.getApp().getString(
                            SaveInProgressEditService.canSip() ?
                                    R.string.user_receipts_delete_confirm_sip_swipe :
                                    R.string.user_receipts_delete_confirm_swipe));
            displayAlertDialogOk(deleteConfirmDescription,
                    true,
                    (o) -> {
                        AsyncTaskDelegate<ListViewWsm<String>, ListViewWsm<String>> callback =
                                new AsyncTaskDelegate<ListViewWsm<String>, ListViewWsm<String>>() {
                                    @Override
                                    public void onAsyncTaskFail(ListViewWsm<String> returnValue) {
                                        String deleteFailedDescription = customLabelService.applyStringLabel(
                                                "claim.receipts",
                                                SubApp.getApp().getString(R.string.user_receipts_delete_failed_swipe)
                                        );

                                        // After a failed delete, the alert's OK restarts this
                                        // activity with its original intent, so the list is
                                        // reloaded.
                                        displayAlertDialogOk(
                                                deleteFailedDescription,
                                                false,
                                                (result) -> {
                                                    finish();
                                                    startActivity(getIntent());
                                                }
                                        );
                                    }

                                    @Override
                                    public void onAsyncTaskSuccess(ListViewWsm<String> returnValue) {
                                        List<Receipt> receiptsListToBeDeleted = selectedReceiptsToDeleteList;
                                        List<Receipt> newReceiptlist = new ArrayList<>();
                                        Set<Receipt> setOfDeletedReceipts = new HashSet<>();
                                        for (Receipt selectedReceipt : receiptsListToBeDeleted) {
                                            setOfDeletedReceipts.add(selectedReceipt);
                                            // Every selection flag is cleared once for each
                                            // deleted receipt, and with one receipt that is a
                                            // single pass.
                                            for (Model model : modelsCheckBoxStatus) {
                                                if(model.isSelected()){
                                                    model.setSelected(false);
                                                }
                                            }
                                        }
                                        receiptsListToBeDeleted.clear();

                                        // The remaining receipts go into a new list; the set
                                        // lookup depends on Receipt's equals and hashCode.
                                        for (Receipt receipt : receiptList) {
                                            if (!setOfDeletedReceipts.contains(receipt)) {
                                                newReceiptlist.add(receipt);
                                            }
                                        }

                                        receiptList = newReceiptlist;
                                        receiptListAdapter.delete(adapterPosition);
                                        updateSelectAllCheckBox(modelsCheckBoxStatus);
                                        handleImportButtonEnabledState(blockImportButtonForCCSource(receiptList, modelsCheckBoxStatus));
                                        // Rebuilds the adapter on the new list and updates the
                                        // empty-list text and select-all visibility.
                                        setView();
                                    }
                                };


                        AsyncOfDeleteReceiptAmazon asyncDeleteReceipt = new AsyncOfDeleteReceiptAmazon(
                                true,
                                selectedReceiptsToDeleteList,
                                () -> this,
                                callback
                        );
                        asyncDeleteReceipt.execute();
                    }
            );
        }
    }
}
