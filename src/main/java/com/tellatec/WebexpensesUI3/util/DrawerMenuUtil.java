/*
 * Builds and drives the navigation drawer of the activity it is given, working on that activity's
 * views rather than its own. The constructor looks up the drawer views and attaches a toggle that
 * hides the soft keyboard while the drawer slides. It then sizes the drawer and fills its header
 * and menu from the stored user data. Menu taps go through startNavigate, which closes the drawer
 * and asks each registered listener whether navigation may proceed. If none refuse, it calls
 * resumeNavigate to open the target screen. The header setters and getters look their views up
 * again on each call.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.tellatec.WebexpensesUI3.ApprovalsClaimsListActivity;
import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.MessagesScreenActivity;
import com.tellatec.WebexpensesUI3.ProfileAdminActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.Settings;
import com.tellatec.WebexpensesUI3.TutorialBaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.INavigationWidget;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnCancellableNavigationStartListener;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDataDao;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationTarget;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.router.ClaimHistoryRouter;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;

import java.util.ArrayList;
import java.util.List;

/**
 * Houses the views and the logic for the hamburger Navigation Menu
 */
public class DrawerMenuUtil extends AppCompatActivity implements INavigationWidget {

    /**
     * Listeners consulted before each menu navigation; any of them can cancel it by returning
     * false. Null listeners are never added.
     */
    private List<OnCancellableNavigationStartListener> onCancellableNavigationStartListeners = new ArrayList<>();
    /**
     * The navigation drawer
     **/
    public DrawerLayout drawerLayout;
    /**
     * The header present on the navigation drawer
     */
    public View headerView;
    /**
     * The navigation drawer
     */
    private NavigationView navigationView;
    /**
     * Footer section of the parent drawer view; it holds the version text returned by
     * getVersionTextView.
     */
    private NavigationView footerNavView;

    /**
     * Container holding both the menu view and the footer; it is the view the drawer opens and
     * closes.
     */
    private NavigationView parentNavView;
    /**
     * The display image on nav view
     */
    ImageView displayImageView;

    /**
     * Host activity whose layout supplies every view this class uses and which starts the target
     * screens.
     */
    private Activity activity;

    /**
     * Supplies the claimant and approver roles that decide which menu items show and whether an
     * approvals tap navigates.
     */
    UserDataDao userData = new UserDataDao();
    /**
     * Read only for the stored username, which gates showing the login id in the header.
     */
    CredentialsSp credentialsSp = new CredentialsSp();


