package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.exceptions.DraftClaimItemMergeException;
import com.tellatec.WebexpensesUI3.rewrite.models.ConflictsField;
import com.tellatec.WebexpensesUI3.rewrite.models.DraftClaimItemMergeAction;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SplitItemFormWsm;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Merges a Draft claim item to another claim item such as a scanned receipt.
 * This class makes practical use of reflection to copy the fields.
 *
 */

public class DraftClaimItemMergeService {

    private final String SETTER_PREFIX = "set";
    private final String GETTER_PREFIX = "get";

    /**
     * Mutates both arguments. Returns the merged target, the draft itself when categories differ
     * on RECEIPT_OVERWRITES_TARGET, or null for any other action.
     */
    public ClaimItemFormWsm handleMerge(DraftClaimItemMergeAction action, ClaimItemFormWsm draft, ClaimItemFormWsm target)throws DraftClaimItemMergeException {
        if(draft == null || target == null){
            throw new DraftClaimItemMergeException("Cannot merge null objects");
        }

        switch (action) {
            case RECEIPT_OVERWRITES_TARGET:
                // For credit card targets and for per diem or mileage targets merged with an
                // uncategorised draft, the draft takes the target's amount, date, FX rate and
                // currency. Merging then cannot change them, and the draft keeps them if it
                // replaces the target.
                if (isCreditCardItem(target) || isProtectedCategory(draft, target)) {
                    copyAmountAndExpenseDateFields(draft, target);
                }

                // Runs before the category check because the different-category path returns the
                // draft itself, which must keep the target's id, item number, source and modified
                // date.
                copyProtectedFields(draft, target);

                // A draft without a category counts as the same category and is merged field by
                // field.
                if (draft.getCategoryId() == null || draft.getCategoryId().equals(target.getCategoryId())) {

                    target = merge(draft, target);

                    // Additional VAT merging is performed if Categories are the same
                    target = mergeVat(draft, target);
                    break;
                }

                // Description protection applies only to credit card targets when the company
                // setting is on.
                if(isClaimItemDescriptionProtected(isCreditCardItem(target))) {
                    // If CC Additional Description Protection is enabled,
                    // copy the value of the Draft Claim Item Description to CC Additional Description
                    // Then provide the ClaimItem's CC Item Description
                    draft.setCcAdditionalDescription(draft.getDescription());
                    // The draft is returned in place of the target below, so the target's
                    // description is moved into it here.
                    draft.setDescription(target.getDescription());

                }

                // For different Categories, the Draft Claim Item is just copied as is to Target
                target = draft;
                break;
            case MERGE:
                target = merge(draft, target);
                break;
            default:
                target = null;
                break;
        }

        return target;
    }

    /**
     * Any source other than WEB, SMS or OFF, compared case-insensitively, counts as a credit card
     * item.
     */
    private boolean isCreditCardItem(ClaimItemFormWsm claimItem){
        String source = claimItem.getSource();
        return !source.equalsIgnoreCase("WEB") && !source.equalsIgnoreCase("SMS") && !source.equalsIgnoreCase("OFF");
    }

    /**
     * True only when the draft has no category and the target's category is per diem or mileage.
     */
    private boolean isProtectedCategory(ClaimItemFormWsm draft, ClaimItemFormWsm target){
        return draft.getCategoryId() == null &&
                target.getCategoryId() != null &&
                (CategoryUtil.isPerDiemCategory(ConversionUtil.toString(target.getCategoryId()), false)
                || CategoryUtil.isMileageCategory(ConversionUtil.toString(target.getCategoryId()), false));
    }

    private void copyAmountAndExpenseDateFields(ClaimItemFormWsm draft, ClaimItemFormWsm target){
        draft.setAmount(target.getAmount());
        draft.setExpenseDate(target.getExpenseDate());
        draft.setFxRate(target.getFxRate());
        draft.setCurrencyId(target.getCurrencyId());
    }

    private void copyProtectedFields(ClaimItemFormWsm draft,ClaimItemFormWsm target){
        draft.setId(target.getId());
        draft.setItemNumber(target.getItemNumber());
        draft.setSource(target.getSource());
        draft.setDateModified(target.getDateModified());
    }


    /**
     * Any failure during the field, split item or attendee copy, including a value that does not
     * parse, is rethrown as DraftClaimItemMergeException.
     */
    private ClaimItemFormWsm merge(ClaimItemFormWsm draft, ClaimItemFormWsm target)throws DraftClaimItemMergeException {

        try {

            boolean isCreditCardItem = isCreditCardItem(target);

            // Merge fields from draft to target
            // Only merge fields with value
            mergeDraftFieldsToTarget(draft, target, isCreditCardItem);

            // Copy ONLY draft's Split Claim Items Line to target
            copyDraftSplitItemsToTarget(draft,target);

            // Copy ONLY draft's Attendees to target
            copyDraftAttendeesToTarget(draft, target);


            // Return the target
            return target;

        }catch (Exception e){

            throw new DraftClaimItemMergeException("Draft claim item merge failed", e);

        }
    }

