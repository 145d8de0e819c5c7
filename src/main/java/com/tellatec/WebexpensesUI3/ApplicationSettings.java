/*
 * Lets a user choose default currency, client and sub-client, vendor and sub-vendor, cost centre,
 * approvers and accounts clerk, plus a push-notification switch tied to the device pairing.
 * onCreate starts an asynchronous read of the push flag, reads the approver configuration, finds
 * the spinners and fills them from MasterData, preselecting each from a value stored in
 * objApplicationSettingsSp or else from a user or company default. Spinner listeners chain the
 * lists: a client or vendor choice reloads its sub-list, and a cost centre choice reloads the
 * approvers and accounts clerks. The confirm button turns the chosen positions or items back into
 * ids, writes them, sends the push flag only if it changed, and closes the screen.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncGetPairingPushEnabled;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSetPairingPushEnabled;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.UserDataDao;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.User;
import com.tellatec.WebexpensesUI3.rewrite.models.UserApproverMap;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingPushEnabledUpdateDTO;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fields hold the spinners bound in declareView, the adapters whose item order is later used to
 * map positions back to ids, and the approver configuration read once in onCreate.
 */
public class ApplicationSettings extends BaseActivity
{
	//true until the cost centre spinner's first selection event has been ignored
	boolean 								boolSpinnerCostcenter;
	
	/**
	 * Holds the previously saved choices; each getter is checked for null before use, and null
	 * means a default is used instead.
	 */
	ApplicationSettingsSp 					objApplicationSettingsSp; 
	/**
	 * The cost centre and accounts clerk adapters are read again in setCostCentre and
	 * setAccountsClerk to turn a name into a spinner position, so they must be built before those
	 * methods run.
	 */
	ArrayAdapter<String>					arrAdapterCostCenter, arrAdapterClient, arrAdapterVendor, arrAdapterAccountsClerk;
	
	/**
	 * When either flag is true, the next selection event on the client or vendor spinner skips
	 * filling the sub-list and clears the flag again.
	 */
	boolean 								boolSubClient, boolSubVendor;
	
	/**
	 * Selects which approver rows are used: the single approver spinner when false, approver1 to
	 * approver6 when true.
	 */
	private boolean							isMultiApprover;
	private FormListRowSpinner 				costCenter;
	private FormListRowSpinner				client,subClient;
	private FormListRowSpinner				vendor,subVendor;
	private FormListRowSpinner 				accounts;
	/**
	 * Only one of the two groups is shown at a time; enableOrDisableApproverUI hides the group not
	 * in use.
	 */
	private FormListRowSpinner 				approver, approver1, approver2, approver3, approver4, approver5, approver6;
	private FormListRowSpinner 				currency;
	private FormListRowCheckbox				pushEnabledCheckbox;
	/**
	 * A single adapter shared by every approver spinner in use, so all of them list the same users
	 * in the same order; it is replaced on each non-empty approver load and stays null until one
	 * happens.
	 */
	private ArrayAdapter<User>				approverAdapter;
	/**
	 * Set to 1 when multi-approver is off, otherwise the configured number; rows and saves for
	 * approver2 to approver6 are gated by comparing it with 2 to 6.
	 */
	private int 							approverCount;
	/**
	 * Baseline compared with the checkbox at save time; it is overwritten only when the server
	 * returns a non-null value.
	 */
	private boolean							initialPushEnabledValue = true;
	
	/**
	 * Last client id resolved by the client listener; the vendor field below is set the same way.
	 */
	private String							strClientId;
	private String							strVendorId;
	/**
	 * The accounts clerk names in cache order, kept beside the sorted adapter; it stays empty
	 * until a cost centre yields at least one clerk, and indexOf on an empty list gives -1.
	 */
	private List<String>					accountClerksCacheOrder = Collections.emptyList();
	/**
	 * Supplies the company default client, sub-client, vendor and sub-vendor ids used when nothing
	 * is stored.
	 */
	CompanySettingsDao 						objCompanySettingsDao;

	
	 // ********************* CONSTRUCTOR ************************
	
	public ApplicationSettings()
	{
		// Both helpers are created here so they already exist when onCreate and the listeners use
		// them.
		objApplicationSettingsSp = new ApplicationSettingsSp();
		objCompanySettingsDao = new CompanySettingsDao();
	}

	 // ****************** END OF CONSTRUCTOR ********************
			