    /**
     * parameterized activity constructor.
     *
     * @param activity contains child activity's instance
     */
    public DrawerMenuUtil(Activity activity) {
        this.activity = activity;

        // Must run first: the toggle, width and menu setup below all use the views it looks up.
        setViews();

        // The toggle gets no toolbar; it is registered below as the drawer listener so the
        // overridden slide callback runs on drawer movement.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawerLayout, null, R.string.openNavDrawer, R.string.closeNavDrawer) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Runs on every slide step, not just on open, so the keyboard is dismissed as soon
                // as the drawer starts moving; it acts only when a view has focus and the input
                // method is accepting text.
                View view = activity.getWindow().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Check if the softKeyboard is open
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            view.clearFocus();
                        }
                    }
                }
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(toggle);
        // to handle wrong color issue in case menu item
        navigationView.setItemIconTintList(null);

        setNavWidth();
        setUpNavigationDrawer();

        // Each branch either routes through startNavigate or, for support, opens a page directly.
        navigationView.setNavigationItemSelectedListener((MenuItem item) -> {

            if (item.getItemId() == R.id.application_settings) {
                startNavigate(MenuNavigationTarget.APPLICATION_SETTINGS);
            } else if (item.getItemId() == R.id.account_settings) {
                startNavigate(MenuNavigationTarget.PROFILE_ADMIN_ACTIVITY);
            } else if (item.getItemId() == R.id.approvals) {
                // setUpNavigationDrawer hides this item for non-approvers, and this check also
                // ignores the tap unless the user is an approver.
                if (this.userData.isUserApprover())
                    startNavigate(MenuNavigationTarget.APPROVALS);
            } else if (item.getItemId() == R.id.support) {

                if (!BaseActivity.checkInternetConnection()) {
                    BaseActivity.displayAlertForAbsenceOfInternetConnection();
                }

                // Opens the support page through an implicit view intent and then closes the
                // drawer, without going through the navigation listeners.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://help.example/")));

                drawerLayout.closeDrawers();
            } else if (item.getItemId() == R.id.tutorial) {
                startNavigate(MenuNavigationTarget.USER_GUIDE);
            } else if (item.getItemId() == R.id.claim_history) {
                startNavigate(MenuNavigationTarget.HISTORY_CLAIM_LIST);
            }

            // Returning false tells NavigationView not to show the tapped item as selected, so no
            // item stays highlighted.
            return false;
        });


    }

    /**
     * set the navigation views
     */
    private void setViews() {
        parentNavView = activity.findViewById(R.id.nav_view_parent);
        navigationView = parentNavView.findViewById(R.id.nav_view);
        footerNavView = parentNavView.findViewById(R.id.version_nav_view);
        drawerLayout = activity.findViewById(R.id.drawer_layout);
    }


    /**
     * Sets the parent, menu and footer views to 80% of the screen width (width / 1.25), e.g. 1080
     * px gives 864 px; the cast drops any fraction.
     */
    private void setNavWidth() {
        DisplayMetrics displayMetrics = activity.getBaseContext().getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int width = (int) (deviceWidth / 1.25);
        ViewGroup.LayoutParams parameters = parentNavView.getLayoutParams();
        ViewGroup.LayoutParams parameters1 = navigationView.getLayoutParams();
        ViewGroup.LayoutParams parameters2 = footerNavView.getLayoutParams();
        parameters.width = width;
        parameters1.width = width;
        parameters2.width = width;
        parentNavView.setLayoutParams(parameters);
        navigationView.setLayoutParams(parameters1);
        footerNavView.setLayoutParams(parameters2);
    }

    /**
     * Opens or closes the drawer only when it is not already in the requested state.
     */
    public void slideDrawer(boolean open) {
        if (open) {
            if (!drawerLayout.isDrawerOpen(parentNavView))
                drawerLayout.openDrawer(parentNavView);
        } else {
            if (drawerLayout.isDrawerOpen(parentNavView))
                drawerLayout.closeDrawer(parentNavView);
        }
    }

    public void addOnCancellableNavigationStartListener(OnCancellableNavigationStartListener listener) {
        if (listener != null) {
            this.onCancellableNavigationStartListeners.add(listener);
        }
    }

    /**
     * Stops without navigating when the target is null, or when its activity class is the host
     * activity's class or a subclass of it, e.g. tapping settings while on the Settings screen. In
     * that case it only closes the drawer if the host is a BaseActivity.
     */
    private void startNavigate(MenuNavigationTarget menuNavigationTarget) {

        if (menuNavigationTarget == null || !(menuNavigationTarget.getActivityClass() == null || !this.activity.getClass().isAssignableFrom(menuNavigationTarget.getActivityClass()))) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).slideDrawer(false);
            }
            return;
        }

        // The drawer closes before the listeners are asked, so it is shut even if a listener
        // cancels.
        drawerLayout.closeDrawers();

        MenuNavigationToken menuNavigationToken = new MenuNavigationToken(menuNavigationTarget, this, menuNavigationTarget.getActivityClass());

        if (onCancellableNavigationStartListeners.size() > 0) {
            boolean allowResumeNavigation = true;
            // Every listener is called, even after one refuses, and a single false cancels
            // navigation; the token carries this widget and the target.
            for (OnCancellableNavigationStartListener listener : onCancellableNavigationStartListeners) {
                if (!listener.navigationStart(menuNavigationToken)) {
                    allowResumeNavigation = false;
                }
            }
            if (!allowResumeNavigation)
                return;
        }
        resumeNavigate(menuNavigationToken);

    }

    /**
     * Maps the token's target to a screen. Four targets start a fixed activity, claim history is
     * handed to ClaimHistoryRouter, and any other target starts the token's activity class if it
     * has one; otherwise nothing happens.
     */
    @Override
    public void resumeNavigate(MenuNavigationToken token) {

        Intent i = null;

        switch (token.getMenuNavigationTarget()) {
            case APPLICATION_SETTINGS:
                i = new Intent(activity.getApplicationContext(), Settings.class);
                break;
            case PROFILE_ADMIN_ACTIVITY:
                i = new Intent(activity.getApplicationContext(), ProfileAdminActivity.class);
                break;
            case APPROVALS:
                i = new Intent(activity.getApplicationContext(), ApprovalsClaimsListActivity.class);
                break;
            case USER_GUIDE:
                i = new Intent(activity.getApplicationContext(), TutorialBaseActivity.class);
                break;
            case HISTORY_CLAIM_LIST:
                ClaimHistoryRouter.navigateToHistoryClaimList(this.activity);
                return;
            default:
                if (token.getActivityClass() != null) {
                    i = new Intent(activity.getApplicationContext(), token.getActivityClass());
                }
                break;
        }

        if (i != null) activity.startActivity(i);
    }

    /**
     * Method to set up the navigation drawer with name and email of the loged in user
     **/
    public void setUpNavigationDrawer() {
        // Header index 0 is the first header of the menu view; it holds the name, email, image,
        // initials and message bell.
        headerView = navigationView.getHeaderView(0);
        Menu navMenu = navigationView.getMenu();

        // Claim history is shown only to claimants, with its title passed through the custom label
        // service; otherwise it is hidden.
        MenuItem claimHistoryItem = navMenu.findItem(R.id.claim_history);
        if (this.userData != null && this.userData.isUserClaimant()) {
            claimHistoryItem.setTitle(new CustomLabelService().applyLabels(activity.getResources().getString(R.string.history_claim_list_title)));
        } else {
            claimHistoryItem.setVisible(false);
        }

        // The header's email line shows MasterData's login id, and only when a non-empty username
        // is stored and master data has a user (a new pairing opens home before fetching it).
        if (credentialsSp.getUsername() != null && !credentialsSp.getUsername().equals("") && MasterData.getUser() != null) {
            String userName = MasterData.getUser().getLoginId();
            setUserEmailOnNavDrawer(userName);
        }

        // The name line is set only when master data has a user with a non-empty name; otherwise
        // the layout's own text stays.
        if (MasterData.getUser() != null && MasterData.getUser().getName() != null && !MasterData.getUser().getName().equals("")) {
            String name = MasterData.getUser().getName();
            setUserNameOnNavDrawer(name);
        }

        // Non-approvers never see the approvals item.
        if (this.userData != null && !this.userData.isUserApprover()) {
            MenuItem approvalsItem = navMenu.findItem(R.id.approvals);
            approvalsItem.setVisible(false);
        }

        displayImageView = headerView.findViewById(R.id.imageView);
        ImageView deviceMsgBell = headerView.findViewById(R.id.device_message_bell);
        // The message bell opens the messages screen directly, bypassing the navigation listeners.
        deviceMsgBell.setOnClickListener(v -> activity.startActivity(new Intent(activity.getApplicationContext(), MessagesScreenActivity.class)));
    }


    /**
     * Sets the email of the logged in user on the navigation drawer header
     */
    public void setUserEmailOnNavDrawer(String email) {

        TextView emailTextView = headerView.findViewById(R.id.avatar_emailId);
        emailTextView.setText(email);
    }

    /**
     * Sets the name of the logged in user on the navigation drawer header
     */
    public void setUserNameOnNavDrawer(String name) {

        TextView nameTextView = headerView.findViewById(R.id.avatar_name);
        nameTextView.setText(name);
    }

    public void toast(String str) {
        ToastUtil.showToast(activity, str, Toast.LENGTH_SHORT);
    }

    /**
     * Looks the image up in the header on each call instead of returning displayImageView, so
     * headerView must already be set by setUpNavigationDrawer.
     */
    public ImageView getDisplayImageView() {
        return headerView.findViewById(R.id.imageView);
    }

    /**
     * The version text lives in the footer, not the header.
     */
    public TextView getVersionTextView() {
        return footerNavView.findViewById(R.id.update_version);
    }

    public TextView getInitialTextView() {
        return headerView.findViewById(R.id.profile_initials);
    }


}
