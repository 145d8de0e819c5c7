/*
 * Confirms and sends a claim for submission. The claim arrives as the serialized "claimDbm" intent
 * extra. onCreate binds views, hides the optional mileage sections, and builds the labelled
 * message strings. setView then uses those strings to show the claim name and number, approver,
 * total, notes and company duty-of-care options. The confirm button runs submitClick, which checks
 * the mileage answers, copies the user's choices into fields and loads the claim's items from the
 * local database. SubmitClaimAsync then sends the claim and item ids with their modified
 * timestamps in the background. The translated reply is shown in a dialog whose OK button opens
 * the claims list.
 */
package com.tellatec.WebexpensesUI3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MessageTranslationService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ScreenCredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.ArrayList;
import java.util.List;

public class ClaimSubmitActivity extends BaseActivity
{
    private RadioButton submitYes, submitNo;
    private TextView claimDataText, approverText, confirmText, claimTotalText, totalAmountText,
            claimNotesText, privateVehicleText, companyVehicleText, claimDescriptionText, submitClaimHeader, mileageConfirmation,dutyOfCareLabel;
    private RadioGroup radioYesOrNo;
    private LinearLayout mileageClaimLayout, milegeDutyOfCareLayout, companyVehicleLayout;
    private EditText notesText;
    private TextView dutyCareText, claimnumberDisplay, textDisplay;
    private CheckBox checkBoxCompany, checkBoxPrivate;
    private ScrollView submitScrollView;
    private String noteBelowMessage;
    private String submitClaimDetailsMessage, submitClaimDetailsClaimNumberMessage, forwardToApproverGenericMessage;
    private String forwardToApproverSpecificMessage,claimTotalMessage, submitNotesMessage, submittingClaimMessage;
    private ClaimDbm claimDbm = null;
    /**
     * Copied from the notes field in submitClick and read by doInBackground.
     */
    private String submitNotes = "";
    /**
     * Set by the Yes/No radio buttons, sent in the submission, and checked by submitClick to
     * require a vehicle choice.
     */
    private boolean isMileageClaim;
    /**
     * This flag and the next are copied from the vehicle check boxes at submit time, so the
     * background task never reads the views.
     */
    private boolean usedCompanyVehicle;
    private boolean usedPrivateVehicle;
    /**
     * Result code set on OK only when the screen was started with an "isClaimClaimItem" extra.
     */
    private final int RESULT_CLAIM_SUBMIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_submit);
        findViewsById();
        setViewVisibility();
        // Must run before setView, which formats the message fields this call fills. Without it
        // they are still null.
        applyCustomLabel();
        setView();
    }

    private void findViewsById(){
        submitYes = findViewById(R.id.submit_yes);
        submitNo = findViewById(R.id.submit_no);

        claimDataText = findViewById(R.id.claim_text);;
        approverText =  findViewById(R.id.approver_text);
        confirmText =  findViewById(R.id.confirm_text);
        radioYesOrNo = findViewById(R.id.radio_group);
        claimTotalText =  findViewById(R.id.claim_total_text);
        totalAmountText =  findViewById(R.id.total_amount_text);
        claimNotesText =  findViewById(R.id.claim_notes_text);
        claimDescriptionText =  findViewById(R.id.claim_description_text);

        notesText = findViewById(R.id.notes_text);

        companyVehicleText = findViewById(R.id.company_vehicle_text);
        privateVehicleText = findViewById(R.id.private_vehicle_text);

        mileageClaimLayout = findViewById(R.id.submit_mileage_claim);
        milegeDutyOfCareLayout = findViewById(R.id.submit_milege_duty_of_care);
        companyVehicleLayout = findViewById(R.id.submit_company_vehicle);

        submitScrollView = findViewById(R.id.submit_scroll_view);

        checkBoxCompany= findViewById(R.id.check_box_company);
        checkBoxPrivate= findViewById(R.id.check_box_private);

        textDisplay = findViewById(R.id.text_display_text);
        claimnumberDisplay = findViewById(R.id.submitclaimnumber);
        dutyCareText = findViewById(R.id.dutyofcare_text);

        submitClaimHeader = findViewById(R.id.submitclaimheader) ;
        mileageConfirmation = findViewById(R.id.add_notes_text);
        dutyOfCareLabel= findViewById(R.id.duty_of_car_label);
    }

   private void applyCustomLabel()
   {

       CustomLabelService labelService = new CustomLabelService();
       labelService.applyTextLabel("claim.title", submitClaimHeader);
       labelService.applyTextLabel("claim.isMileageClaimText", mileageConfirmation);
       labelService.applyTextLabel("company.dutyCareStatementLabel",dutyOfCareLabel);
       labelService.applyTextLabel("company.companyVehicleLabel",checkBoxCompany);
       labelService.applyTextLabel("company.privateVehicleLabel",checkBoxPrivate);

       // Each default resource string is passed through applyStringLabel under the "claim.title"
       // key before use.
       submittingClaimMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submitting_claim));
       submitClaimDetailsMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submit_claim_details));
       submitClaimDetailsClaimNumberMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submit_claim_details_claim_number));
       forwardToApproverGenericMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submit_claim_forward_to_approver_generic));
       forwardToApproverSpecificMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submit_claim_forward_to_approver_specific));
       noteBelowMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submit_claim_message_text_below));
       claimTotalMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submit_claim_total));
       submitNotesMessage = labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.submit_claim_notes));
       // The notes message gets a second pass under "claim.notes", so both keys apply to it.
       submitNotesMessage = labelService.applyStringLabel("claim.notes", submitNotesMessage);
   }
    private void setViewVisibility() {
        // Both mileage sections start hidden. setView reveals the duty-of-care section when the
        // company enables it, and the Yes radio button reveals the mileage section.
        mileageClaimLayout.setVisibility(View.GONE);
        milegeDutyOfCareLayout.setVisibility(View.GONE);

    }
    private void setView()
    {
        Intent intent = getIntent();
        // The intent must carry this extra. If it is null, the claimDbm.getName() call below
        // throws.
        claimDbm = (ClaimDbm)intent.getSerializableExtra("claimDbm");

        // The two templates are joined with a space into one format string. Its placeholders are
        // then filled in order by the claim name and then the claim number.
        String claimDataMessage = String.format(String.format("%s %s",submitClaimDetailsMessage,
                        submitClaimDetailsClaimNumberMessage),
                claimDbm.getName(), 
                claimDbm.getClaimNumber());

        String approverGenericMessage = null;
        // A case-insensitive "true" for line-item approval shows the generic approver text.
        // Otherwise the approver's name is looked up by id. An id missing from the map formats as
        // "null".
        if(claimDbm.getLineItemApproveEnabled() != null &&
				claimDbm.getLineItemApproveEnabled().equalsIgnoreCase("true"))
        {
        	approverGenericMessage = forwardToApproverGenericMessage;
        }
        else
        {
            String approverId = claimDbm.getApproverId();
            approverGenericMessage = String.format(forwardToApproverSpecificMessage, MasterData.getApproversIdName().get(approverId));
        }
        String confirmTextBelowMessage = noteBelowMessage;
        String claimTotalAmountMessage = claimTotalMessage;

        // Bold HTML of the total and the base currency code, for example "<b>120.50 (GBP)</b>".
        String totalAmount = "<b>"+claimDbm.getExpenseTotal() + " ("+MasterData.getBaseCurrency().getCurrencyCode()+")</b>";

        String claimNotes = submitNotesMessage;
        
        claimDataText.setText(Html.fromHtml(claimDataMessage));
        approverText.setText(Html.fromHtml(approverGenericMessage));
        confirmText.setText(confirmTextBelowMessage);
        claimTotalText.setText(claimTotalAmountMessage);
        totalAmountText.setText(Html.fromHtml(totalAmount));
        claimNotesText.setText(claimNotes);

        String notes;
        if(claimDbm.getDescription() != null) 
        {
        	String claimDescription = claimDbm.getDescription();
        	// The description holds entries separated by '^'. For example, "a^b" splits to
        	// ["a","b"] and "b" becomes the notes. Only a description made solely of '^'
        	// characters splits to length 0 and reaches the else branch.
        	String[] splits = claimDescription.split("\\^");
        	if(splits.length > 0)
        	{
        		notes = splits[splits.length-1];
        		// When the last entry contains the user's name and a colon, only the text after
        		// the first colon is placed in the editable notes. An entry such as "name:Taxi"
        		// gives "Taxi".
        		if(MasterData.getUser()!= null && MasterData.getUser().getName()!=null && notes.contains(MasterData.getUser().getName()) && notes.contains(":"))
				{
					notes = notes.substring(notes.indexOf(":")+1);
					notesText.setText(notes);
				}
                claimDescriptionText.setVisibility(View.VISIBLE);
                // The whole history is shown with each '^' turned into an HTML line break.
                claimDescriptionText.setText(Html.fromHtml(claimDescription.replace("^", "<br/>")));
        	}
        	else
        	{
        		if(MasterData.getUser()!= null && MasterData.getUser().getName()!=null)
        		{
        			if(claimDescription.contains(MasterData.getUser().getName()))
        			{
        				claimDescriptionText.setText(claimDescription);
        				claimDescription = claimDescription.substring(claimDescription.indexOf(":")+1);
        			}
        			else
        			{
        				claimDescriptionText.setText(MasterData.getUser().getName()+":" + claimDescription);
        			}
        			notesText.setText(claimDescription);
        		}
        	}
        } 
        else if (claimDbm.getNotes()!= null) 
        {
        	notes = claimDbm.getNotes();
        	// Notes are shown unchanged when no user name is known or they already contain it.
        	// Otherwise they get a "name:" prefix. The editable field always receives the
        	// unprefixed notes.
        	if(MasterData.getUser() == null || MasterData.getUser().getName() == null || notes.contains(MasterData.getUser().getName()))
        	{
        		claimDescriptionText.setText(notes);
        	}  
        	else 
        	{
        		claimDescriptionText.setText(MasterData.getUser().getName()+":" + notes);
        	}
        	notesText.setText(notes);
        } 
        else
        {
            claimDescriptionText.setVisibility(View.GONE);
        }
        CompanySettingsDao companySettingsDao = new CompanySettingsDao();
        // The company text block is shown only when a value is configured.
        if(companySettingsDao.getTextDisplay() != null)
        {
        	textDisplay.setText(companySettingsDao.getTextDisplay());
        }
        else
        {
        	textDisplay.setVisibility(View.GONE);
        }
        // The duty-of-care text and vehicle labels replace the layout defaults only where the
        // company sets them.
        if(companySettingsDao.isVehicleDutyofCareEnabled()) {
        	milegeDutyOfCareLayout.setVisibility(View.VISIBLE);
        	if(companySettingsDao.getDutyOfCareText() != null) dutyCareText.setText(companySettingsDao.getDutyOfCareText());
        	if(companySettingsDao.getCompanyVehicleText() != null) companyVehicleText.setText(companySettingsDao.getCompanyVehicleText());
        	if(companySettingsDao.getPrivateVehicleText() != null) privateVehicleText.setText(companySettingsDao.getPrivateVehicleText());
        	// For private-vehicle-only companies the company-vehicle option is hidden, leaving
        	// only the private check box.
        	if(companySettingsDao.isPrivateVehicle()){
        		companyVehicleLayout.setVisibility(View.GONE);
        	}
        }
        
        if(claimDbm.getClaimNumber() != null) claimnumberDisplay.setText(claimDbm.getClaimNumber());
        // Tapping the right-hand drawable clears the notes field
        notesText.setOnTouchListener((View v, MotionEvent event) -> {
            // Slot 2 of getCompoundDrawables is the right-hand drawable. A release within its
            // width from the right edge counts as a tap on it. Returning true consumes the touch,
            // so the field does not also handle it.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (notesText.getWidth() - notesText.getCompoundDrawables()[2].getBounds().width())) {
                notesText.setText("");
                return true;
            }
            return false;
        });
    }
    public void onRadioButtonClicked(View view) {
        // Only the button becoming checked is handled, so an unchecking event changes nothing.
        boolean checked = ((RadioButton) view).isChecked();

        if (checked) {
            if (view.getId() ==  submitYes.getId()){
                isMileageClaim = true;
                mileageClaimLayout.setVisibility(View.VISIBLE);
                // The scroll is posted so it runs after the newly visible section is laid out,
                // letting the view reach its real bottom.
                submitScrollView.post(() -> submitScrollView.fullScroll(ScrollView.FOCUS_DOWN));
            } else {
                this.isMileageClaim = false;
                mileageClaimLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null message shows nothing. With showClaimList false, OK only closes the dialog. The
     * dialog cannot be cancelled, so the user must press OK.
     */
    private void displayAlertDialogOk(String message, final boolean showClaimList, final boolean fromClaimItem)
	{
		if(message != null)
		{
	    	AlertDialog.Builder alertDialog = AlertDialogUtil.build(this);
	    	alertDialog.setMessage(message);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("OK",(dialog, which) -> {
				if(showClaimList)
				{
					// The submit result is reported to the caller only when the "isClaimClaimItem"
					// extra is present.
					if(getIntent() != null && fromClaimItem)
					{
						String isClaimClaimItem = getIntent().getStringExtra("isClaimClaimItem");
						if(isClaimClaimItem != null)
						{
							setResult(RESULT_CLAIM_SUBMIT);
						}
					}
					// Memory is cleared before the claims list starts, and finish removes this
					// screen from the back stack.
					MemoryUtil.clearMemory();
					Intent intent = new Intent(getApplicationContext(),ExpClaimsListActivity.class);
					startActivity(intent);
					finish();
				}
			});
			try
			{
				alertDialog.show();
			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex, "Claim submit show alert dialog box error");
			}
	    }  
	}

    @Override
    protected void setupNavigationBar()
    {
        super.setupNavigationBar();
        // The confirm button in the navigation bar starts submission through submitClick.
        navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::submitClick);
        navBarControl.enableActionButton(true);
    }
    
    private void submitClick(View v)
	{

	    // The mileage questions are enforced only when the duty-of-care section is showing. The
	    // user must answer Yes or No, and after Yes must tick at least one vehicle box.
	    if(milegeDutyOfCareLayout.getVisibility() == View.VISIBLE)
	    {
	    	if(radioYesOrNo.getCheckedRadioButtonId() == -1)
	    	{
	    		displayAlertDialogOk(String.format("Please answer '%s'", mileageConfirmation.getText()), false, true);
	    		return;
	    	}
	    	else if(this.isMileageClaim)
	    	{
	    		if(!checkBoxCompany.isChecked() && !checkBoxPrivate.isChecked())
	    		{
	    			displayAlertDialogOk("Please select Company Vehicle and/or Private Vehicle before you submit.", false, true);
	    			return;
	    		}
	    	}    	
	    }
	    // Values are read on the UI thread here, because the background task uses these fields
	    // rather than the views.
	    submitNotes = notesText.getText().toString();
	    usedCompanyVehicle = checkBoxCompany.isChecked();
	    usedPrivateVehicle = checkBoxPrivate.isChecked();
	    
	    List<ClaimItemDbm> claimItemDbms = null;
		// Items are loaded only for a claim with a local row id.
		if(claimDbm.getRowId() != null) {
			ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
			claimItemDbms = claimItemDbDao.getClaimItems(claimDbm.getRowId(), "1");
		}
		
		// With no row id or no items, the click does nothing and shows no message.
		if(claimItemDbms != null && claimItemDbms.size() > 0)
		{
			new SubmitClaimAsync(claimDbm, claimItemDbms).execute();
		}
	}
    
    private class SubmitClaimAsync extends AsyncTask<Void, Void, Void>{

		/**
		 * The progress dialog is created with the activity as context when the task is
		 * constructed, before execute() is called.
		 */
		private final ProgressDialog dialog = AlertDialogUtil.CreateProgressDialog(ClaimSubmitActivity.this);
		/**
		 * message stays empty unless submitClaim returns text. If a step throws, the empty string
		 * is still shown in the final dialog.
		 */
		private String message = "", rowId = null;
		private ClaimDbm claimDbm;
		private List<ClaimItemDbm> claimItemDbms;
		public SubmitClaimAsync(ClaimDbm claimDbm, List<ClaimItemDbm> claimItemDbms)
		{
			this.claimDbm = claimDbm;
			this.claimItemDbms = claimItemDbms;
		}
		
		@Override
        protected void onPreExecute(){
            this.dialog.setMessage(submittingClaimMessage);
            this.dialog.setCancelable(false);
            try
            {
            	dialog.show();
            }
            catch(Exception ex)
			{
				ErrorLogger.log(ex, "Claim submit async show dialog box error");
			}
      }

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				rowId = claimDbm.getRowId();
			
				DateModelWsm dateModel = new DateModelWsm();
				// The ids and timestamps are stored as strings and parsed as longs here. A
				// non-numeric value throws into the catch below before anything is sent.
				dateModel.setId(Long.parseLong(claimDbm.getClaimId()));
				dateModel.setDateModified(Long.parseLong(claimDbm.getDateModified()));
				dateModel.setNotes(submitNotes);	
				dateModel.setIsMileageClaim(isMileageClaim);
				dateModel.setUsedCompanyVehicle(usedCompanyVehicle);
				dateModel.setUsedPrivateVehicle(usedPrivateVehicle);
				
				List<DateModelWsm> dateModels = new ArrayList<>();
				DateModelWsm dateModelItem;
				// Each item contributes only its id and modified timestamp, nested inside the
				// claim's model.
				for(ClaimItemDbm claimItemDbm : claimItemDbms)
				{
					dateModelItem = new DateModelWsm();
					dateModelItem.setId(Long.parseLong(claimItemDbm.getClaimItemId()));
					dateModelItem.setDateModified(Long.parseLong(claimItemDbm.getDateModified()));
					dateModels.add(dateModelItem);
				}			
				
				dateModel.setDateModels(dateModels);
				
				
				message = new WSFetchAndUploadHelper().submitClaim(rowId, dateModel);
				MessageTranslationService messageTranslationService = new MessageTranslationService();
				// The callback receives error codes met during translation. For any code
				// MasterData marks as needing a refresh, a silent master-data reload is flagged
				// for later.
				message = messageTranslationService.translate(message, (errorCode) -> {
					if(MasterData.wantRefreshForErrorCode(errorCode)) {
						ScreenCredentialsSp.setIsSilentMasterDataRefreshRequired(true);
					}
				});
				// The raw code prefix survives translation for this check. A match is logged as an
				// extra exception on top of the message shown to the user.
				if(message != null && message.startsWith("EX-CL-1044"))//date miss match error
				{
					ErrorLogger.log(new Exception("Date miss match error on submit claim"));
				}

			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex, "Claim submit async submit error");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				dialog.dismiss();
			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex, "Claim submit async dismiss dialog box error");
			}
			// showClaimList is true whatever the outcome, so pressing OK always returns to the
			// claims list, even after an error message.
			displayAlertDialogOk(message,true, true);
			super.onPostExecute(result);
		}
    }
}
