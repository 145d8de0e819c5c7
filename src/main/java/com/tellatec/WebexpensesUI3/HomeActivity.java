/*
 * Runs the dashboard screen. On creation it may launch the tutorial once, then setupHomeActivity
 * makes sure master data is loaded and uses the stored refresh user and time to decide whether
 * company data must be fetched again. Without a refresh it goes straight to receipt sync and the
 * dashboard request; a successful refresh callback continues into that same receiptCleanup and
 * versionCheckAndDashboardData path, while a failure shows a blocking overlay whose retry button
 * calls handleCompanyDataRefresh again. The dashboard response drives the pie-chart pager and the
 * grid of panels. The static in-progress flag and the lastRefreshed field are shared by the
 * refresh, retry and dialog code, and restarts or configuration changes inflate the layout again
 * and rerun the whole setup.
 */
package com.tellatec.WebexpensesUI3;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.DashboardPanels;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.PieChartPagerAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDashboardData;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDeleteAllLocalReceipts;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadAllLocalReceiptsToRespository;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncMasterDataFromWeb;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.cache.ReceiptCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDataDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;
import com.tellatec.WebexpensesUI3.rewrite.enums.PieTypeEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PieDataSetModel;
import com.tellatec.WebexpensesUI3.rewrite.router.ClaimHistoryRouter;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DashboardResponseMessageWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.DeviceUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.PushUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.SyncManagerUtil;
import com.tellatec.WebexpensesUI3.util.SyncStartupCallback;
import com.tellatec.WebexpensesUI3.util.UiUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/* 
 * Present the user with the options to explore past and current
 * claims, approvals, and adding items.
 */

public class HomeActivity extends BaseActivity {

	static public int intDbOldVersion;
	/**
	 * Used both as the name of the preferences file and as the boolean key inside it; a stored
	 * false makes the tutorial show again.
	 */
	public static final String hasViewedWalkThrough = "hasViewedWalkThrough";

	/**
	 * Time passed to the master data loader on a refresh; set to now after each failed attempt and
	 * moved RETRY_DELAY seconds later when the user retries.
	 */
	private Calendar lastRefreshed;
	private DeviceScreenHeightEnum deviceSize;
	/**
	 * Seconds added to lastRefreshed on a user retry, so a failure stamped at time T gives T plus
	 * 10 seconds.
	 */
	private static final int RETRY_DELAY = 10;
	private SyncStartupCallback syncStartupCallback;

	private final CredentialsSp objCredentialsSp = new CredentialsSp();
	private final CustomLabelService labelService = new CustomLabelService();

	/**
	 * Static, so it guards across all HomeActivity instances: further refresh requests are ignored
	 * until the running request's callback, or the no-internet branch, clears it.
	 */
	static private boolean isMasterDataRefreshInProgress = false;

	TextView versionCheckMessage;

	/**
	 * Set in onCreate to the application cache directory path, or to an empty string when no
	 * Application is attached.
	 */
	static public String globalCacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checked before the layout is set; the tutorial is started over this activity, which
		// still finishes its own setup underneath.
		checkIfWalkThroughIsRequired();

		setContentView(R.layout.activity_home);
		// deviceSize must be set before handlePiePlaceholderAndScreenSize and setupHomeActivity,
		// because both read it to size text and the pie area.
		deviceSize = new DeviceUtil().getDeviceSize(this);
		handlePiePlaceholderAndScreenSize();

		Log.d("Home", "Android Mobile OS VERSION.RELEASE {"
				+ Build.VERSION.RELEASE + "} ");
		Log.d("Home", "Manufacturer: " + Build.MANUFACTURER + "");
		Log.d("Home", "Model: " + Build.MODEL + "");
		// Created before setup because the first startup sync, reached from setupHomeActivity
		// through receiptCleanup, hands this callback to a Handler.
		syncStartupCallback = new SyncStartupCallback(this);
		this.setupHomeActivity();

