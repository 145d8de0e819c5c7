/*
 * Settings screen whose rows open further screens or start actions when tapped. Refreshing master
 * data and clearing the cache each ask for a yes/no confirmation first, and the cache is cleared
 * by an asynchronous task. The navigation bar's floating button opens the licences screen. It is
 * configured when the bar is set up and enabled again on every resume. Back presses return to the
 * home screen when the navigation drawer handler allows it.
 */
package com.tellatec.WebexpensesUI3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncClearCache;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;

public class Settings extends BaseActivity {
	
	// Variables
	private RelativeLayout latestDataLayout;
	/**
	 * Each layout row acts as a tap target, and setUpListeners wires a click listener to it.
	 */
	private RelativeLayout applicationLayout;
	private RelativeLayout profileAdminLayout;
	private RelativeLayout clearCacheLayout;

	/**
	 * Its text is replaced with the custom label for the "category.title" key.
	 */
	private TextView latestDataLabel;
	
	// Entry point of the Settings Activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Declare Methods
		declareView();
		applyCustomLabel();
		setUpListeners();
    }

    @Override
    public void onBackPressed() {
        // Navigates home only when the drawer handler returns true.
        if (handleBackPressOnNavigationDrawer()) {

            BackUtil.backToHome(this);

        }
    }
	
	// Declare Layouts
	private void declareView() {
		latestDataLayout = (RelativeLayout)findViewById(R.id.layout_latestdata);
		applicationLayout = (RelativeLayout)findViewById(R.id.layout_applications);
		profileAdminLayout = (RelativeLayout)findViewById(R.id.layout_profile_admin);
		clearCacheLayout = (RelativeLayout)findViewById(R.id.layout_clear_cache);
		latestDataLabel = (TextView) findViewById(R.id.latest_data_label);
	}

	/**
	 * Uses label keys from the company and category domains, so these two texts follow the custom
	 * labels configured for those keys.
	 */
	private void applyCustomLabel() {
		CustomLabelService service = new CustomLabelService();

		TextView latestDataTextView = (TextView) findViewById(R.id.settings_latestdata);
		service.applyTextLabel("company.title", latestDataTextView);

		service.applyTextLabel("category.title", latestDataLabel);
	}
	
	// Setup the Click listeners!
	private void setUpListeners() {
		latestDataLayout.setOnClickListener(onLatestDataClick);
		applicationLayout.setOnClickListener(onApplicationClick);
		profileAdminLayout.setOnClickListener(onProfileAdminClick);
		clearCacheLayout.setOnClickListener(onClearCacheClick);
	}
	
	// Entry point to retrieve Master Data
	private OnClickListener onLatestDataClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			retrieveMasterData();
		}
    };
    
    /**
     * Asks for confirmation and retrieves the latest master data
     * when the user clicks Yes.
     */
    private void retrieveMasterData() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Connectivity is checked when the user confirms, not when the dialog opens, so a
				// connection lost while the dialog is showing still leads to the offline alert.
				if (checkInternetConnection()) {
					refreshMasterData();
				} else {
					displayAlertForAbsenceOfInternetConnection();
				}
			}
		};

		String alertMsg = getStringById(R.string.settings_get_latest_data);
		AlertDialogUtil.showConfirmationYesNoDialog(this, alertMsg, dialogClickListener);
    }
        
    // Click of Application layout
	private OnClickListener onApplicationClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showApplicationSettings();
		}
    };
    
    // Open Application Activity
    private void showApplicationSettings() {
    	openActivity(ApplicationSettings.class);
    }
    
    
    // Click of Profile Admin layout
  	private OnClickListener onProfileAdminClick = new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			showProfileAdmin();
  		}
    };
     
    // Open Profile Admin Activity
    private void showProfileAdmin() {
    	openActivity(ProfileAdminActivity.class);
    }

	private void showLicences() {
		openActivity(LicensesAcknowledgementActivity.class);
	}
	
	// Click of Clear Cache layout
  	private OnClickListener onClearCacheClick = new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			clearCache();
  		}
    };
    
    // Alert to confirm to clear cache
    private void clearCache() {
    	
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
	
                        // The task receives a provider that returns this activity, so it can use
                        // the activity while it runs.
                        new AsyncClearCache(() -> Settings.this).execute();
		    		}
		};
		
		String alertMsg = getStringById(R.string.settings_clear_cache_confirmation);
		AlertDialogUtil.showConfirmationYesNoDialog(this, alertMsg, dialogClickListener);

    }

    	@Override
	protected void onResume() {
		// The button is enabled again on every resume, so it is active whenever this screen is in
		// front.
		super.onResume();
		
		// Show the floating button
		navBarControl.enableFloatingButton(true);
	}

	@Override
	protected void setupNavigationBar() {
		super.setupNavigationBar();

		// The label comes from the application's string resources rather than from this activity.
		String textToShow = SubApp.getApp().getString(R.string.licenses_acknowledgement_header_btn);
		navBarControl.configureFloatingButton(textToShow, this::showLicencesClick);
		navBarControl.enableFloatingButton(true);

	}

	/**
	 * Matches the floating button's listener signature, which passes a View, and forwards the call
	 * to showLicences.
	 */
	private void showLicencesClick(View view) { showLicences(); }





}