	 // ********************* OVERRIDE METHODS ***************************
	 	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_settings);

		// Without a pairing credential no fetch is made; the checkbox is only made visible by the
		// callback below.
		PairingCredential pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
		pushEnabledCheckbox = findViewById(R.id.app_settings_push_enabled);

		if (pairingCredential != null) {
			AsyncGetPairingPushEnabled asyncGetPairingPushEnabled = new AsyncGetPairingPushEnabled(
				value -> {
					if (value != null) {
						initialPushEnabledValue = value;
						pushEnabledCheckbox.setChecked(value);
						pushEnabledCheckbox.setVisibility(View.VISIBLE);
					}
				}
			);
			asyncGetPairingPushEnabled.execute(pairingCredential.getDevicePairingId());
		}

		// Must run before setView, because showing the approver rows and assigning their adapters
		// both read isMultiApprover and approverCount.
		setMultiApprover();		
		setView();
		
	}
	
	/**
	 * Reads the approver configuration from MasterDataSecondaryCache. Example: multi-approver on
	 * with 3 approvers gives isMultiApprover true and approverCount 3; multi-approver off gives
	 * false and 1.
	 */
	private void setMultiApprover() 
	{
		try 
		{
			isMultiApprover = MasterDataSecondaryCache.isMultiApprover();
			if (isMultiApprover)
			{
				approverCount = MasterDataSecondaryCache.getNumberOfApprovers();
			} 
			else 
			{
				approverCount = 1;
			}
		}
		catch (Exception e) 
		{
			// On failure the fields keep whatever was set before the exception, at worst false and
			// 0, and screen setup carries on.
			ErrorLogger.log(e, "Application settings failed to determine multi approver");
		}
	}
	
	 // **************** END OF OVERRIDE METHODS *********************
	 
	 // ************************* SET VIEW METHOD **********************************
	
	private void setView()
	{			
		// Views are looked up first because every later step reads the spinner fields.
		declareView();
		setUIComponents();
		
	}
	
	 // ************************* SET UI COMPONENTS *****************************
	
	private void setUIComponents()
	{
		// Currency is set up for every user; all other rows depend on whether the user is a
		// claimant.
		setCurrency();
		setNonApproverUIComponents();
	}
	
	private void setNonApproverUIComponents() 
	{
		UserDataDao userDataDao = new UserDataDao();
		Company company = MasterData.getCompany();
		// Non-claimants get every row hidden and nothing loaded, and the save step also skips
		// these fields for them.
		if (userDataDao.isUserClaimant()) {
			if (company.getClientEnabled()) {
				// Rows are shown before setClient, which can hide them again when the client list
				// is null or empty.
				enableOrDisableClientAndSubclientUI(View.VISIBLE);
				enableOrDisableSubclientUI(View.VISIBLE);
				setClient();
			} else {
				enableOrDisableClientAndSubclientUI(View.GONE);
				enableOrDisableSubclientUI(View.GONE);
			}
			if (company.getVendorEnabled()) {
				enableOrDisableVendorAndSubVendorUI(View.VISIBLE);
				enableOrDisableSubVendorUI(View.VISIBLE);
				setVendor();
			} else {
				enableOrDisableVendorAndSubVendorUI(View.GONE);
				enableOrDisableSubVendorUI(View.GONE);
			}
			enableOrDisableCostCentreUI(company.getCostCenterSelectionEnabled() ? View.VISIBLE : View.GONE);
			// Shown here before any list is loaded; the approver and clerk loaders hide the rows
			// again when their lists come back empty.
			enableOrDisableApproverUI(View.VISIBLE);
			enableOrDisableAccountsClerkUI(View.VISIBLE);
			setUserDefaultSettings();
		}
		else {
			enableOrDisableClientAndSubclientUI(View.GONE);
			enableOrDisableSubclientUI(View.GONE);
			enableOrDisableVendorAndSubVendorUI(View.GONE);
			enableOrDisableSubVendorUI(View.GONE);
			enableOrDisableCostCentreUI(View.GONE);
			enableOrDisableApproverUI(View.GONE);
			enableOrDisableAccountsClerkUI(View.GONE);
		}
	}

	/**
	 * Order matters: the spinners are first filled for the first cost centre, setCostCentre then
	 * picks the stored one and reloads approvers and clerks for it, and only then can setApprover
	 * and setAccountsClerk find their users and names in those adapters.
	 */
	private void setUserDefaultSettings() 
	{

		setUserDefaultSettingsSpinners();

		setCostCentre();
		setApprover();
		setAccountsClerk();
	}
	
	/**
	 * Takes the stored cost centre id, or else the user's own one, maps the id to its display name
	 * and selects that name's position. Example: stored id CC2 named Sales at adapter position 3
	 * selects position 3 and reloads approvers and clerks for CC2.
	 */
	private void setCostCentre()
	{
		String strCostCentre;
		if(objApplicationSettingsSp.getCostCentre()!=null)
			strCostCentre = objApplicationSettingsSp.getCostCentre();
		else {
			UserDao userDao = new UserDao();
			strCostCentre = userDao.getUserCostCenterId();
		}
		if ( strCostCentre!= null)
		{
			if(MasterData.getCostCentersIdName()!=null)
			{
				if(MasterData.getCostCentersIdName().get(strCostCentre)!=null)
				{
					int costCentrePosition = arrAdapterCostCenter.getPosition(MasterData.getCostCentersIdName().get(strCostCentre));
					costCenter.setSelection(costCentrePosition);
					try
					{
						// Loaded directly rather than through the cost centre listener, which
						// skips its first event.
						loadSpinnerApprover(strCostCentre);
						loadSpinnerAccountsClerk(strCostCentre);
					}
					catch(Exception e)
					{
						ErrorLogger.log(e, "Application settings set cost centre load approver / accounts spinner error");
					}
				}
			}
		}
	}

	/**
	 * Linear scan by id, so a stored numeric id can be turned into the adapter's own User element
	 * that getPosition can locate; returns null when the adapter is null or no id matches.
	 */
	private User findUserInAdapter (Long userId) {
		User user = null;
		if (approverAdapter != null) {
			for	(int index = 0; index < approverAdapter.getCount(); index++) {
				User adapterUser = approverAdapter.getItem(index);
				if (adapterUser != null && adapterUser.getId().equals(userId)) {
					return adapterUser;
				}
			}
		}
		return user;
	}
	
	/**
	 * Fills each approver slot from the stored id for that slot, or else from the user's approver
	 * map at the same index. Example: approverCount 3, stored approver2 of 42, nothing stored for
	 * slot 3 and a map of two entries: slot 2 selects user 42, and slot 3 is left unchanged
	 * because the map size 2 is below 3.
	 */
	private void setApprover()
	{
		String approverSharedPrefs;
		User approverObject = null;
		// A count above 1 can only come from the multi-approver branch, since single-approver mode
		// sets it to 1.
		if (approverCount > 1) {
			List<UserApproverMap> allApprovers = MasterData.getUser().getUsersForApprover();
			// Slots are numbered from 1, so the map entry for slot index is at index-1.
			for(int index = 1; index <= approverCount; index++) {
				approverObject = null;
				switch (index) {
					case 1:
						if (objApplicationSettingsSp.getApprover() != null) {
							approverObject = findUserInAdapter(Long.parseLong(objApplicationSettingsSp.getApprover()));
						} 
						else if (allApprovers.size() >= index) {
							User approverUser = allApprovers.get(index-1).getApprover();
							if (approverUser != null) {
								approverObject = findUserInAdapter(approverUser.getId());
							}
						}
						// A non-null result came from findUserInAdapter, which implies
						// approverAdapter exists, so getPosition below has an adapter to search.
						if (approverObject != null) {
							if (isMultiApprover) {
								approver1.setSelection(approverAdapter.getPosition(approverObject));
							} else {
								approver.setSelection(approverAdapter.getPosition(approverObject));
							}
						}
						break;
					case 2:
						if (objApplicationSettingsSp.getApprover2() != null) {
							approverObject = findUserInAdapter(Long.parseLong(objApplicationSettingsSp.getApprover2()));
						}
						else if (allApprovers.size() >= index) {
							User approverUser = allApprovers.get(index-1).getApprover();
							if (approverUser != null) {
								approverObject = findUserInAdapter(approverUser.getId());
							}
						}
						if (approverObject != null) {
							if (approverCount >= 2) {
								approver2.setSelection(approverAdapter.getPosition(approverObject));
							}
						}
						break;
					case 3:
						if (objApplicationSettingsSp.getApprover3() != null) {
							approverObject = findUserInAdapter(Long.parseLong(objApplicationSettingsSp.getApprover3()));
						}
						else if (allApprovers.size() >= index) {
							User approverUser = allApprovers.get(index-1).getApprover();
							if (approverUser != null) {
								approverObject = findUserInAdapter(approverUser.getId());
							}
						}
						if (approverObject != null) {
							if (approverCount >= 3) {
								approver3.setSelection(approverAdapter.getPosition(approverObject));
							}
						}
						break;
					case 4:
						if (objApplicationSettingsSp.getApprover4() != null) {
							approverObject = findUserInAdapter(Long.parseLong(objApplicationSettingsSp.getApprover4()));
						}
						else if (allApprovers.size() >= index) {
							User approverUser = allApprovers.get(index-1).getApprover();
							if (approverUser != null) {
								approverObject = findUserInAdapter(approverUser.getId());
							}
						}
						if (approverObject != null) {
							if (approverCount >= 4) {
								approver4.setSelection(approverAdapter.getPosition(approverObject));
							}
						}
						break;
					case 5:
						if (objApplicationSettingsSp.getApprover5() != null) {
							approverObject = findUserInAdapter(Long.parseLong(objApplicationSettingsSp.getApprover5()));
						}
						else if (allApprovers.size() >= index) {
							User approverUser = allApprovers.get(index-1).getApprover();
							if (approverUser != null) {
								approverObject = findUserInAdapter(approverUser.getId());
							}
						}
						if (approverObject != null) {
							if (approverCount >= 5) {
								approver5.setSelection(approverAdapter.getPosition(approverObject));
							}
						}
						break;
					case 6:
						if (objApplicationSettingsSp.getApprover6() != null) {
							approverObject = findUserInAdapter(Long.parseLong(objApplicationSettingsSp.getApprover6()));
						}
						else if (allApprovers.size() >= index) {
							User approverUser = allApprovers.get(index-1).getApprover();
							if (approverUser != null) {
								approverObject = findUserInAdapter(approverUser.getId());
							}
						}
						if (approverObject != null) {
							if (approverCount >= 6) {
								approver6.setSelection(approverAdapter.getPosition(approverObject));
							}
						}
						break;
				}
			}
		}
		else {
			// Single-approver fallbacks in order: the stored id, then the user's
			// getUserByApprover, then the first entry of the user's approver map.
			User user = MasterData.getUser();
			if (objApplicationSettingsSp.getApprover()!=null)
			{
				approverSharedPrefs = objApplicationSettingsSp.getApprover();
				approverObject = findUserInAdapter(Long.parseLong(approverSharedPrefs));
			}
			else
			{
				// This object is used as returned, not looked up by id in the adapter, so its
				// position depends on how getPosition matches it.
				approverObject = user.getUserByApprover();
				if (approverObject == null) {
					List<UserApproverMap> approvers = MasterData.getUser().getUsersForApprover();
					if (!approvers.isEmpty()) {
						User approverUser = approvers.get(0).getApprover();
						if (approverUser != null) {
							approverObject = findUserInAdapter(approverUser.getId());
						}
					}
				}
			}
			if(approverObject!=null) 
			{
				// Needed because getUserByApprover can return a user even when no approver list
				// was loaded.
				if (approverAdapter != null) 
				{
					if(isMultiApprover) 
					{
						approver1.setSelection(approverAdapter.getPosition(approverObject));
					} 
					else 
					{
						approver.setSelection(approverAdapter.getPosition(approverObject));
					}
				}
			}
		}
	}
	
	/**
	 * Takes the stored clerk id, or else the user's own one, and maps it to its name. The position
	 * comes from that name in the sorted adapter, not from the cache index. Example: id AC7 named
	 * Brown lands wherever Brown sorts.
	 */
	private void setAccountsClerk()
	{
		String strAccountsClerk;
		if(objApplicationSettingsSp.getAccountsClerk()!=null)
			strAccountsClerk = objApplicationSettingsSp.getAccountsClerk();
		else
		{
			UserDao userDao = new UserDao();
			strAccountsClerk = userDao.getUserAccountsClerkId();
		}
		if ( strAccountsClerk!= null)
		{
			if(MasterData.getAccountsClerksIdName()!=null)
			{
				if(MasterData.getAccountsClerksIdName().get(strAccountsClerk)!=null)
				{
					// Null when no cost centre has produced any clerks, in which case nothing is
					// selected.
					if(arrAdapterAccountsClerk!=null)
					{
						int accountsClerkPosition = arrAdapterAccountsClerk.getPosition(MasterData.getAccountsClerksIdName().get(strAccountsClerk));
						accounts.setSelection(accountsClerkPosition);
					}
				}
			}
		}
	}
 
	/**
	 * Builds the vendor list, hiding both vendor rows when the names are null or empty; in the
	 * empty case it returns before the sub-vendor listener is attached. It then selects the stored
	 * vendor id, or else the company default, through a map that is looked up by id and yields the
	 * display name found in the adapter.
	 */
	private void setVendor()
	{		
		if(MasterData.getVendorNames()!=null)
		{
			arrAdapterVendor = new ArrayAdapter<String>(this, R.layout.list_item, MasterData.getVendorNames());
			
			if(arrAdapterVendor.getCount() == 0)
			{
				enableOrDisableVendorAndSubVendorUI(View.GONE);
				return;
			}
			else
				enableOrDisableVendorAndSubVendorUI(View.VISIBLE);
			
			arrAdapterVendor = new ArrayAdapter<String>(this, R.layout.list_item, MasterData.getVendorNames());
			vendor.setAdapter(arrAdapterVendor);				
			
			// The listener is attached before the stored selection is applied, so the sub-vendor
			// list follows the vendor that ends up selected.
			setSubVendor();
			String strVendor = objApplicationSettingsSp.getVendor(); 
			HashMap<String, String> vendorsNameId =  MasterData.getVendorsNameId(); 
			
			if(strVendor!=null)
			{
				if(vendorsNameId!=null)
				{
					if(vendorsNameId.get(strVendor)!=null)
					{
						if(vendorsNameId.get(strVendor)!=null)
						{
							int vendorPosition = arrAdapterVendor.getPosition(vendorsNameId.get(strVendor));
							vendor.setSelection(vendorPosition);
						}
					}
				}
			}
			else
			{
				String defVendorId = objCompanySettingsDao.getDefaultVendorId();
				
				if(defVendorId!=null)
					if(vendorsNameId!=null)
						if(vendorsNameId.get(defVendorId)!=null)
							if(vendorsNameId.get(defVendorId)!=null)
							{
								int vendorPosition = arrAdapterVendor.getPosition(vendorsNameId.get(defVendorId));
								vendor.setSelection(vendorPosition);
							}
			}	
		}
		else
			enableOrDisableVendorAndSubVendorUI(View.GONE);
	}
	
	/**
	 * On each vendor selection the position is turned into a vendor id through the cache, and that
	 * vendor's sub-vendor names fill a new adapter. A null or empty result, or an exception while
	 * reading the cache, hides the sub-vendor row. Otherwise the stored sub-vendor, or else the
	 * company default, is preselected.
	 */
	private void setSubVendor()
	{		
		vendor.addItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
			public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) 
			{	
					ArrayAdapter<String> arrAdapterSubVendor;
					String[] arrSubVendors = null;
					
					try
					{
						strVendorId = MasterDataSecondaryCache.getVendorNameId(pos);
						if(strVendorId !=null)
							arrSubVendors = MasterDataSecondaryCache.getSubVendorNames(strVendorId);
					}
					catch(Exception e)
					{
						ErrorLogger.log(e, "Application settings set sub-vendor error");
					}
					
					if(arrSubVendors!=null)
					{
						if(arrSubVendors.length>0)
						{
							
							arrAdapterSubVendor = new ArrayAdapter<String>(ApplicationSettings.this, R.layout.list_item, arrSubVendors);
							
							if(arrAdapterSubVendor.getCount() == 0)
							{
								enableOrDisableSubVendorUI(View.GONE);
							}
							else
							{
								// While the flag is set, one event is skipped and the row keeps
								// its current adapter and selection.
								if(boolSubVendor == false)
								{
									enableOrDisableSubVendorUI(View.VISIBLE);
									subVendor.setAdapter(arrAdapterSubVendor);
									String strSubVendor = objApplicationSettingsSp.getSubVendor();
									HashMap<String, String> subVendorsNameId =  MasterData.getSubVendorsNameId();

									if(strSubVendor != null)
									{
										if(subVendorsNameId!=null)
										{
											if(subVendorsNameId.get(strSubVendor)!=null)
												if(subVendorsNameId.get(strSubVendor)!=null)
												{
													int subVendorPosition = arrAdapterSubVendor.getPosition(subVendorsNameId.get(strSubVendor)); 
													subVendor.setSelection(subVendorPosition);
												}
										}
									}
									else
									{
										String defSubVendorId = objCompanySettingsDao.getDefaultSubVendorId();
										if(defSubVendorId!=null)
											if(subVendorsNameId!=null)
												if(subVendorsNameId.get(defSubVendorId)!=null)
													if(subVendorsNameId.get(defSubVendorId)!=null)
													{
														int subVendorPosition = arrAdapterSubVendor.getPosition(subVendorsNameId.get(defSubVendorId));
														subVendor.setSelection(subVendorPosition);
													}
									} 
								}
								else
								{
									boolSubVendor = false;
								}
							}
						}
						else
							enableOrDisableSubVendorUI(View.GONE);
					}
					else	
						enableOrDisableSubVendorUI(View.GONE);		
			 }

			// With no vendor selected there is no sub-list to show.
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{					
					enableOrDisableSubVendorUI(View.GONE);					
			}
		}); 
		   		
	}
	
	/**
	 * Used when vendors are enabled or disabled as a whole; the method below changes only the
	 * sub-vendor row.
	 */
	private void enableOrDisableVendorAndSubVendorUI(int intVisible)
	{
		vendor.setVisibility(intVisible);
		subVendor.setVisibility(intVisible);
	}
	
	private void enableOrDisableSubVendorUI(int intVisible)
	{		
		subVendor.setVisibility(intVisible);		
	}
	
	/**
	 * The disabling depends on the company setting, not on the visibility passed in, and nothing
	 * in this method re-enables the spinner.
	 */
	private void enableOrDisableCostCentreUI(int intVisible)
	{
		if ( !MasterData.getCompany().getCostCenterSelectionEnabled())
			costCenter.setEnabled(false);
		costCenter.setVisibility(intVisible);
	}
	
	/**
	 * Visibility is applied only to rows in use. Example: multi-approver with approverCount 3
	 * gives approver1 to approver3 the requested visibility, approver4 to approver6 GONE, and
	 * hides the single spinner.
	 */
	private void enableOrDisableApproverUI(int intVisible)
	{
		if(isMultiApprover) 
		{
			approver1.setVisibility(intVisible);
			if (approverCount >= 2)
			{ 
				approver2.setVisibility(intVisible);
			}
			else
			{
				approver2.setVisibility(View.GONE);
			}
			if (approverCount >= 3) 
			{
				approver3.setVisibility(intVisible);
			}
			else
			{ 
				approver3.setVisibility(View.GONE);
			}
			if (approverCount >= 4) 
			{	
				approver4.setVisibility(intVisible);
			}
			else
			{
				approver4.setVisibility(View.GONE);
			}
			if (approverCount >= 5) 
			{	
				approver5.setVisibility(intVisible);
			}
			else
			{
				approver5.setVisibility(View.GONE);
			}
			if (approverCount >= 6) 
			{	
				approver6.setVisibility(intVisible);
			}
			else
			{
				approver6.setVisibility(View.GONE);
			}
			approver.setVisibility(View.GONE);
		}
		else 
		{
			if (MasterData.getCompany().getApproverAccountSelectionEnabled()) 
			{
				approver.setEnabled(false);
			}
			approver.setVisibility(intVisible);
			approver1.setVisibility(View.GONE);
			approver2.setVisibility(View.GONE);
			approver3.setVisibility(View.GONE);
			approver4.setVisibility(View.GONE);
			approver5.setVisibility(View.GONE);
			approver6.setVisibility(View.GONE);
		}
	}
	
	private void enableOrDisableAccountsClerkUI(int intVisible)
	{
		if (MasterData.getCompany().getApproverAccountSelectionEnabled() && !MasterData.getCompany().getMultiApproverEnabled())
		{
			accounts.setEnabled(false);
		}
		accounts.setVisibility(intVisible);
	}

	/**
	 * Same flow as setVendor, applied to clients: hide both rows on null or empty names, attach
	 * the sub-client listener, then select the stored client id or else the company default.
	 */
	private void setClient()
	{	
		if(MasterData.getClientNames()!=null)
		{
			arrAdapterClient = new ArrayAdapter<String>(this, R.layout.list_item, MasterData.getClientNames());
			
			if(arrAdapterClient.getCount() == 0)
			{
				enableOrDisableClientAndSubclientUI(View.GONE);
				return;
			}
			else
				enableOrDisableClientAndSubclientUI(View.VISIBLE);
			
			arrAdapterClient = new ArrayAdapter<String>(this, R.layout.list_item, MasterData.getClientNames());
			client.setAdapter(arrAdapterClient);				
			
			setSubClient();
			String strClient = objApplicationSettingsSp.getClient(); 
			HashMap<String, String> clientsNameId =  MasterData.getClientsNameId(); 
			
			if(strClient!=null)
			{
				if(clientsNameId!=null)
				{
					if(clientsNameId.get(strClient)!=null)
					{
						if(clientsNameId.get(strClient)!=null)
						{
							int clientPosition = arrAdapterClient.getPosition(clientsNameId.get(strClient));
							client.setSelection(clientPosition);
						}
					}
				}
			}
			else
			{
				String defClientId = objCompanySettingsDao.getDefaultClientId();
				
				if(defClientId!=null)
					if(clientsNameId!=null)
						if(clientsNameId.get(defClientId)!=null)
							if(clientsNameId.get(defClientId)!=null)
							{
								int clientPosition = arrAdapterClient.getPosition(clientsNameId.get(defClientId));
								client.setSelection(clientPosition);
							}
			}
		}
		else
			enableOrDisableClientAndSubclientUI(View.GONE);
	}
	
	private void enableOrDisableClientAndSubclientUI(int intVisible)
	{
		client.setVisibility(intVisible);
		subClient.setVisibility(intVisible);
	}
	
	/**
	 * Same flow as setSubVendor: the client position gives a client id through the cache, its
	 * sub-clients fill a new adapter, and the stored or default sub-client is preselected; null,
	 * empty or failing input hides the row.
	 */
	private void setSubClient()
	{		
		client.addItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
			public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) 
			{	
					ArrayAdapter<String> arrAdapterSubClient;
					String[] arrSubClients = null;

					try
					{
						strClientId = MasterDataSecondaryCache.getClientNameId(pos);
						if(strClientId !=null)
							arrSubClients = MasterDataSecondaryCache.getSubClientNames(strClientId);
					}
					catch(Exception e)
					{
						ErrorLogger.log(e, "Application settings set sub-client error");
					}
					
					if(arrSubClients!=null)
					{
						if(arrSubClients.length>0)
						{
							
							arrAdapterSubClient = new ArrayAdapter<String>(ApplicationSettings.this, R.layout.list_item, arrSubClients);
							
							if(arrAdapterSubClient.getCount() == 0)
							{
								enableOrDisableSubclientUI(View.GONE);
							}
							else
							{
								if(boolSubClient == false)
								{
									enableOrDisableSubclientUI(View.VISIBLE);
									subClient.setAdapter(arrAdapterSubClient);
									String strSubClient = objApplicationSettingsSp.getSubClient();
									HashMap<String, String> subClientsNameId =  MasterData.getSubClientsNameId();

									if(strSubClient != null)
									{
										if(subClientsNameId!=null)
										{
											if(subClientsNameId.get(strSubClient)!=null)
												if(subClientsNameId.get(strSubClient)!=null)
												{
													int subClientPosition = arrAdapterSubClient.getPosition(subClientsNameId.get(strSubClient)); 
													subClient.setSelection(subClientPosition);
												}
										}
									}
									else
									{
										String defSubClientId = objCompanySettingsDao.getDefaultSubClientId();
										if(defSubClientId!=null)
											if(subClientsNameId!=null)
												if(subClientsNameId.get(defSubClientId)!=null)
													if(subClientsNameId.get(defSubClientId)!=null)
													{
														int subClientPosition = arrAdapterSubClient.getPosition(subClientsNameId.get(defSubClientId));
														subClient.setSelection(subClientPosition);
													}
									} 
								}
								else
								{
									boolSubClient = false;
								}
							}
						}
						else
							enableOrDisableSubclientUI(View.GONE);
					}
					else	
						enableOrDisableSubclientUI(View.GONE);		
			 }

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{					
					enableOrDisableSubclientUI(View.GONE);					
			}
		}); 
		   		
	}
	
	private void enableOrDisableSubclientUI(int intVisible)
	{		
		subClient.setVisibility(intVisible);		
	}

	/**
	 * Raises the skip flag, loads lists for the first cost centre, then attaches the listener. The
	 * first selection event is skipped, which leaves the lists loaded by loadSpinner and
	 * setCostCentre in place; later events turn the new position into a cost centre id and reload
	 * approvers and clerks for it.
	 */
	private void setUserDefaultSettingsSpinners()
	{
		//loading the values for cost centres
		boolSpinnerCostcenter = true;
		loadSpinner();
		
		costCenter.addItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
			public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) 
			{				
				if(boolSpinnerCostcenter == false)
				{
					try
					{
						String costCentreId = MasterDataSecondaryCache.getCostCenterNameId(pos);
						loadSpinnerApprover(costCentreId);
						loadSpinnerAccountsClerk(costCentreId);
					}
					catch(Exception e)
					{
						ErrorLogger.log(e, "Application settings set user default settings load approver / accounts spinner error");
					}
				}
				else
				{
					boolSpinnerCostcenter = false;
				}
					
			 }

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{					
					// Passing null makes both loaders hide their rows.
					try
					{
						loadSpinnerApprover(null);
						loadSpinnerAccountsClerk(null);
					}
					catch(Exception e)
					{
						ErrorLogger.log(e, "Application settings set user default settings load approver / accounts spinner error");
					}
			}
		}); 
		
	}
	
	
	// Method to load list for Cost Center --
	private void loadSpinner()
	{
		try
		{
			loadSpinnerCostCenter();
			loadSpinnerApprover(MasterDataSecondaryCache.getCostCenterNameId(0));
			loadSpinnerAccountsClerk(MasterDataSecondaryCache.getCostCenterNameId(0));
		}
		catch(Exception e)
		{
			ErrorLogger.log(e, "Application settings load spinner load approver / accounts spinner error");
		}
	}
	
	/**
	 * When the names are null the row is hidden and arrAdapterCostCenter keeps its earlier value,
	 * which may be null.
	 */
	private void loadSpinnerCostCenter()
	{
		 String[] costCenterNames = MasterData.getCostCenterNames(); 
		 
		 if(costCenterNames != null)
		 {
			 arrAdapterCostCenter = new ArrayAdapter<String>(this, R.layout.list_item, costCenterNames);
			 costCenter.setAdapter(arrAdapterCostCenter);
			 enableOrDisableCostCentreUI(View.VISIBLE);
		 }
		 else
			 enableOrDisableCostCentreUI(View.GONE);
	}
	
	/**
	 * A null id hides the approver rows and leaves approverAdapter untouched. Otherwise one new
	 * adapter is assigned to the single spinner or to as many numbered spinners as approverCount
	 * allows; an empty list hides the rows instead.
	 */
	private void loadSpinnerApprover(String costCentreId) 
	{
		if (costCentreId == null) 
		{
			enableOrDisableApproverUI(View.GONE);
			return;
		}

		List<User> userApproversList = MasterDataSecondaryCache.getApprovers(costCentreId);
		// Sorting changes only the display order, since approvers are later saved from the
		// selected User's id, not from its position.
		Collections.sort(userApproversList);

		if (userApproversList.size() > 0) 
		{
			approverAdapter = new ArrayAdapter<>(this, R.layout.list_item, userApproversList);
			if (isMultiApprover) 
			{
				approver1.setAdapter(approverAdapter);
				if (approverCount >= 2)
				{
					approver2.setAdapter(approverAdapter);
				}
				if (approverCount >= 3) 
				{
					approver3.setAdapter(approverAdapter);
				}
				if (approverCount >= 4) 
				{
					approver4.setAdapter(approverAdapter);
				}
				if (approverCount >= 5) 
				{
					approver5.setAdapter(approverAdapter);
				}
				if (approverCount >= 6) 
				{
					approver6.setAdapter(approverAdapter);
				}
			} 
			else 
			{
				approver.setAdapter(approverAdapter);
			}
			enableOrDisableApproverUI(View.VISIBLE);
		} 
		else 
		{
			enableOrDisableApproverUI(View.GONE);
		}
	}
	
	private void loadSpinnerAccountsClerk(String costCentreId)
	{
		if ( costCentreId == null)
		{
			enableOrDisableAccountsClerkUI(View.GONE);
			return;
		}
		
		String[] arrAccountClerks = MasterDataSecondaryCache.getAccountsClerksNames(costCentreId);
		
		if(arrAccountClerks.length>0)
		{
			// A sorted copy is displayed; the cache order is kept so a selection maps back to it.
			String[] arrSortedAccountClerks = arrAccountClerks.clone();
			Arrays.sort(arrSortedAccountClerks);
			// Example: cache order Smith, Adams is shown as Adams, Smith; choosing Smith at shown
			// position 1 gives indexOf 0 in this list, and position 0 is what the save step passes
			// to the cache.
			accountClerksCacheOrder = Arrays.asList(arrAccountClerks);
			arrAdapterAccountsClerk = new ArrayAdapter<String>(this, R.layout.list_item, arrSortedAccountClerks);
			accounts.setAdapter(arrAdapterAccountsClerk);
			enableOrDisableAccountsClerkUI(View.VISIBLE);
		}
		else
			enableOrDisableAccountsClerkUI(View.GONE);
	}
	
	/**
	 * Fills the currency list, then selects the stored currency id, or else the default currency's
	 * id, by mapping the id to its name. A stored empty string selects nothing and does not fall
	 * back to the default, because the fallback runs only when the stored value is null.
	 */
	private void setCurrency()
	{
		if(MasterData.getCurrencyNames()!=null)
		{
			ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>( this, R.layout.list_item, MasterData.getCurrencyNames());	
			currency.setAdapter(currencyAdapter);
			
			String 	strAppSettingsCurrency = objApplicationSettingsSp.getCurrency();
			
			if(strAppSettingsCurrency!=null)
			{
				HashMap<String, String> currenciesNameId = MasterData.getCurrenciesNameId(); 
				
				if(strAppSettingsCurrency.length() > 0)
				{
					if(currenciesNameId!=null)
					{
						if(currenciesNameId.get(strAppSettingsCurrency)!=null)
						{
							if(currenciesNameId.get(strAppSettingsCurrency)!=null)
							{
								int iAppSettingsCurrencyPosition = currencyAdapter.getPosition(currenciesNameId.get(strAppSettingsCurrency));
								currency.setSelection(iAppSettingsCurrencyPosition);
							}
						}
					} 
				 }
			}
			else 
			{
				if(MasterData.getDefaultCurrency()!=null)
				{
					String strDefaultCurrency = MasterData.getDefaultCurrency().getId();
					HashMap<String, String> currenciesNameId = MasterData.getCurrenciesNameId(); 
					
					if(strDefaultCurrency!=null)
					{
						if(currenciesNameId!=null)
						{
							if(currenciesNameId.get(strDefaultCurrency)!=null)
							{
								if(currenciesNameId.get(strDefaultCurrency)!=null)
								{
									int iDefaultCurrencyPosition = currencyAdapter.getPosition(currenciesNameId.get(strDefaultCurrency));
									currency.setSelection(iDefaultCurrencyPosition);
								}
							}
						} 
					 }
				}
			}
		}
	}
	
	/**
	 * Binds every spinner field from the layout; all other setup methods assume these are
	 * non-null.
	 */
	private void declareView()
	{
		client = (FormListRowSpinner)findViewById(R.id.app_settings_client);
		subClient = (FormListRowSpinner)findViewById(R.id.app_settings_subclient);
		subVendor = (FormListRowSpinner)findViewById(R.id.app_settings_subvendor);
		vendor = (FormListRowSpinner)findViewById(R.id.app_settings_vendor);
		costCenter = (FormListRowSpinner)findViewById(R.id.app_settings_costcenter);
		accounts = (FormListRowSpinner)findViewById(R.id.app_settings_accounts);
		
		currency = (FormListRowSpinner)findViewById(R.id.currency);
		approver =  (FormListRowSpinner) findViewById(R.id.app_settings_approver);
		approver1 = (FormListRowSpinner) findViewById(R.id.app_settings_approver1);
		approver2 = (FormListRowSpinner) findViewById(R.id.app_settings_approver2);
		approver3 = (FormListRowSpinner) findViewById(R.id.app_settings_approver3);
		approver4 = (FormListRowSpinner) findViewById(R.id.app_settings_approver4);
		approver5 = (FormListRowSpinner) findViewById(R.id.app_settings_approver5);
		approver6 = (FormListRowSpinner) findViewById(R.id.app_settings_approver6);
		
	}
	
	/**
	 * Currency is saved in its own try block, so a failure there does not stop the remaining
	 * fields, and the other way round.
	 */
	private void saveDataInSharedPreferences()
	{
		try
		{
			objApplicationSettingsSp.setCurrency(MasterDataSecondaryCache.getCurrencyNameId(currency.getSelectedItemPosition()));
		}
		catch(Exception e)
		{
			ErrorLogger.log(e, "Application settings save data in shared preferences set currency error");
		}
		
		saveDataInSharedPreferencesForNonApprover();

		// The flag is sent only when the server value was shown and the user changed it. Example:
		// baseline true and the box unchecked gives false, so the update carries the pairing id
		// and false; leaving it unchanged sends nothing.
		if (pushEnabledCheckbox.getVisibility() == View.VISIBLE &&
		pushEnabledCheckbox.isChecked() != initialPushEnabledValue) {
			// The credential is read again, and a null pairing id skips the update.
			PairingCredential pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
			if (pairingCredential != null && pairingCredential.getDevicePairingId() != null) {
				AsyncSetPairingPushEnabled asyncSetPairingPushEnabled = new AsyncSetPairingPushEnabled();
				asyncSetPairingPushEnabled.execute(new PairingPushEnabledUpdateDTO(
					pairingCredential.getDevicePairingId(),
					pushEnabledCheckbox.isChecked()));
			}
		}
	}

  /**
   * Writes the claimant fields; non-claimants save nothing here, matching the rows hidden for them
   * in setNonApproverUIComponents.
   */
  private void saveDataInSharedPreferencesForNonApprover() {
		UserDataDao userDataDao = new UserDataDao();
		if (userDataDao.isUserClaimant()) {
			// Every position is turned into an id through MasterDataSecondaryCache, so each
			// spinner must list items in the same order as the cache, except the accounts clerk,
			// whose selection is mapped back to the cache order first. All fields share one try
			// block, so a failure part way keeps the fields already written and skips the rest.
			try {
				objApplicationSettingsSp.setClient(
          MasterDataSecondaryCache.getClientNameId(client.getSelectedItemPosition())
        );

				// Spinner returns -1 when nothing is selected; a hidden or empty sub-client row
				// leaves the previously stored sub-client as it was.
				if (subClient.getVisibility() == View.VISIBLE &&
					subClient.getSelectedItemPosition() >= 0) {
					objApplicationSettingsSp.setSubClient(
						MasterDataSecondaryCache.getSubClientNameId(subClient.getSelectedItemPosition())
					);
				}

				objApplicationSettingsSp.setVendor(
          MasterDataSecondaryCache.getVendorNameId(vendor.getSelectedItemPosition())
        );

				if (subVendor.getVisibility() == View.VISIBLE &&
					subVendor.getSelectedItemPosition() >= 0) {
					objApplicationSettingsSp.setSubVendor(
						MasterDataSecondaryCache.getSubVendorNameId(subVendor.getSelectedItemPosition())
					);
				}

				objApplicationSettingsSp.setCostCentre(
					MasterDataSecondaryCache.getCostCenterNameId(costCenter.getSelectedItemPosition())
				);
				// indexOf returns -1 when the selected name is not in the cache list, and that -1
				// is what reaches getAccountsClerkNameId.
				objApplicationSettingsSp.setAccountsClerk(
					MasterDataSecondaryCache.getAccountsClerkNameId(accountClerksCacheOrder.indexOf(accounts.getSelectedItem()))
				);
				// A spinner with no adapter yields null here, so getId throws and the approvers
				// after it are not written.
				if (!isMultiApprover) {
					User userObject = (User) approver.getSelectedItem();
					objApplicationSettingsSp.setApprover(userObject.getId());
				}
				else {
					User userObject = (User) approver1.getSelectedItem();
					objApplicationSettingsSp.setApprover(userObject.getId());
				}
				// Slots 2 to 6 are written only up to approverCount, matching the spinners that
				// were given the approver adapter.
				if (approverCount >= 2) {
					User userObject = (User)approver2.getSelectedItem();
					objApplicationSettingsSp.setApprover2(userObject.getId());
				}
				if (approverCount >= 3) {
					User userObject = (User)approver3.getSelectedItem();
					objApplicationSettingsSp.setApprover3(userObject.getId());
				}
				if (approverCount >= 4) {
					User userObject = (User)approver4.getSelectedItem();
					objApplicationSettingsSp.setApprover4(userObject.getId());
				}
				if (approverCount >= 5) {
					User userObject = (User)approver5.getSelectedItem();
					objApplicationSettingsSp.setApprover5(userObject.getId());
				}
				if (approverCount >= 6) {
					User userObject = (User)approver6.getSelectedItem();
					objApplicationSettingsSp.setApprover6(userObject.getId());
				}
			}  catch(Exception e) {
				ErrorLogger.log(e, "Application settings save data in shared preferences for non-approver error");
			}
		}
  }
  
	
	//*******************EVENTS***********************
	
	@Override
	protected void setupNavigationBar()
	{
		super.setupNavigationBar();
		
		// In this class, saving happens only through this confirm action.
		navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, (View view)-> saveClick(view));
		navBarControl.enableActionButton(true);
	}
	
 	/**
 	 * Stored values are written before finish, while the push update keeps running asynchronously
 	 * after the screen closes.
 	 */
 	private void saveClick(View view)
	{
		saveDataInSharedPreferences();
		finish();
	}
		
	//******************END OF EVENTS****************
	
}