		// need to clear the temp files that have been created for claimant
		// journey in the app
		ReceiptUtil.deleteOldReceiptsForClaimantJourney();
		// Temporary journey receipts and the receipt cache are cleared each time the activity is
		// created.
		ReceiptCache.clearCache(getApplicationContext()); // Ensure cache is
															// clear
		// keep the cache directory for later use
		HomeActivity.globalCacheDir = (getApplication() != null) ? String
				.valueOf(this.getApplicationContext().getCacheDir()) : "";
		// Each true extra shows its own toast; the three checks are independent, so several toasts
		// can show.
		if (getIntent() != null
				&& getIntent().getBooleanExtra("showClaimItemSavedToast", false))
			toast("Your "
					+ new CustomLabelService().applyStringLabel("{claim.title}",
							"Claim")
							.toLowerCase() + " item has been saved");
		if (getIntent() != null
				&& getIntent().getBooleanExtra("receiptSavedForCC", false))
			toast(this.labelService.applyStringLabel("claim.receipts",
					SubApp.getApp().getString(R.string.receipt_saved_dashboard_toast)));
		if (getIntent() != null
				&& getIntent().getBooleanExtra("receiptAttachedToClaim", false))
			toast(this.labelService.applyStringLabel("claim.receipts",
					SubApp.getApp().getString(R.string.receipt_imported_dashboard_toast)));

	}

	/**
	 * Shows the tutorial only when the flag is missing or explicitly false, and writes true first
	 * so the next launch skips it. A missing key is saved with commit, which writes synchronously;
	 * a false one is saved with apply.
	 */
	private void checkIfWalkThroughIsRequired() {
		SharedPreferences prefs = this.getSharedPreferences(
				hasViewedWalkThrough, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains(hasViewedWalkThrough)) {
			editor.putBoolean(HomeActivity.hasViewedWalkThrough, true);
			editor.commit();
			startActivity(new Intent(this, TutorialBaseActivity.class));
		} else if (!prefs.getBoolean(hasViewedWalkThrough, true)) {
			editor.putBoolean(HomeActivity.hasViewedWalkThrough, true);
			editor.apply();
			startActivity(new Intent(this, TutorialBaseActivity.class));
		}
	}

	public void setupHomeActivity() {

		// Loads master data or starts pairing before the refresh decision below; this method keeps
		// running even after the pairing wizard has been started.
		this.checkUserCredentials();

		// Falls back to an empty string when no username is stored; this value is compared with
		// the user recorded at the last refresh.
		String UniqueDataId = "";

		if (objCredentialsSp.getUsername() != null
				&& !objCredentialsSp.getUsername().equals("")) {
			UniqueDataId = objCredentialsSp.getUsername();
		}

		ApplicationSettingsSp applicationSettingsSp = new ApplicationSettingsSp();

		String forceRefreshUser = applicationSettingsSp
				.getLastAutoMasterDataRefreshUser();

		// Defaults to refreshing. It is cleared only when startup is not forced, the last refresh
		// was for the same user (ignoring case) and that refresh was at most 30 minutes ago.
		Boolean forceRefresh = true;

		// if force refresh is not enforced, then we check the username for the
		// force refresh value

		// if master data refresh user name is not equal to the username we
		// got as the user value for login we keep forcerefresh as TRUE

		if (!SubApp.getStartupForceMasterDataRefresh()
				&& forceRefreshUser != null
				&& forceRefreshUser.equalsIgnoreCase(UniqueDataId)) {

			// At this point we know that the user name is same as the
			// current logged in user.
			// Now we need to check the amount of time elapsed since the
			// last refresh.

			Date lastRefresh = applicationSettingsSp
					.getLastAutoMasterDataRefresh();
			if (lastRefresh != null) {
				long diff = new Date().getTime() - lastRefresh.getTime();
				// Integer division truncates, so 30 minutes 59 seconds counts as 30 and still
				// skips the refresh, while 31 minutes forces one.
				long diffMinutes = diff / (60 * 1000);
				if (diffMinutes <= 30) {
					forceRefresh = false;
				}
			}
		}

		// Skipping the refresh goes straight to receipt sync and the dashboard; otherwise the same
		// two steps run later from the refresh success callback.
		if (!SubApp.getStartupForceMasterDataRefresh() && !forceRefresh) {
			this.receiptCleanup();
			this.versionCheckAndDashboardData();
		} else {
			// For the case when a refresh is needed we reset the forced
			// refresh value here.
			SubApp.setStartupForceMasterDataRefresh(false);
			// The forced flag is reset before the request so that later calls to this method go
			// back to the time and user checks.
			this.handleCompanyDataRefresh(UniqueDataId, false);
		}

		// The greeting uses the first name from parsed master data; while master data is not
		// parsed the greeting carries no name.
		String userName = "";

		// Add the username now as we have a 'user' record.
		if (MasterData.getUser() != null) {
			userName = MasterData.getUser().getFirstName();
		}
		TextView welcome = (TextView) findViewById(R.id.welcome_text_dashboard);
		// Greeting by hour of day: 0 to 5 gives the welcome text, 6 to 11 morning, 12 to 17
		// afternoon and 18 to 23 evening, so hour 17 gives afternoon.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String greeting;
		if (12 <= hour) {
			if (hour < 18) {
				greeting = this.getStringById(R.string.good_afternoon);
			} else {
				greeting = this.getStringById(R.string.good_evening);
			}
		} else {
			if (hour < 6) {
				greeting = this.getStringById(R.string.welcome);
			} else {
				greeting = this.getStringById(R.string.good_morning);
			}
		}
		// A blank or missing name leaves the greeting followed by a single trailing space.
		welcome.setText(greeting
				+ " "
				+ (userName != null && !userName.trim().isEmpty() ? userName
						: ""));
		// Handle screen size
		if (deviceSize.equals(DeviceScreenHeightEnum.SMALL)) {
			welcome.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.font_small));
		}
		if (deviceSize.equals(DeviceScreenHeightEnum.MEDIUM)) {
			welcome.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.font_medium));
		}

		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			// Intent extras can request one startup alert; no-internet takes precedence when both
			// extras are set.
			if (launchIntent.getBooleanExtra("showNoInternet", false) == true) {
				BaseActivity.displayAlertForAbsenceOfInternetConnection();
			} else if (launchIntent.getBooleanExtra("showAccountLocked", false) == true) {
				BaseActivity.displayAlertForUserAccountLocked();
			}
		}

	}

	/**
	 * Places panels two per row. The last row is reused until it holds two children, then a new
	 * row with weight sum 2 is started, and each panel gets width 0 and weight 1 so a pair splits
	 * the row evenly. For example, five panels give rows of 2, 2 and 1. The caller must add the
	 * rows to a table afterwards.
	 */
	private void addDashboardPanel(List<TableRow> rows, String title,
			String count, boolean hidden, boolean visible, boolean enable,
			View.OnClickListener event) {

		DashboardPanels panel = new DashboardPanels(this);

		TableRow row = rows.isEmpty() ? null : rows.get(rows.size() - 1);
		if (row == null || row.getChildCount() == 2) {
			row = new TableRow(this.getApplicationContext());
			row.setWeightSum(2);
			rows.add(row);
		}
		panel.setTitle(title);
		panel.setCounter(count);
		row.addView(panel);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
		if (event != null)
			panel.setOnTouch(event);
		// hidden uses INVISIBLE, which keeps the panel's slot in the row; it is separate from the
		// panel's own visible and enabled flags.
		if (hidden)
			panel.setVisibility(View.INVISIBLE);
		if (!visible)
			panel.setVisible(false);
		if (!enable)
			panel.setEnabled(false);
		// Handle screen size
		if (deviceSize.equals(DeviceScreenHeightEnum.SMALL)) {
			panel.resizeToSmallPanelText();
		}
		if (deviceSize.equals(DeviceScreenHeightEnum.MEDIUM)) {
			panel.resizeToMediumPanelText();
		}
		panel.setLayoutParams(lp);
	}

	/**
	 * Builds panels in a fixed order (credit cards, approvals, claim history, recent claim,
	 * notifications, tutorial), keeping only those whose conditions hold, then adds the finished
	 * rows to the table at the end.
	 */
	private void setUpPanels(DashboardResponseMessageWsm dashboardObject) {

		TableLayout panelTableLayout = (TableLayout) findViewById(R.id.panels_container);

		UserDataDao userDao = new UserDataDao();
		// True for any non-zero approvals count; it controls whether the approvals panel is
		// enabled, not whether it is shown.
		boolean isUserApproverWithApprovals = dashboardObject
				.getNumberOfApprovals() == 0 ? false : true;
		// The recent-claim panel is shown unless the user is an approver who is not also a
		// claimant.
		boolean isRecentVisible = (!userDao.isUserApprover() || userDao
				.isUserClaimant());
		boolean hasRecentClaim = dashboardObject.getRecentClaimId() != null;

		List<TableRow> rows = new ArrayList<TableRow>();

		// Company Credit Cards panel
		if (MasterData.getCompany().getCcEnabled() && MasterData.getUser().getHasCreditCard() && userDao.isUserClaimant()) {
			// Reached only for claimants in a card-enabled company who hold a card; the panel is
			// disabled when the transaction count is 0.
			this.addDashboardPanel(rows,
					getResources().getString(R.string.credit_card_panel_title),
					String.valueOf(dashboardObject.getNumberOfCCTransactions()),
					false, true, dashboardObject.getNumberOfCCTransactions() > 0, new View.OnClickListener() {
						public void onClick(View arg0) {
							startActivity(new Intent(getApplicationContext(),
									CreditCardItemsListActivity.class));
						}
					});
		}

		// Approver panel
		if (userDao.isUserApprover()) {
			// In this branch the user is an approver, so the hidden argument is always false; the
			// panel is disabled while no approvals are waiting.
			this.addDashboardPanel(rows, getResources().getString(
					R.string.approvals_title), String.valueOf(dashboardObject
					.getNumberOfApprovals()), userDao.isUserApprover() ? false
					: true,
					true,
					isUserApproverWithApprovals,
					new View.OnClickListener() {
						public void onClick(View arg0) {
							startActivity(new Intent(getApplicationContext(),
									ApprovalsClaimsListActivity.class));
						}
					});
		}

		// Claimant's panels
		if (userDao.isUserClaimant()) {
			// Claim history has no counter, so an empty string is passed.
			this.addDashboardPanel(rows, new CustomLabelService().applyLabels(
					getResources().getString(R.string.history_claim_list_title)), "",
					false, true, true, new View.OnClickListener() {
						public void onClick(View arg0) {
							ClaimHistoryRouter.navigateToHistoryClaimList(HomeActivity.this);
						}
					});
		}

		// View last edited claim and resume if present
		this.addDashboardPanel(rows, getResources().getString(
				R.string.recent_claim_text), "", false, isRecentVisible,
				hasRecentClaim, new View.OnClickListener() {
					// Runs only when the panel is enabled, which requires a recent claim id. If
					// the claim is missing from the local database, it is replaced by a stub
					// carrying just that web id, so the edit fetcher still has a claim to load.
					@Override
					public void onClick(View v) {
						// load master detail
						ClaimDbDao cdbDao = new ClaimDbDao();

						ClaimDbm claim = cdbDao
								.getClaimByIdWeb(dashboardObject
										.getRecentClaimId().toString());
						if (claim == null) {
							// claim not found in our cache build a stub so we
							// can edit it
							claim = new ClaimDbm();
							claim.setClaimId(dashboardObject.getRecentClaimId()
									.toString());
						}

						new LoadAsyncOfClaimEditFetcher(claim,
								(IAsyncContextProvider) () -> HomeActivity.this
										.getApplicationContext(),
								"1", false, false, true, RoutePathEnum.NOT_SET).execute();
					}
				});

		// Add panels
		// add in the notification and tutorial as we always want these two to
		// be present

		// Add the notification panel for all users.
		this.addDashboardPanel(rows, getResources().getString(
				R.string.notifications_title), String
				.valueOf(dashboardObject.getNumberOfNotifications()), false,
				true, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Handle click on messagesButton
						startActivity(new Intent(getApplicationContext(),
								MessagesScreenActivity.class));

					}
				});

		// The tutorial panel is always added and enabled, giving the user a way back to the
		// walk-through after the first-run check.
		this.addDashboardPanel(rows, getResources().getString(R.string.tutorial), "", false, true, true, new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						TutorialBaseActivity.class));
			}
		});
		
		// Rows are attached only after all panels are placed, so the last row may hold a single
		// panel.
		for (TableRow row : rows)
			panelTableLayout.addView(row);
	}

	/**
	 * Credentials count as available whenever a current pairing credential exists.
	 */
	private boolean isUserCredentialsAvailable() {
		return PairingCredentialsUtil.getCurrentPairingCredential() != null;
	}

	/**
	 * Does nothing when master data is already parsed. Otherwise it parses the stored file. If
	 * that file is missing, it fetches from the web when online or shows the no-internet alert.
	 * Without a pairing credential it opens the pairing wizard instead.
	 */
	private void checkUserCredentials() {
		// check if master data is parsed or not
		if (!MasterData.isMasterDataParsed()) {
			if (isUserCredentialsAvailable()) {
				try {
					// this will parse master data from the local store.
					parseLocalMasterData();
				} catch (FileNotFoundException fnfe) {
					// not able to get master data file,
					ErrorLogger.log(fnfe, "Home page cannot find master data file");
					if (checkInternetConnection())
						new LoadAsyncMasterDataFromWeb(
								() -> HomeActivity.this, null).execute();
					else
						displayAlertForAbsenceOfInternetConnection();
				}
			} else {
				// User credentials not available start the paring wizard
				navigateToPairingWizard();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The layout is inflated again and the full setup reruns, so the refresh decision, the
		// greeting and a fresh panel table are rebuilt on each restart.
		setContentView(R.layout.activity_home);
		this.setupHomeActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * isFroErrorRefresh is true only when called from the overlay retry button. Hides the error
	 * overlay, then either loads master data from the web or, when offline, shows the overlay
	 * again at once with the no-internet text.
	 */
	public void handleCompanyDataRefresh(final String UniqueDataId,
			final Boolean isFroErrorRefresh) {

		if (!HomeActivity.isMasterDataRefreshInProgress) {
			HomeActivity.isMasterDataRefreshInProgress = true;
			LinearLayout syncErrorDiv = (LinearLayout) findViewById(R.id.sync_error_overlay);
			syncErrorDiv.setVisibility(View.GONE);

			// A retry moves lastRefreshed RETRY_DELAY seconds later, which requires an earlier
			// failure to have set it.
			if (isFroErrorRefresh) {
				// this this is just a retry need to push this along
				this.lastRefreshed.add(Calendar.SECOND, RETRY_DELAY);
			}

			// Load the master data from the web.
			if (checkInternetConnection()) {

				// The loader receives lastRefreshed's time, or null on a first attempt. Its
				// callback clears the in-progress flag before anything else, so a later retry is
				// accepted.
				new LoadAsyncMasterDataFromWeb(
						() -> HomeActivity.this,
						isSuccess -> {
							HomeActivity.isMasterDataRefreshInProgress = false;

							if (isSuccess) {
								// On success the current user and time are stored, which lets the
								// next setup within 30 minutes skip the refresh; then the
								// dashboard path runs and navigation is unlocked.
								ApplicationSettingsSp applicationSettingsSp = new ApplicationSettingsSp();
								applicationSettingsSp
										.setLastAutoMasterDataRefreshUser(UniqueDataId);
								applicationSettingsSp
										.setLastAutoMasterDataRefresh(new Date());
								receiptCleanup();
								versionCheckAndDashboardData();
								navBarControl.hide(false);
								setNavDrawerLock(false);
							} else {
								// set the last refresh time for the retry
								HomeActivity.this.lastRefreshed = Calendar
										.getInstance();
								// A server failure stamps the time, then shows the server-error
								// overlay with a retry bound to the same user.
								handleSyncMasterDataFailed(true,
										UniqueDataId);
							}

						}, lastRefreshed != null ? lastRefreshed.getTime()
								: null).execute();
			} else {
				// we not having a a sense of urgency for the retries and
				// this is a no internet connection case so we are delaying 3
				// seconds
				if (isFroErrorRefresh) {
					// Only a retry shows the progress dialog; a first offline attempt goes
					// straight to the overlay.
					this.showRetryDialog();
				}
				// The flag is cleared here because no async callback runs in this branch.
				HomeActivity.isMasterDataRefreshInProgress = false;
				// Set after showRetryDialog, so the dialog's delayed wait reads this new time
				// rather than the retry-shifted one.
				this.lastRefreshed = Calendar.getInstance();
				handleSyncMasterDataFailed(false, UniqueDataId);
			}
		}
	}

	/**
	 * Fills the overlay text by failure type, then hides the nav bar and locks the drawer so
	 * retrying is the only action left. The retry button is rebound on each failure with the same
	 * UniqueDataId and calls the refresh as a retry.
	 */
	private void handleSyncMasterDataFailed(boolean isServerError,
			final String UniqueDataId) {

		LinearLayout syncErrorDiv = (LinearLayout) findViewById(R.id.sync_error_overlay);
		TextView mainContent = (TextView) findViewById(R.id.sync_error_overlay_text);
		if (isServerError) {
			mainContent.setText(SubApp.getApp()
					.getString(R.string.get_latest_company_data_failed));
		} else {
			mainContent.setText(SubApp
					.getApp()
					.getString(
							R.string.get_latest_company_data_failed_no_internet));
		}

		navBarControl.hide(true);
		setNavDrawerLock(true);

		Button syncErrorRefresh = (Button) findViewById(R.id.sync_error_overlay_retry);
		syncErrorRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleCompanyDataRefresh(UniqueDataId, true);
			}
		});
		syncErrorDiv.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout and reruns setup, the same way onRestart does.
		setContentView(R.layout.activity_home);
		this.setupHomeActivity();
	}

	/**
	 * Does nothing when offline or without a pairing credential. Otherwise it requests dashboard
	 * data for the pairing id; the callback sizes the pie area, then builds the pager pages and
	 * panels or shows the version-check or error view.
	 */
	private void versionCheckAndDashboardData() {
		if (checkInternetConnection()) {

			this.handlePiePlaceholderAndScreenSize();

			PairingCredential pc = PairingCredentialsUtil
					.getCurrentPairingCredential();
			if (pc != null && checkInternetConnection()) {

				AsyncDashboardData dashboardAsync = new AsyncDashboardData(
						() -> HomeActivity.this,
						result -> {

							// create pie charts based on the result
							// object
							ViewPager2 mPager = (ViewPager2) findViewById(R.id.piechart_pager);
							LinearLayout pieContainer = (LinearLayout) findViewById(R.id.pie_container);
							HomeActivity.this.versionCheckMessage = (TextView) findViewById(R.id.version_check_message);

							// Handle screen size
							if (deviceSize
									.equals(DeviceScreenHeightEnum.SMALL)) {
								// Small screens get a 190 dp pie area and medium ones 230 dp,
								// while other sizes keep the layout height. applyDimension
								// converts dp to pixels, so 190 dp at density 2.0 gives 380 px.
								ViewGroup.LayoutParams rl = pieContainer
										.getLayoutParams();
								rl.height = (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												190,
												getResources()
														.getDisplayMetrics());
								pieContainer.setLayoutParams(rl);
							}
							if (deviceSize
									.equals(DeviceScreenHeightEnum.MEDIUM)) {
								ViewGroup.LayoutParams rl = pieContainer
										.getLayoutParams();
								rl.height = (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												230,
												getResources()
														.getDisplayMetrics());
								pieContainer.setLayoutParams(rl);
							}

							// Get any messages to display, from the result
							// object
							String message = "";
							// Each message in every list overwrites the previous one, so only the
							// last one iterated is kept; lists [a, b] and [c] leave c if iterated
							// in that order.
							if (result != null && result.getMessages() != null) {
								for (List<String> value : result.getMessages().values()) {
									for (String theMessage : value) {
										message = theMessage; // Only process the last message for now
									}
								}
							}

							List<PieDataSetModel> pieChartsForPager = new ArrayList<PieDataSetModel>();

							// With a null result nothing below runs, so the placeholder stays
							// visible and no panels are added.
							if (result != null) {

								// Mobile version okay
								if (result.isResultOk()) {

									// The claims pie and the card pie are added independently,
									// giving zero, one or two pages.
									if (result.hasClaims()) {
										pieChartsForPager
												.add(new PieDataSetModel(
														result,
														PieTypeEnum.CLAIM));
									}

									if (result.hasClaimsCC()) {
										pieChartsForPager
												.add(new PieDataSetModel(
														result,
														PieTypeEnum.CC));
									}

								} else if (result.getErrorCode() != null
										&& result
												.getErrorCode()
												.equals(Constants.VERSION_CHECK_ERROR)) {
									// Mobile version blocked
									String errorMessage = (result.getErrors() != null
											&& result.getErrors().size() > 0
											&& result.getErrors().get(0) != null && !result
											.getErrors().get(0).trim()
											.isEmpty()) ? result.getErrors()
											.get(0)
											: "The application needs to be updated";
									// Uses the first error when it is non-blank, else a default
									// text; versionCheckFailed then replaces the dashboard with
									// the update view.
									HomeActivity.this
											.versionCheckFailed(errorMessage);
								} else {
									// Other failures show the collected message in a dialog, or a
									// generic text when that message is blank.
									if (message != null
											&& !message.trim().isEmpty()) {
										AlertDialogUtil
												.showDialog(
														HomeActivity.this,
														message, null);
									} else {
										AlertDialogUtil
												.showDialog(
														HomeActivity.this,
														"There was a problem getting the dashboard data.",
														null);
									}
								}
								// Always have one in the pager
								if (pieChartsForPager.size() == 0) {
									// An EMPTY page is added whenever neither pie applies,
									// including every failed result, so the pager always has at
									// least one page.
									pieChartsForPager
											.add(new PieDataSetModel(
													result,
													PieTypeEnum.EMPTY));
								}

								// Hide the placeholder and show the pager
								HomeActivity.this
										.findViewById(
												R.id.pie_placeholder)
										.setVisibility(View.GONE);
								// The pager, push registration and panels are set up for any
								// non-null result, even one that failed the version check or
								// returned an error.
								mPager.setVisibility(View.VISIBLE);
								PieChartPagerAdapter pieChartPagerAdapter = new PieChartPagerAdapter(
										HomeActivity.this,
										pieChartsForPager,
										deviceSize,
										() -> HomeActivity.this);
								mPager.setAdapter(pieChartPagerAdapter);

								// Register for push
								PushUtil.registerForPush(!result
										.isSnsEndpointEnabled());
								// Panels are built last from the same result; the push call just
								// above passes the negation of isSnsEndpointEnabled.
								HomeActivity.this.setUpPanels(result);
							}
						});

				dashboardAsync.execute(pc.getDevicePairingId());
			}
		}
	}

	/**
	 * Sizes the pie placeholder for the stored deviceSize; it is also called again before each
	 * dashboard request.
	 */
	private void handlePiePlaceholderAndScreenSize() {
		UiUtil.setPieControlHeightForScreen(deviceSize,
				() -> HomeActivity.this,
				this.findViewById(R.id.pie_placeholder));
	}

	/**
	 * Shows the message as a tappable text that opens the store listing through the market URI. It
	 * then hides navigation, the claims view and the option list, and reveals the version-check
	 * layout.
	 */
	private void versionCheckFailed(String versionCheckMessage) {

		TextView textE = (TextView) findViewById(R.id.version_check_message);
		textE.setText(versionCheckMessage);
		textE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri
						.parse("market://details?id=com.tellatec.WebexpensesUI3.release");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		navBarControl.hide(true);
		setNavDrawerLock(true);
		findViewById(R.id.viewMyClaims).setVisibility(View.GONE);
		((ScrollView) findViewById(R.id.option_list))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.version_check_layout))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing offline. Sync runs before the local-receipt check, so the first startup sync
	 * can stamp the delete time and suppress that prompt in the same pass.
	 */
	private void receiptCleanup() {
		if (this.checkInternetConnection()) {
			this.syncDraftClaimsAndReceipts();
			this.handleRemainingLocalReceipts();
		}
	}

	/**
	 * Prompts about claimant receipts still stored locally at most once per 30 minutes. The time
	 * is saved before the dialog shows, so dismissing it also counts. Yes uploads the receipts; No
	 * asks for a second confirmation before deleting them all.
	 */
	private void handleRemainingLocalReceipts() {

		if (new ReceiptDbDao().hasLocalClaimantReceipts()) {

			ApplicationSettingsSp applicationSettingsSp = new ApplicationSettingsSp();

			Date lastLocalReceiptDeleteTime = applicationSettingsSp
					.getLastLocalReceiptDeleteTime();

			boolean displayAlertToUser = true;

			if (lastLocalReceiptDeleteTime != null) {
				long diff = new Date().getTime()
						- lastLocalReceiptDeleteTime.getTime();
				// Same truncating minute arithmetic as the refresh check, so 30 minutes 40 seconds
				// still suppresses the prompt.
				long diffMinutes = diff / (60 * 1000);
				// only prompt the user once every 30 minutes
				if (diffMinutes <= 30) {
					displayAlertToUser = false;
				}
			}

			if (displayAlertToUser) {

				applicationSettingsSp
						.setLastLocalReceiptDeleteTime(new Date());

				// Counted once and shared by the message and both async tasks.
				final Integer imageCount = new ReceiptDbDao()
						.getCountLoacalClaimantReceipts();

				AlertDialog.Builder alertBuilder = AlertDialogUtil.build(this);
				alertBuilder.setMessage(this.labelService.applyStringLabel("claim.receipts", SubApp.getApp()
						.getString(R.string.alert_remaining_local_receipts,
								imageCount.toString())));
				alertBuilder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// sync the local receipts
								new AsyncLoadAllLocalReceiptsToRespository(
										() -> HomeActivity.this, imageCount).execute();
							}
						});

				alertBuilder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// confirm that we are deleting receipts
								String confirmText = labelService.applyStringLabel("claim.receipts",
										SubApp.getApp()
										.getString(R.string.alert_local_receipts_delete_confirm));
								AlertDialog.Builder confirmAlertBuilder = AlertDialogUtil
										.build(HomeActivity.this);
								confirmAlertBuilder.setMessage(confirmText);
								confirmAlertBuilder.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// delete all local receipts
												new AsyncDeleteAllLocalReceipts(
														() -> HomeActivity.this, imageCount)
														.execute();
											}
										});
								// Declining the confirmation leaves the receipts in place, and the
								// timestamp saved earlier still holds back the prompt.
								confirmAlertBuilder.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// do nothing
											}
										});
								confirmAlertBuilder.show();
							}
						});
				alertBuilder.show();
			}
		}
	}

	private void navigateToPairingWizard() {
		startActivity(new Intent(getApplicationContext(),
				PairingWizardActivity.class));
	}

	/**
	 * Until the done flag is set, each call runs the startup sync with syncStartupCallback and
	 * stamps the local-receipt time. The flag is set only when syncAtStartup returns true, so a
	 * false return repeats the startup sync on the next call. After that, calls run a plain sync
	 * with a new Handler.
	 */
	public void syncDraftClaimsAndReceipts() {
		if (!this.getDoneSyncAtStartup()) {
			this.setLastLocalReceiptDeleteTimeToNow();
			this.syncStartupCallback.reset();
			if (SyncManagerUtil.syncAtStartup(this, new Handler(
					this.syncStartupCallback))) {
				this.setDoneSyncAtStartup();
			}
		} else {
			SyncManagerUtil.sync(this, new Handler());
		}

	}

	private void setLastLocalReceiptDeleteTimeToNow() {
		new ApplicationSettingsSp().setLastLocalReceiptDeleteTime(new Date());
	}

	/**
	 * Reads the flag from the application-wide applicationSettings preferences, so it persists
	 * across launches; it is false when never set.
	 */
	private boolean getDoneSyncAtStartup() {
		SharedPreferences settings = SubApp.getApp().getSharedPreferences(
				"applicationSettings", MODE_PRIVATE);
		return settings.getBoolean("DONE_SYNC_AT_STARTUP", false);
	}

	private void setDoneSyncAtStartup() {
		SharedPreferences settings = SubApp.getApp().getSharedPreferences(
				"applicationSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("DONE_SYNC_AT_STARTUP", true);
		editor.apply();
	}

	/**
	 * Shows a non-cancellable progress dialog. Three seconds later, on this thread's looper, it
	 * waits in 100 ms sleeps until lastRefreshed has passed, then dismisses the dialog.
	 * handleCompanyDataRefresh sets lastRefreshed to now right after this call, so the wait
	 * normally ends at once.
	 */
	private void showRetryDialog() {

		final ProgressDialog refreshDialog = AlertDialogUtil
				.CreateProgressDialog(this);
		refreshDialog.setCancelable(false);
		refreshDialog.setMessage(this.labelService.applyStringLabel("company.title", SubApp.getApp().getString(R.string.settings_fetching_company_data)));
		try {
			refreshDialog.show();
			// The delayed dismissal is scheduled only if the dialog is showing; any exception
			// while showing is logged.
			if (refreshDialog.isShowing()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (lastRefreshed != null) {
							while (new Date().before(lastRefreshed.getTime())) {
								// wait until the retry time has passed
								try {
									Thread.sleep(100);
								} catch (InterruptedException iE) {
									ErrorLogger.log(iE, "Home Actvity async show dialog box");
								}
							}
						}
						refreshDialog.dismiss();
					}
				}, 3000);
			}

		} catch (Exception e) {
			ErrorLogger.log(e, "Home Actvity async show dialog box");
		}
	}

	/**
	 * Adds the plus button and its menu. A claimant view gets add-receipt and add-claim-item
	 * entries; any other view gets only the approve-claims entry.
	 */
	@Override
	protected void setupNavigationBar() {
		super.setupNavigationBar();
		this.navBarControl.configureActionButton(NavBarActionButtonType.ADD, null);
		this.navBarControl.enableActionButton(true);
		if (this.navBarControl.getIsClaimantView()) {
			navBarControl.addMenuItem(
					SubApp.getApp().getString(R.string.add_receipt_nav),
					(View v) -> this.addReceiptClick(v), ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.ic_camera), R.drawable.ic_camera);
			navBarControl.addMenuItem(
					SubApp.getApp().getString(R.string.add_claim_item),
					(View v) -> this.addClaimItemClick(v), ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.ic_add), R.drawable.ic_add);
		} else {
			navBarControl.addMenuItem(SubApp.getApp().getString(R.string.dashboard_approve_claims_menu), (View v) -> this.approveClaimsClick(v));
		}
		navBarControl.enableMenu(true);
	}

	/**
	 * Sets the dashboard-claim-item route key to true on the intent before opening the claims
	 * list, and logs the click.
	 */
	private void addClaimItemClick(View v) {
		Intent expenseIntent = new Intent(getApplicationContext(),
				ExpClaimsListActivity.class);
		expenseIntent.putExtra(
				RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), true);
		ErrorLogger.log("User clicked add claim item from dashboard plus option");
		startActivity(expenseIntent);
	}

	/**
	 * Opens the camera with the ACR journey key and the dashboard flag set to true, and shortcut
	 * set to false.
	 */
	private void addReceiptClick(View v) {
		Intent receiptIntent = new Intent(getApplicationContext(),
				CameraActivity.class);
		receiptIntent.putExtra(JourneyKeyEnum.ACR.getKey(), true);
		receiptIntent.putExtra("isFromDashboardReceiptItem", true);
		// we are not in shortcut here
		receiptIntent.putExtra("shortcut", false);
		ErrorLogger.log("User clicked add receipt item from dashboard plus option");
		startActivity(receiptIntent);
	}

	private void approveClaimsClick(View v) {
		startActivity(new Intent(getApplicationContext(), ApprovalsClaimsListActivity.class));
	}

}
