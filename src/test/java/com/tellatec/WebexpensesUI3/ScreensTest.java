/*
 * Opens the app's activities in three rounds and then inflates every layout file, so that the test
 * fails if any screen or layout throws or if any manifest activity is left out. Each round fills a
 * LinkedHashMap from activity class to the intent that starts it, and open() records every class
 * in covered before starting the intents in order. The first round runs before pairing; the second
 * runs after pairing with the first code, once a claim and a claim item have been fetched; the
 * third runs after pairing with the second code, once an approval claim and its item have been
 * fetched. Row ids found by waitFor are passed on as extras to later screens. Failures are
 * gathered in one report instead of stopping the test, and the report is asserted empty at the
 * end.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.CropEditImageActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.ReceiptViewAfterAutoCropActivity;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

/**
 * Every activity of the manifest opens with the extras that its callers give, and every layout
 * inflates.
 */
@RunWith(AppTestRunner.class)
public class ScreensTest {

    /**
     * The context for every intent, and the source of the resources and package manager used to
     * find layouts and manifest activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Collects one entry per screen or layout that threw, so every later screen is still tried and
     * the final assertEquals lists all failures together.
     */
    private final StringBuilder failures = new StringBuilder();
    /**
     * Fully qualified names of every activity this test accounts for, in sorted order; it is
     * compared with manifestActivities(), so a new manifest activity fails the test until it is
     * added to a round.
     */
    private final Set<String> covered = new TreeSet<>();