    private void mergeDraftFieldsToTarget(ClaimItemFormWsm draft,
                                          ClaimItemFormWsm target,
                                          boolean isCreditCardItem)
            throws IllegalAccessException, InvocationTargetException{

        Map<String, Method> setters = getClassSetterMap();

        // If Claim Item Description save protection is enabled,
        // store the Claim Item's CC Description value
        boolean claimItemDescriptionProtectionEnabled = isClaimItemDescriptionProtected(isCreditCardItem);
        // Captured before the field loop, because the loop may overwrite the target's description.
        String claimItemDescription = claimItemDescriptionProtectionEnabled ? target.getDescription(): null;

        // Get all non-blank properties
        Map<String, Object> fields = getPropertiesAndDataMap(draft);
        // Every value is a string by now, so a null getter result reads as "null" and is removed
        // here.
        removeBlankProperties(fields);

        // Merge all non-blank fields to target
        for(Map.Entry<String, Object> field: fields.entrySet()){
            autoMergeValue(field.getKey(), field.getValue(), target, setters, isCreditCardItem);
        }

        // If Claim Item Description protection is active, copy the Draft CIs value
        // to the Claim Item's Additional Description and then return the stored Claim Item's
        // CC Description value
        if(claimItemDescriptionProtectionEnabled) {
            // An empty draft description leaves the additional description unchanged, but the
            // saved description is still restored.
            if (draft.getDescription() != null && !draft.getDescription().isEmpty()) {
                target.setCcAdditionalDescription(draft.getDescription());
            }
            target.setDescription(claimItemDescription);
        }
    }

    private boolean isClaimItemDescriptionProtected(boolean isCreditCardItem){
        return  isCreditCardItem && // Must be a Credit Card Claim Item Type AND
                MasterData.company.getCcDescriptionSaveEnabled(); // Must have Claim Item Description Save Protection enabled
    }

    private void copyDraftSplitItemsToTarget(ClaimItemFormWsm draft, ClaimItemFormWsm target){

        // An empty or null draft list leaves the target's split items unchanged.
        if(listContainsItems(draft.getSplitItemList())){

            // Replace Target's Split Claim Items List with Draft's Split Claim Items List
            // Clear Target's Split Claim Items List and add Draft's Split Claim Items
            if(target.getSplitItemList() != null){
                target.getSplitItemList().clear();
            }else{
                target.setSplitItemList(new ArrayList<>());
            }

            // Clone Draft Split Claim Items
            for(SplitItemFormWsm splitItemFormWsm: draft.getSplitItemList()){
                SplitItemFormWsm clonedSplitItemFormWsm = SplitClaimItemConverterService.cloneWsm(splitItemFormWsm);
                // Cloned items carry no id from the draft.
                clonedSplitItemFormWsm.setId(null);
                target.getSplitItemList().add(clonedSplitItemFormWsm);
            }

        }
    }

    private void copyDraftAttendeesToTarget(ClaimItemFormWsm draft, ClaimItemFormWsm target){

        // An empty or null draft list leaves the target's attendees unchanged.
        if(listContainsItems(draft.getAttendees())){

            // Replace Target's Attendees List with Draft's Attendees List
            // Clear Target's Attendees List and add Draft's Attendees
            if(target.getAttendees() != null) {
                target.getAttendees().clear();
            }else{
                target.setAttendees(new ArrayList<>());
            }

            // Clone Draft Attendees
            for(AttendeeWsm attendeeWsm : draft.getAttendees()){
                AttendeeWsm clonedAttendeeWsm = AttendeeConverterService.cloneWsm(attendeeWsm);
                // Cloned attendees carry no id from the draft.
                clonedAttendeeWsm.setId(null);
                target.getAttendees().add(clonedAttendeeWsm);
            }
        }
    }

    private boolean listContainsItems(List list){
        return list != null && list.size() > 0;
    }

