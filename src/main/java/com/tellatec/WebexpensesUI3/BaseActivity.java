/*
 * Gives every screen a common frame: the layout is placed inside a navigation drawer above a
 * bottom nav bar, unless the drawer is turned off before setContentView. Navigation listeners are
 * kept in a list, so they can be registered again whenever the nav bar or drawer is rebuilt. The
 * screen in front is tracked from onResume to onPause in a static field. Static helpers use that
 * field, or the application context, to show alerts and messages from code that has no activity,
 * and those messages are posted to the main thread. Push banners arrive through a local broadcast
 * and are handled only while the screen is resumed.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellatec.WebexpensesUI3.customControls.NavBarControl;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnCancellableNavigationStartListener;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncMasterDataFromWeb;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDataDao;
import com.tellatec.WebexpensesUI3.rewrite.models.ContactBadge;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.parser.LoginParser;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.LoginWsmfc;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.DrawerMenuUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.PushUtil;
import com.tellatec.WebexpensesUI3.util.StringUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: wraps each layout in the navigation drawer and the bottom nav bar,
 * checks connectivity, shows the app-wide alerts and the in-app push banner.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The screen in front, used by the static alerts that background tasks raise.
     */
    private static BaseActivity currentActivity;

    /**
     * Null when the drawer is disabled, because the nav bar is found only in the drawer layout
     * that setContentView inflates.
     */
    protected NavBarControl navBarControl;
    protected String imagePath;

    /**
     * Stays null until the drawer is set up, so a non-null value also means the drawer already
     * exists.
     */
    private DrawerMenuUtil drawerMenuUtil;
    private boolean navDrawerDisabled;
    /**
     * Listeners kept here are added to every nav bar and drawer built later, including ones
     * rebuilt by another setContentView call.
     */
    private final List<OnCancellableNavigationStartListener> navigationStartListeners = new ArrayList<>();

    /**
     * Registered only between onResume and onPause, so a push banner shows only on the screen in
     * front.
     */
    private final BroadcastReceiver pushToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushUtil.showPushFromIntent(intent, () -> BaseActivity.this);
        }
    };

    /**
     * Unless the drawer is disabled, the layout goes into the content frame of the drawer layout,
     * under the nav bar, and the navigation is set up again. The drawer itself, whose header shows
     * the user of the master data, is set up once onCreate has run (see onPostCreate).
     */
    @Override
    public void setContentView(int layoutResID) {
        if (navDrawerDisabled) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(R.layout.activity_base);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // Inserting at index 0 makes the screen's layout the first child of the frame, so any
        // later children are drawn above it.
        contentFrame.addView(getLayoutInflater().inflate(layoutResID, contentFrame, false), 0);

        navBarControl = findViewById(R.id.navbar);
        for (OnCancellableNavigationStartListener listener : navigationStartListeners) {
            navBarControl.addOnCancellableNavigationStartListener(listener);
        }
        // On a repeat setContentView the old drawer views are gone, so the drawer is rebuilt here.
        // On the first call it is left to onPostCreate.
        if (drawerMenuUtil != null) {
            setupNavigationDrawer();
        }
        setupNavigationBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // navBarControl is non-null only when the drawer layout was inflated, so a screen with the
        // drawer disabled never gets one.
        if (navBarControl != null && drawerMenuUtil == null) {
            setupNavigationDrawer();
        }
    }

    private void setupNavigationDrawer() {
        // Each call creates a new helper on the current views, and the stored listeners are added
        // to it again.
        drawerMenuUtil = new DrawerMenuUtil(this);
        for (OnCancellableNavigationStartListener listener : navigationStartListeners) {
            drawerMenuUtil.addOnCancellableNavigationStartListener(listener);
        }
        drawerMenuUtil.getVersionTextView().setText(BuildConfig.VERSION_NAME);
        handleProfileImageNavDrawer();
    }

    protected void setupNavigationBar() {
        navBarControl.setIsClaimantView(new UserDataDao().isUserClaimant());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static helpers show their dialogs on this screen until it pauses.
        currentActivity = this;
        if (navBarControl != null) {
            navBarControl.reset();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(pushToastReceiver,
                new IntentFilter(PushUtil.ACTION_PUSH_TOAST_MESSAGE));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushToastReceiver);
        // Clears the field only if no other screen has replaced it, so a screen that resumed later
        // keeps its place.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A back press that only closes the drawer does not reach the screen's own handling.
        if (handleBackPressOnNavigationDrawer()) {
            super.onBackPressed();
        }
    }

    /**
     * Closes the drawer if it is open; returns true when the back press is left to the screen.
     */
    public boolean handleBackPressOnNavigationDrawer() {
        if (drawerMenuUtil != null && drawerMenuUtil.drawerLayout.isDrawerOpen(findViewById(R.id.nav_view_parent))) {
            slideDrawer(false);
            return false;
        }
        return true;
    }

    public void slideDrawer(boolean open) {
        if (drawerMenuUtil != null) {
            drawerMenuUtil.slideDrawer(open);
        }
    }

    /**
     * Must be called before setContentView: the screen then has neither drawer nor nav bar.
     */
    public void setNavDrawerDisabled(boolean disabled) {
        navDrawerDisabled = disabled;
    }

    public void setNavDrawerLock(boolean lock) {
        if (drawerMenuUtil != null) {
            drawerMenuUtil.drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void addOnCancellableNavigationStartListener(OnCancellableNavigationStartListener listener) {
        // Added at once to any nav bar or drawer that already exists, and stored for later ones.
        // Duplicates are not filtered, so adding the same listener twice registers it twice.
        if (navBarControl != null) {
            navBarControl.addOnCancellableNavigationStartListener(listener);
        }
        navigationStartListeners.add(listener);
        if (drawerMenuUtil != null) {
            drawerMenuUtil.addOnCancellableNavigationStartListener(listener);
        }
    }

    /**
     * Shows the current profile's badge image in the drawer header, or its initials without one.
     */
    public void handleProfileImageNavDrawer() {
        PairingCredential credential = PairingCredentialsUtil.getCurrentPairingCredential();
        // Does nothing until the drawer exists and a pairing is current, which is why
        // setupNavigationDrawer calls this again.
        if (drawerMenuUtil == null || credential == null) {
            return;
        }
        ImageView imageView = drawerMenuUtil.getDisplayImageView();
        TextView initials = drawerMenuUtil.getInitialTextView();
        ContactBadge contactBadge = credential.getContactBadge();
        if (contactBadge != null && contactBadge.getImage() != null) {
            // Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray
            // returns null for bytes it cannot read, and the image view then shows no bitmap.
            byte[] imageBytes = Base64.decode(contactBadge.getImage(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imageView.setImageBitmap(bitmap);
            // Rotation is applied only when the badge has an orientation, so otherwise the view
            // keeps its current rotation.
            if (contactBadge.getOrientation() != null) imageView.setRotation(contactBadge.getOrientation().floatValue());
            initials.setVisibility(View.GONE);
        } else {
            initials.setText(StringUtil.getInitials(credential.getName()));
            initials.setVisibility(View.VISIBLE);
        }
    }

    public void setReceiptListCount(int count) {
        if (getSupportActionBar() != null) {
            // count chooses the plural form and also fills the format argument, so a count of 1
            // gives the singular text with 1 in it.
            getSupportActionBar().setSubtitle(getResources().getQuantityString(R.plurals.receipt_list_count, count, count));
        }
    }

    public String getStringById(int id) {
        return getResources().getString(id);
    }

    public void toast(String message) {
        ToastUtil.showToast(this, message, Toast.LENGTH_SHORT);
    }

    public void openActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(getApplicationContext(), activityClass));
    }

    /**
     * Reads the master data saved by the last sync into the cache.
     */
    public void parseLocalMasterData() throws FileNotFoundException {
        // A missing file is reported to the caller, while a parse failure below is only logged and
        // swallowed.
        if (!getFileStreamPath(Constants.MASTERDATA_FILE).exists()) {
            throw new FileNotFoundException(Constants.MASTERDATA_FILE);
        }
        try {
            new LoginParser().parseAndCacheMasterData(null, this);
        } catch (Exception e) {
            ErrorLogger.log(e, "Parse local master data");
        }
    }

    public void refreshMasterData() {
        new LoadAsyncMasterDataFromWeb(() -> this).execute();
    }

    public void returnToPairingWizard(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), PairingWizardActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so the wizard becomes the only
        // screen and back cannot return to the old one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @SuppressWarnings("deprecation")
    public static boolean checkInternetConnection() {
        // Uses the application context, so this works without an activity. A missing manager or a
        // missing active network both give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) SubApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * With showAlert, a missing connection also shows the no-internet alert.
     */
    public static boolean checkInternetConnection(boolean showAlert) {
        boolean connected = checkInternetConnection();
        if (!connected && showAlert) {
            displayAlertForAbsenceOfInternetConnection();
        }
        return connected;
    }

    public static void displayAlertForAbsenceOfInternetConnection() {
        // The number is passed unchanged to AlertDialogBoxActivity in the "AlertDialogValue"
        // extra.
        showAlertDialogBox(1);
    }

    public static void displayAlertForUserAccountLocked() {
        showAlertDialogBox(2);
    }

    public static void showCompanyRestrictionMessage() {
        // The message text is worked out on the caller's thread, before the post to the main
        // thread.
        showMessage(new LoginWsmfc().checkCompanyFeatureRestriction());
    }

    public static void showSessionExpiredMessage() {
        showMessage(Constants.REQUEST_SESSION_ACCESS_DENIED_MESSAGE);
    }

    private static void showAlertDialogBox(int alertDialogValue) {
        Intent intent = new Intent(SubApp.getApp(), AlertDialogBoxActivity.class);
        intent.putExtra("AlertDialogValue", alertDialogValue);
        // An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SubApp.getApp().startActivity(intent);
    }

    /**
     * Shown on the screen in front, from whichever thread the caller runs on.
     */
    private static void showMessage(String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // currentActivity is read when the post runs, not when it is made. With no screen in
            // front, or one that is finishing, a long toast on the application context is shown
            // instead.
            if (currentActivity != null && !currentActivity.isFinishing()) {
                AlertDialogUtil.showDialog(currentActivity, message, null);
            } else {
                ToastUtil.showToast(SubApp.getApp(), message, Toast.LENGTH_LONG);
            }
        });
    }
}