    @Test
    public void everyScreenOpensAndEveryLayoutInflates() throws Exception {
        // Insertion order is kept, so screens start in the order they are put, and a second put
        // for the same class would replace the first intent.
        Map<Class<?>, Intent> screens = new LinkedHashMap<>();
        screens.put(SplashActivity.class, screen(SplashActivity.class));
        screens.put(PairingWizardActivity.class, screen(PairingWizardActivity.class));
        screens.put(QRCodeReaderActivity.class, screen(QRCodeReaderActivity.class)
                .putExtra("SCAN_FORMATS", "QR_CODE").putExtra("SCAN_ORIENTATION_LOCKED", true).putExtra("BEEP_ENABLED", false));
        // The first round runs before any pairing; clearing the map lets it be reused, and its
        // classes stay recorded in covered.
        open(screens);
        screens.clear();

        // The screens that follow need a paired app with data fetched from the server.
        pair("10000640");
        host.start(screen(ExpClaimsListActivity.class));
        // Polls the claims list for role "1" until it has a row, and takes the first claim's row
        // id as the claim every later screen works on.
        String claimPk = waitFor(() -> new ClaimDbDao().getSortedClaimsList("1"));
        host.start(screen(ExpClaimClaimItemsListActivity.class).putExtra("strSelectedClaimPk", claimPk));
        // The first item of that claim, found the same way; this starts only after the claim list
        // has filled.
        String itemPk = waitFor(() -> new ClaimItemDbDao().getClaimItems(claimPk, "1"));
        Activity editor = host.start(screen(ExpClaimItemsAddEditActivity.class)
                .putExtra("strSelectedClaimPk", claimPk).putExtra("strSelectedClaimItemPk", itemPk));
        // The editor's parcelable claim item is reused as the ClaimItemPm extra of the three split
        // screens.
        ClaimItemPm itemPm = ((ExpClaimItemsAddEditActivity) editor).getClaimItemPm();
        // Sent as editSplitItem to ReadOnlySplitItemActivity, which opens with an existing split.
        SplitPm split = new SplitPm();
        split.setAmount("10.00");
        // A real JPEG on disk, so the crop screen has an image path it can load.
        File image = receiptImage();
        ReceiptDbm receipt = new ReceiptDbm();
        receipt.setReceiptPath(image.getPath());
        receipt.setReceiptName(image.getName());

        // A null intent marks a screen already started above, by pairing or by host.start; it
        // counts as covered, but open() does not start it again.
        screens.put(PairingWizardDigitsActivity.class, null);
        screens.put(PairingWizardLoginActivity.class, null);
        screens.put(ExpClaimsListActivity.class, null);
        screens.put(ExpClaimClaimItemsListActivity.class, null);
        screens.put(ExpClaimItemsAddEditActivity.class, null);
        screens.put(HomeActivity.class, screen(HomeActivity.class));
        screens.put(TutorialBaseActivity.class, screen(TutorialBaseActivity.class));
        screens.put(ExpClaimAddEditActivity.class, screen(ExpClaimAddEditActivity.class).putExtra("strSelectedClaimPk", claimPk));
        // The claim is read from the local database, so it must come after waitFor has seen the
        // claim fetched.
        screens.put(ClaimSubmitActivity.class, screen(ClaimSubmitActivity.class).putExtra("claimDbm", new ClaimDao().getAClaimFromLocalDb(claimPk)));
        screens.put(ReceiptsActivity1.class, screen(ReceiptsActivity1.class).putExtra("receiptsFromDashboard", true));
        screens.put(FullImageOfBitmapActivity.class, screen(FullImageOfBitmapActivity.class).putExtra("position", 0).putExtra("receiptsFromDashboard", true));
        screens.put(FullImageActivity.class, screen(FullImageActivity.class));
        screens.put(CreditCardItemsListActivity.class, screen(CreditCardItemsListActivity.class));
        screens.put(ApprovalsReceiptsActivity.class, screen(ApprovalsReceiptsActivity.class).putExtra("receiptId", claimPk)
                .putExtra("strUserRole", "1").putExtra("receiptAttachmentLevel", "Claim").putExtra("claimOrClaimItemId", claimPk));
        screens.put(ApprovalsReceiptsFullImageActivity.class, screen(ApprovalsReceiptsFullImageActivity.class).putExtra("receiptClaimOrClaimItemId", claimPk)
                .putExtra("position", 0).putExtra("receiptAttachmentLevel", "Claim").putExtra("strUserRole", "1").putExtra("claimOrClaimItemId", claimPk));
        screens.put(AttendeeListActivity.class, screen(AttendeeListActivity.class).putExtra("readOnly", false)
                .putParcelableArrayListExtra("AttendeeList", new ArrayList<AttendeeDbm>()));
        screens.put(AttendeeAddEditActivity.class, screen(AttendeeAddEditActivity.class)
                .putParcelableArrayListExtra("AttendeeList", new ArrayList<AttendeeDbm>()));
        screens.put(SplitActivity.class, screen(SplitActivity.class).putExtra("strSelectedClaimItemPk", itemPk).putExtra("ClaimItemPm", itemPm)
                .putParcelableArrayListExtra("SplitList", new ArrayList<SplitPm>()));
        screens.put(SplitAddEditActivity.class, screen(SplitAddEditActivity.class).putExtra("ClaimItemPm", itemPm).putExtra("strSelectedClaimItemPk", itemPk));
        screens.put(ReadOnlySplitItemActivity.class, screen(ReadOnlySplitItemActivity.class).putExtra("ClaimItemPm", itemPm)
                .putExtra("strSelectedClaimItemPk", itemPk).putExtra("isReadOnly", "true").putExtra("editSplitItem", split).putExtra("splitItemPosition", 0));
        screens.put(TravelMapActivity.class, screen(TravelMapActivity.class).putExtra("from", "London").putExtra("to", "Leeds")
                .putExtra("travelDetails", "[]").putExtra("claimItemDirty", false));
        screens.put(HistoryClaimListActivity.class, screen(HistoryClaimListActivity.class));
        screens.put(HistoryClaimItemsActivity.class, screen(HistoryClaimItemsActivity.class)
                .putExtra("CLAIM_NAME", "January travel").putExtra("CLAIM_ID", Long.valueOf(5003)).putExtra("INTENT_ORIGIN", "CLAIM_HISTORY"));
        screens.put(MessagesScreenActivity.class, screen(MessagesScreenActivity.class));
        screens.put(Settings.class, screen(Settings.class));
        screens.put(ApplicationSettings.class, screen(ApplicationSettings.class));
        screens.put(ProfileAdminActivity.class, screen(ProfileAdminActivity.class));
        screens.put(LicensesAcknowledgementActivity.class, screen(LicensesAcknowledgementActivity.class));
        screens.put(AlertDialogBoxActivity.class, screen(AlertDialogBoxActivity.class).putExtra("AlertDialogValue", 1));
        screens.put(PushNotificationHandlerActivity.class, screen(PushNotificationHandlerActivity.class).setAction("PUSH_CLAIM_STATE")
                .putExtra("claimId", "5001").putExtra("claimStatus", "2").putExtra("messageType", "2").putExtra("profileId", "999")
                .putExtra("title", "Claim submitted").putExtra("body", "Your claim was submitted"));
        screens.put(ShortcutActivity.class, screen(ShortcutActivity.class));
        screens.put(CameraActivity.class, screen(CameraActivity.class).putExtra("ACR", true)
                .putExtra("isFromDashboardReceiptItem", true).putExtra("shortcut", false));
        // Started by ReceiptCameraTest, from the camera journey with a photographed receipt.
        screens.put(ReceiptViewAfterAutoCropActivity.class, null);
        // The crop screen is given the receipt, its image path and the journey flags under the
        // keys that JourneyKeyEnum defines.
        screens.put(CropEditImageActivity.class, screen(CropEditImageActivity.class).putExtra(JourneyKeyEnum.RECEIPT_DBM.getKey(), receipt)
                .putExtra(JourneyKeyEnum.IMAGE_PATH.getKey(), image.getPath()).putExtra(JourneyKeyEnum.ACR.getKey(), true)
                .putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), true));
        screens.put(ExpClaimItemReceiptImportActivity.class, screen(ExpClaimItemReceiptImportActivity.class));
        // Opens the second round after its classes have been recorded.
        open(screens);
        screens.clear();

        // Bob approves Alice's submitted claim.
        pair("20001640");
        host.start(screen(ApprovalsClaimsListActivity.class));
        // The same lookup as before, now for role "2", so it finds the claim as the approver sees
        // it.
        String approvalPk = waitFor(() -> new ClaimDbDao().getSortedClaimsList("2"));
        // The approval list screen is given the fetched claim's row id, and its items are then
        // awaited for role "2".
        host.start(screen(ApprovalsClaimItemsActivity.class).putExtra("starter", 4).putExtra("strSelectedApprover", approvalPk));
        String approvalItemPk = waitFor(() -> new ClaimItemDbDao().getClaimItems(approvalPk, "2"));
        screens.put(ApprovalsClaimsListActivity.class, null);
        screens.put(ApprovalsClaimItemsActivity.class, null);
        screens.put(ReadOnlyClaimHeaderActivity.class, screen(ReadOnlyClaimHeaderActivity.class).putExtra("strSelectedClaimPk", approvalPk).putExtra("readOnly", "1"));
        screens.put(ReadOnlyClaimItemActivity.class, screen(ReadOnlyClaimItemActivity.class).putExtra("CLAIM_ITEM_INTENT_ID", approvalItemPk));
        open(screens);

        // Layouts are inflated last, once every screen has been tried, and their failures go into
        // the same report.
        inflateEveryLayout();
        assertEquals("", failures.toString());
        // Set equality ignores order, so this checks only that the covered classes and the
        // manifest activities are the same names.
        assertEquals(manifestActivities(), covered);
    }

    private Intent screen(Class<?> type) {
        return new Intent(app, type);
    }

    /**
     * Records every key before starting anything, so a null intent or a screen that throws is
     * still counted as covered. Each non-null intent is started and then the host runs for a
     * while, so work the screen queues after creation also runs inside the try; any Throwable,
     * AssertionError included, is recorded under the activity's short class name.
     */
    private void open(Map<Class<?>, Intent> screens) {
        for (Class<?> type : screens.keySet()) {
            covered.add(type.getName());
        }
        for (Intent intent : screens.values()) {
            if (intent == null) {
                continue;
            }
            try {
                host.start(intent);
                host.run(1000);
            } catch (Throwable e) {
                fail(intent.getComponent().getShortClassName(), e);
            }
        }
    }

    /**
     * Logs in with the code, then keeps running the host until the login activity is finishing or
     * 60 seconds of wall time pass. Running out of time does not fail here; a later waitFor would
     * throw instead. The final run gives the app time to finish work left after the login screen
     * closes.
     */
    private void pair(String code) {
        Activity login = PairingSteps.logIn(host, code);
        for (long end = System.currentTimeMillis() + 60000; !login.isFinishing() && System.currentTimeMillis() < end; ) {
            host.run(500);
        }
        host.run(2000);
    }

    /** Runs the app until the list (what the app fetched from the server) has a row; returns its row id. */
    private String waitFor(Supplier<List<? extends Object>> rows) {
        // Polls for up to 60 seconds of wall time, running the host before each read. Only the
        // first row is used, and it must be a ClaimDbm or a ClaimItemDbm; any other row type fails
        // the cast.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            host.run(500);
            List<? extends Object> list = rows.get();
            if (list != null && !list.isEmpty()) {
                Object row = list.get(0);
                return row instanceof ClaimDbm ? ((ClaimDbm) row).getRowId() : ((ClaimItemDbm) row).getRowId();
            }
        }
        throw new AssertionError("nothing fetched");
    }

    /**
     * Writes a 300 by 400 white JPEG, at quality 90, to receipt.jpg in the cache directory,
     * replacing any earlier file of that name.
     */
    private File receiptImage() throws Exception {
        File file = new File(app.getCacheDir(), "receipt.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void inflateEveryLayout() {
        // The app theme is applied so that theme attributes used by the layouts can be resolved
        // outside any activity.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.Theme_Webexpenses));
        for (String file : new File("src/main/res/layout").list()) {
            // The resource name is the file name up to its first dot, so receipt_widget.xml gives
            // receipt_widget.
            String name = file.substring(0, file.indexOf('.'));
            try {
                // Each layout is attached to a fresh FrameLayout, so its root layout parameters
                // have a parent to resolve against; a name with no resource gives id 0, whose
                // inflation throws and is recorded.
                inflater.inflate(app.getResources().getIdentifier(name, "layout", app.getPackageName()), new FrameLayout(inflater.getContext()), true);
            } catch (Throwable e) {
                fail("layout/" + name, e);
            }
        }
    }

    /**
     * Appends the throwable, then each cause in its chain marked "caused by". For every throwable
     * in the chain, only stack frames from com.tellatec classes whose names do not end in Test are
     * kept, so the report points into app code and leaves out framework frames and these test
     * classes.
     */
    private void fail(String what, Throwable e) {
        failures.append(what).append(": ").append(e).append('\n');
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause != e) {
                failures.append("caused by ").append(cause).append('\n');
            }
            for (StackTraceElement frame : cause.getStackTrace()) {
                if (frame.getClassName().startsWith("com.tellatec") && !frame.getClassName().endsWith("Test")) {
                    failures.append("  at ").append(frame).append('\n');
                }
            }
        }
    }

    /**
     * Reads the activities declared in the manifest; their names are fully qualified, like the
     * Class.getName values added to covered.
     */
    private Set<String> manifestActivities() throws PackageManager.NameNotFoundException {
        Set<String> names = new TreeSet<>();
        for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            names.add(activity.name);
        }
        return names;
    }
}