    private void removeBlankProperties(Map<String, Object> properties){

        Iterator<Map.Entry<String, Object>> iter = properties.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();

            // Blank Property Removal does not apply to VAT Fields
            // VAT Fields are handled via custom logic in the UI and
            // must be adpated carefully
            Object obj =  entry.getValue();
            // VAT keys are kept whatever their value, since && binds tighter than ||. They are
            // still skipped later in autoMergeValue and handled by mergeVat.
            if (obj != null && !isNullString(obj.toString()) || isVatField(entry.getKey().toString())) {
                continue;
            }

            // Values "", "null", "0", "0.0" and "false" are removed, so a draft can never set a
            // field to zero or false on the target.
            iter.remove();
        }

    }

    private boolean isNullString(final String value){
        return
                value.equals("")||
                        value.equals("null")||
                        value.equals("0")||
                        value.equals("0.0")||
                value.equals("false");
    }

    private void autoMergeValue(String key,
                                Object data,
                                ClaimItemFormWsm target,
                                Map<String, Method> setters,
                                boolean isCreditCardItem) throws IllegalAccessException, InvocationTargetException{

       ConflictsField conflictsField = ConflictsField.findByFieldName(key);
       // Fields unknown to ConflictsField are always merged. Known fields merge unless marked
       // skip, unless read-only for credit card targets, and never if they are VAT fields.
       if(conflictsField == null /* Not found, auto merge */ ||
          (!conflictsField.isSkipForMerging() && // Can merge field and
           (!isCreditCardItem || !conflictsField.iscCReadonly()) && // Not readonly for Credit Card Claim Items and
            !isVatField(key)) /* VAT Fields are merged separately */){

           setProperty(key, data, target, setters);
       }

    }

    private Map<String, Object> getPropertiesAndDataMap(ClaimItemFormWsm o)
    throws IllegalAccessException, InvocationTargetException{
        HashMap<String, Object> map = new HashMap<>();

        for(Method method: ClaimItemFormWsm.class.getMethods()) {
            if (method.getName().startsWith(GETTER_PREFIX) &&  !method.getName().equals("getClass")) {
                Object value = method.invoke(o);
                // Values are stored as strings and parsed back by setProperty. For example,
                // getVatRateId yields the key "vatRateId".
                map.put(extractFieldNameFromGetterName(method.getName()), String.valueOf(value));
            }
        }

        return map;
    }

    private String extractFieldNameFromGetterName(String getter){
        // Assumes a three-character prefix: "getAmount" becomes "amount".
        return getter.substring(3, 4).toLowerCase() + getter.substring(4);
    }

    private void setProperty(String key,
                             Object data,
                             ClaimItemFormWsm o,
                             Map<String, Method> setters)
            throws IllegalAccessException, InvocationTargetException{


        if(key == null || key.length() == 0)
            return;

        Method setter = setters.get(buildSetterMethodName(key));

        if(setter != null) {
            Class<?>[] params = setter.getParameterTypes();

            if (params != null && params.length == 1) {

                Class<?> param = params[0];
                // Values arrive as strings, so each boxed type is parsed from text. Setters with
                // any other parameter type, including primitives, are not called.
                String s = String.valueOf(data);

                if (String.class.isAssignableFrom(param)) {
                    setter.invoke(o, s);
                } else if (Long.class.isAssignableFrom(param)) {
                    Long l = Long.valueOf(s);
                    setter.invoke(o, l);
                } else if (Integer.class.isAssignableFrom(param)) {
                    Integer i = Integer.valueOf(s);
                    setter.invoke(o, i);
                } else if (Double.class.isAssignableFrom(param)) {
                    Double d = Double.valueOf(s);
                    setter.invoke(o, d);
                } else if (Boolean.class.isAssignableFrom(param)) {
                    Boolean b = Boolean.valueOf(s);
                    setter.invoke(o, b);
                }
            }
        }
    }

    private String buildSetterMethodName(String fieldName){
        // Example: "amount" becomes "setAmount".
        return SETTER_PREFIX + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
    }

    private Map<String, Method> getClassSetterMap(){

        Map<String, Method> setters = new HashMap<String, Method>();

        for(Method method: ClaimItemFormWsm.class.getMethods()){
            if(method.getName().startsWith(SETTER_PREFIX)){
                // Keyed by name, so only one of several overloaded setters is kept.
                setters.put(method.getName(), method);
            }
        }

        return setters;
    }

    private boolean isVatField(String fieldName){

        return (fieldName != null) && (fieldName.length() > 0) &&
                ((fieldName.compareToIgnoreCase("vatrate") == 0)
                        || (fieldName.compareToIgnoreCase("vatrateid")== 0));
    }

    private ClaimItemFormWsm mergeVat(ClaimItemFormWsm draft, ClaimItemFormWsm target){

        // VAT rate and id are copied only when the draft has at least one of them and its VAT
        // amount is exactly 0.
        if(!(draft.getVatRateId() == null && draft.getVatRate() == null)&& draft.getVatAmount() == 0)
        {
            target.setVatRateId(draft.getVatRateId());
            target.setVatRate(draft.getVatRate());
        }else{
            // If Draft Claim Item has no VAT Rate or its VAT Amount is not 0,
            // Reset VAT ID and VAT Rate value on Target
            target.setVatRate(null);
            target.setVatRateId(null);
        }

        return target;
    }


}
